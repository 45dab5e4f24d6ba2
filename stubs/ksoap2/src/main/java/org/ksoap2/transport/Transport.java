// Stand-in for the ksoap2 library, which is not available here. Written from this project's
// callers; it has only the members they use.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Settings shared by the transports, and the conversion of envelopes to and from XML.
 */
public abstract class Transport {

	protected String url;
	protected int timeout;
	/** Null means a direct connection. */
	protected Proxy proxy;
	/** When true, call keeps the request text in requestDump and the response text in responseDump. */
	protected boolean debug;
	protected String requestDump;
	protected String responseDump;

	/**
	 * @param timeout Connect and read timeout in milliseconds.
	 */
	public Transport(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Serializes the envelope as UTF-8, without an XML declaration.
	 */
	protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmlSerializer writer = new KXmlSerializer();
		writer.setOutput(bos, "UTF-8");
		envelope.write(writer);
		writer.flush();
		return bos.toByteArray();
	}

	/**
	 * Parses the response into the envelope, with namespace processing on and the charset taken
	 * from the document.
	 */
	protected void parseResponse(SoapEnvelope envelope, InputStream is)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(is, null);
		envelope.parse(parser);
	}
}
