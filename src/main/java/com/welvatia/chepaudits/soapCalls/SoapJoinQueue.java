package com.welvatia.chepaudits.soapCalls;

/**
 * Puts the ticket in the server's sync queue.
 */
public class SoapJoinQueue extends BaseSoapCall {

	public SoapJoinQueue(String ticket) throws Exception {
		call("JoinQueue", "ticket", ticket);
	}
}
