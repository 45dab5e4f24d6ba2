package com.welvatia.chepaudits.soapCalls;

import com.welvatia.chepaudits.dataaccess.ServerSelector;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared plumbing of the SOAP calls. Each subclass makes its call in its constructor.
 */
public abstract class BaseSoapCall {

	/**
	 * Version segment of the service path and namespace. It must match the server.
	 */
	public static final String VERSION = "V1";

	protected static final String NAMESPACE = "http://www.mobileservice.example/WebServices/MobileService/" + VERSION + "/";

	/**
	 * Transport of the latest call, kept so that its connection can be closed afterwards.
	 */
	protected WelvatiaSoapTransportNormal transport;

	/**
	 * Built from the currently selected server each time, so a server change takes effect at
	 * the next call.
	 */
	protected static String getUrl() {
		return "https://" + ServerSelector.getServer() + "/WebServices/MobileService/" + VERSION + "/MobileService.asmx";
	}

	protected static SoapSerializationEnvelope createEnvelope() {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.dotNet = true;
		return envelope;
	}

	/**
	 * Calls method with string parameters through the normal transport and returns the result:
	 * a SoapPrimitive, or null when the response has no result element.
	 * @param params Parameter names and values, alternating: name1, value1, name2, value2...
	 * @throws IOException also a SoapFault, but a fault sent with HTTP 500 arrives as a plain
	 * IOException from the transport.
	 */
	protected Object call(String method, String... params) throws IOException, XmlPullParserException {
		SoapObject request = new SoapObject(NAMESPACE, method);
		for (int i = 0; i < params.length; i += 2) {
			request.addProperty(params[i], params[i + 1]);
		}
		SoapSerializationEnvelope envelope = createEnvelope();
		envelope.setOutputSoapObject(request);
		transport = new WelvatiaSoapTransportNormal(getUrl());
		transport.call(NAMESPACE + method, envelope, null);
		return envelope.getResponse();
	}
}
