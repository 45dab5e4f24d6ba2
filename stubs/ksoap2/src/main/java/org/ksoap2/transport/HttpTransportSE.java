// Stand-in for the ksoap2 library, which is not available here. Written from this project's
// callers; it has only the members they use.
package org.ksoap2.transport;

import java.io.IOException;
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
	 * Posts the envelope and parses the response into it. The app's transports replace this with
	 * their own versions.
	 * @param soapAction The SOAPAction header; null sends "".
	 * @param headers Extra request headers (HeaderProperty), may be null.
	 * @return The response headers.
	 */
	public List call(String soapAction, SoapEnvelope envelope, List headers)
			throws IOException, XmlPullParserException {
		connection = getServiceConnection();
		connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
		connection.setRequestProperty("Content-Type", "text/xml");
		for (int i = 0; headers != null && i < headers.size(); i++) {
			HeaderProperty hp = (HeaderProperty) headers.get(i);
			connection.setRequestProperty(hp.getKey(), hp.getValue());
		}
		connection.setRequestMethod("POST");
		connection.connect();
		OutputStream os = connection.openOutputStream();
		os.write(createRequestData(envelope));
		os.close();
		parseResponse(envelope, connection.openInputStream());
		return connection.getResponseProperties();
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
