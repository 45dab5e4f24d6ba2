package com.welvatia.chepaudits.soapCalls;

import android.app.Activity;

import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.pojos.Calls;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Uploads a call with its answers and pictures. The upload transport builds the message itself;
 * the envelope only receives the response.
 */
public class SoapUploadCall extends BaseSoapCall {

	public SoapUploadCall(String ticket, Calls call, Activity activity) throws Exception {
		SoapSerializationEnvelope envelope = createEnvelope();
		WelvatiaSoapTransportUpload upload = new WelvatiaSoapTransportUpload(getUrl());
		// The less-memory setting streams the message in chunks instead of building it in memory.
		if (WelvaTiaProperties.getUseLessMemory(activity)) {
			upload.callLessMemory(NAMESPACE + "UploadCall", envelope, call, ticket, false);
		} else {
			upload.call(NAMESPACE + "UploadCall", envelope, call, ticket, false);
		}
		// The transport parses a rejection into the envelope rather than throwing, so the
		// SoapFault is thrown here.
		envelope.getResponse();
	}
}
