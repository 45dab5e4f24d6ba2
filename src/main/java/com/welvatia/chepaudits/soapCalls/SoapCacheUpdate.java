package com.welvatia.chepaudits.soapCalls;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Downloads one table. The request is the dataset schema of the table; the result is the
 * table's rows as a dataset XML document, sent as an escaped string.
 */
public class SoapCacheUpdate extends BaseSoapCall {

	private InputStream input;

	public SoapCacheUpdate(String ticket, String dataset) throws Exception {
		Object result = call("CacheUpdate", "ticket", ticket, "dataset", dataset);
		input = new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
	}

	/**
	 * The dataset XML document, as UTF-8.
	 */
	public InputStream getInput() {
		return input;
	}

	public void disconnect() {
		transport.getConnection().disconnect();
	}
}
