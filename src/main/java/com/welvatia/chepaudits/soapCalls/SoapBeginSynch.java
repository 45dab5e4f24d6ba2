package com.welvatia.chepaudits.soapCalls;

/**
 * Starts the sync once the queue position has reached 0.
 */
public class SoapBeginSynch extends BaseSoapCall {

	public SoapBeginSynch(String ticket) throws Exception {
		call("BeginSynch", "ticket", ticket);
	}
}
