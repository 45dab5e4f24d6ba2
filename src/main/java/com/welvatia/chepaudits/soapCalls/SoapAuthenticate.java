package com.welvatia.chepaudits.soapCalls;

import org.ksoap2.serialization.SoapPrimitive;

/**
 * Logs in and holds the session ticket.
 */
public class SoapAuthenticate extends BaseSoapCall {

	private String ticket;

	public SoapAuthenticate(String username, String password, String account) throws Exception {
		// Typed text keeps its angle brackets escaped, as the transport unescapes them once.
		Object result = call("Authenticate", "username", username.replace("<", "&lt;").replace(">", "&gt;"),
				"password", password.replace("<", "&lt;").replace(">", "&gt;"), "account", account);
		// Wrong credentials come back as an empty or missing result, which gives "".
		ticket = result instanceof SoapPrimitive ? result.toString() : "";
	}

	/**
	 * The session ticket, or "" when the login was refused.
	 */
	public String getTicket() {
		return ticket;
	}
}
