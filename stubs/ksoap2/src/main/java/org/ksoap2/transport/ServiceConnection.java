// Stand-in for the ksoap2 library, which is not available here. Written from this project's
// callers; it has only the members they use.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * One HTTP exchange with the service, used by HttpTransportSE.
 */
public interface ServiceConnection {

	public void connect() throws IOException;

	public void disconnect();

	/**
	 * The response headers, as a list of HeaderProperty.
	 */
	public List getResponseProperties() throws IOException;

	public int getResponseCode() throws IOException;

	public void setRequestProperty(String key, String value) throws IOException;

	public void setRequestMethod(String requestMethod) throws IOException;

	public void setFixedLengthStreamingMode(int contentLength);

	public OutputStream openOutputStream() throws IOException;

	public InputStream openInputStream() throws IOException;

	/**
	 * The body of an error response, or null when there is none.
	 */
	public InputStream getErrorStream();

	public String getHost();

	public int getPort();

	public String getPath();
}
