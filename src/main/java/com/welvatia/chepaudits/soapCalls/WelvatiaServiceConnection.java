package com.welvatia.chepaudits.soapCalls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.transport.ServiceConnection;

/**
 * ServiceConnection over an HttpURLConnection that also allows chunked streaming of the request.
 */
public class WelvatiaServiceConnection implements ServiceConnection {

	private HttpURLConnection connection;

	/**
	 * Opens the connection with caching off, input and output on, and timeout as both the
	 * connect and the read timeout. A null proxy means a direct connection.
	 */
	public WelvatiaServiceConnection(Proxy proxy, String url, int timeout) throws IOException {
		connection = (HttpURLConnection) (proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
	}

	public void connect() throws IOException {
		connection.connect();
	}

	public void disconnect() {
		connection.disconnect();
	}

	/**
	 * One HeaderProperty per header value. The status line comes with a null key.
	 */
	public List getResponseProperties() throws IOException {
		List<HeaderProperty> retList = new ArrayList<HeaderProperty>();
		for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
			for (String value : entry.getValue()) {
				retList.add(new HeaderProperty(entry.getKey(), value));
			}
		}
		return retList;
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	public void setRequestMethod(String requestMethod) throws IOException {
		connection.setRequestMethod(requestMethod);
	}

	public void setFixedLengthStreamingMode(int contentLength) {
		connection.setFixedLengthStreamingMode(contentLength);
	}

	/**
	 * Sends the request body in chunks of chunkSize bytes, for bodies whose length is not known
	 * in advance. Must be called before connect.
	 */
	public void setChunked(int chunkSize) {
		connection.setChunkedStreamingMode(chunkSize);
	}

	public OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	public InputStream getErrorStream() {
		return connection.getErrorStream();
	}

	public String getHost() {
		return connection.getURL().getHost();
	}

	public int getPort() {
		return connection.getURL().getPort();
	}

	public String getPath() {
		return connection.getURL().getPath();
	}
}
