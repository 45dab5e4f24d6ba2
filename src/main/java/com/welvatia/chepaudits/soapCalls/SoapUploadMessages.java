package com.welvatia.chepaudits.soapCalls;

import com.welvatia.chepaudits.database.BaseDateUKLocale;
import com.welvatia.chepaudits.pojos.Messages;

/**
 * Uploads the reply to one message: its response, response date and read state.
 */
public class SoapUploadMessages extends BaseSoapCall {

	public SoapUploadMessages(String ticket, Messages message) throws Exception {
		call("UploadMessages", "ticket", ticket, "message", getMessageXML(message));
	}

	/**
	 * The message travels as markup. The response text escapes its angle brackets, as the
	 * transport turns escaped angle brackets back into markup; the serializer escapes ampersands.
	 */
	private static String getMessageXML(Messages message) {
		String xml = "<Messages><MessageID>" + message.getMessageID() + "</MessageID>";
		if (message.getResponse() != null) {
			xml += "<Response>" + message.getResponse().replace("<", "&lt;").replace(">", "&gt;") + "</Response>";
		}
		xml += "<ResponseDate>" + new BaseDateUKLocale(message.getResponseDate().getDate()).getSOAPFormat()
				+ "</ResponseDate><Unread>" + message.getUnread() + "</Unread></Messages>";
		return xml;
	}
}
