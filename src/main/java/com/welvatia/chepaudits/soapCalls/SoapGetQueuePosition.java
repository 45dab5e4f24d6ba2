package com.welvatia.chepaudits.soapCalls;

/**
 * Asks how many syncs are ahead of the ticket in the queue.
 */
public class SoapGetQueuePosition extends BaseSoapCall {

	private int position;

	public SoapGetQueuePosition(String ticket) throws Exception {
		position = Integer.parseInt(call("GetQueuePosition", "ticket", ticket).toString());
	}

	/**
	 * 0 when it is this ticket's turn.
	 */
	public int getPosition() {
		return position;
	}
}
