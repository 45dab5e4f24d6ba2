// Stand-in for the ksoap2 library, which is not available here. Written from this project's
// callers; it has only the members they use.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * An envelope whose body is a SoapObject. Every property value is sent as a string.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * True writes the method element's namespace as a default namespace declaration, so the
	 * parameters are in that namespace too, as .NET services expect. False gives the method
	 * element the prefix n0 and leaves the parameters in no namespace.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Returns the first property of the response element, or null when it has none. A Fault
	 * response is thrown.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject response = (SoapObject) bodyIn;
		return response.propertyValues.isEmpty() ? null : response.propertyValues.get(0);
	}

	/**
	 * Writes {@code <Method xmlns="NS" id="o0" c:root="1">} with one
	 * {@code <name i:type="d:string">value</name>} per property; the serializer escapes the values.
	 */
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		if (dotNet) {
			// Written as a plain attribute so that it comes before id and c:root.
			writer.startTag("", request.name);
			writer.attribute("", "xmlns", request.namespace);
		} else {
			writer.setPrefix("n0", request.namespace);
			writer.startTag(request.namespace, request.name);
		}
		writer.attribute("", "id", "o0");
		writer.attribute(enc, "root", "1");
		for (int i = 0; i < request.propertyNames.size(); i++) {
			writer.startTag("", request.propertyNames.get(i));
			writer.attribute(xsi, "type", "d:string");
			writer.text(request.propertyValues.get(i).toString());
			writer.endTag("", request.propertyNames.get(i));
		}
		writer.endTag(dotNet ? "" : request.namespace, request.name);
	}

	/**
	 * Reads the response element as a SoapObject with one SoapPrimitive per child element. The
	 * children must hold text only; an empty child gives an empty SoapPrimitive.
	 */
	protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			response.addProperty(name, new SoapPrimitive(parser.nextText()));
		}
		return response;
	}
}
