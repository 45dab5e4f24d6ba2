package com.welvatia.chepaudits.soapCalls;

/**
 * Ends the sync, which lets the next ticket in the queue go.
 */
public class SoapEndSynch extends BaseSoapCall {

	public SoapEndSynch(String ticket) throws Exception {
		call("EndSynch", "ticket", ticket);
	}
}
