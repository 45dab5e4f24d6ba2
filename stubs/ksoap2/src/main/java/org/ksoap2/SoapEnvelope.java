// Stand-in for the ksoap2 library, which is not available here. Written from this project's
// callers; it has only the members they use.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP envelope. bodyOut is what gets written, bodyIn is what was read back: the body
 * content, or a SoapFault. Subclasses write and read the body content.
 */
public abstract class SoapEnvelope {

	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public int version;
	public Object bodyIn;
	public Object bodyOut;

	/** Namespaces of the envelope, the encoding and the schema instance and schema types. */
	protected String env;
	protected String enc;
	protected String xsi;
	protected String xsd;

	public SoapEnvelope(int version) {
		this.version = version;
		if (version == VER12) {
			env = "http://www.w3.org/2003/05/soap-envelope";
			enc = "http://www.w3.org/2003/05/soap-encoding";
		} else {
			env = "http://schemas.xmlsoap.org/soap/envelope/";
			enc = "http://schemas.xmlsoap.org/soap/encoding/";
		}
		// Version 1.0 uses the 1999 schema namespaces, later versions the 2001 ones.
		if (version == VER10) {
			xsi = "http://www.w3.org/1999/XMLSchema-instance";
			xsd = "http://www.w3.org/1999/XMLSchema";
		} else {
			xsi = "http://www.w3.org/2001/XMLSchema-instance";
			xsd = "http://www.w3.org/2001/XMLSchema";
		}
	}

	/**
	 * Writes the whole envelope with the prefixes i, d, c and v and an empty header. No XML
	 * declaration is written.
	 */
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", xsi);
		writer.setPrefix("d", xsd);
		writer.setPrefix("c", enc);
		writer.setPrefix("v", env);
		writer.startTag(env, "Envelope");
		writer.startTag(env, "Header");
		writer.endTag(env, "Header");
		writer.startTag(env, "Body");
		writeBody(writer);
		writer.endTag(env, "Body");
		writer.endTag(env, "Envelope");
	}

	/**
	 * Reads a response envelope into bodyIn. The parser must have namespace processing on. A
	 * header is skipped. A Fault becomes a SoapFault; anything else is read by parseBody.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, env, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
				&& "Header".equals(parser.getName())) {
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, env, "Body");
		parser.nextTag();
		if (env.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			bodyIn = parseFault(parser);
		} else {
			bodyIn = parseBody(parser);
		}
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, env, "Body");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, env, "Envelope");
	}

	/**
	 * Keeps only the faultstring; faultcode, faultactor and detail are skipped. Ends on the end
	 * tag of the Fault.
	 */
	private SoapFault parseFault(XmlPullParser parser) throws IOException, XmlPullParserException {
		String faultstring = null;
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if ("faultstring".equals(parser.getName())) {
				faultstring = parser.nextText();
			} else {
				skip(parser);
			}
		}
		return new SoapFault(faultstring);
	}

	/**
	 * Moves from a start tag to its matching end tag.
	 */
	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}

	/**
	 * Writes bodyOut inside the Body element.
	 */
	protected abstract void writeBody(XmlSerializer writer) throws IOException;

	/**
	 * Reads the first element of the Body, starting on its start tag and ending on its end tag.
	 */
	protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
