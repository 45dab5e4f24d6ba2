// Stand-in for the ksoap2 library, which is not available here. Written from this project's
// callers; it has only the members they use.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends envelopes with an HTTP POST. The connection comes from getServiceConnection, which a
 * subclass must supply.
 */
public class HttpTransportSE extends Transport {

	private ServiceConnection connection;

	public HttpTransportSE(String url, int timeout) {
		super(url, timeout);
	}

	/**
	 * Posts the envelope and parses the response into it. A response with an error status is
	 * parsed too when it has a body, so a SOAP Fault ends up in envelope.bodyIn.
	 * @param soapAction The SOAPAction header; null sends "". Not sent for SOAP 1.2.
	 * @param headers Extra request headers (HeaderProperty), may be null.
	 * @return The response headers.
	 */
	public List call(String soapAction, SoapEnvelope envelope, List headers)
			throws IOException, XmlPullParserException {
		byte[] requestData = createRequestData(envelope);
		requestDump = debug ? new String(requestData, "UTF-8") : null;
		responseDump = null;

		connection = getServiceConnection();
		connection.setRequestProperty("User-Agent", "kSOAP/2.0");
		if (envelope.version != SoapEnvelope.VER12) {
			connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
		}
		connection.setRequestProperty("Content-Type", "text/xml");
		if (headers != null) {
			for (int i = 0; i < headers.size(); i++) {
				HeaderProperty hp = (HeaderProperty) headers.get(i);
				connection.setRequestProperty(hp.getKey(), hp.getValue());
			}
		}
		connection.setRequestMethod("POST");
		connection.setFixedLengthStreamingMode(requestData.length);
		connection.connect();

		OutputStream os = connection.openOutputStream();
		os.write(requestData);
		os.close();

		List retHeaders = connection.getResponseProperties();
		InputStream is;
		try {
			is = connection.openInputStream();
		} catch (IOException e) {
			is = connection.getErrorStream();
			if (is == null) {
				connection.disconnect();
				throw e;
			}
		}
		if (debug) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			int rd;
			while ((rd = is.read(buf)) != -1) {
				bos.write(buf, 0, rd);
			}
			is.close();
			responseDump = new String(bos.toByteArray(), "UTF-8");
			is = new ByteArrayInputStream(bos.toByteArray());
		}
		parseResponse(envelope, is);
		return retHeaders;
	}

	/**
	 * This stand-in has no connection class of its own.
	 */
	protected ServiceConnection getServiceConnection() throws IOException {
		throw new IOException("No service connection: a subclass of HttpTransportSE must supply one");
	}

	/**
	 * The connection of the most recent call.
	 */
	public ServiceConnection getConnection() {
		return connection;
	}
}
