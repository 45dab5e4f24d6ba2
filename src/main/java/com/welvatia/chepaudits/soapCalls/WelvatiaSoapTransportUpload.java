package com.welvatia.chepaudits.soapCalls;

import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.ReturnMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Transport for uploading a call. The envelope text is built by hand here instead of by the
 * serializer.
 */
public class WelvatiaSoapTransportUpload extends HttpTransportSE{

	public WelvatiaSoapTransportUpload(String url) {
		super(url, 2 * 60000);
	}
	
	protected byte[] createRequestData(SoapEnvelope envelope)
			throws IOException {
		
		byte[] bytes = super.createRequestData(envelope);
		
		String request = new String(bytes);
		
		request = request.replaceAll("&lt;", "<");
		request = request.replaceAll("&gt;", ">");
		request = request.replaceAll("id=\"o0\" c:root=\"1\"", "");
		request = request.replaceAll("i:type=\"d:string\"", "");
		request = request.replaceAll("\t", " ");
		
		return request.getBytes();
		
	}
	
	private String responseText;
	
	@Override
	protected void parseResponse(SoapEnvelope envelope, InputStream is)
			throws XmlPullParserException, IOException {
		
		// The raw text is kept in a field so that the parse-failure log in call can include it.
		responseText = readInputStreamAsString(is);
		
		XmlPullParser xp = new KXmlParser();
		try {
			
			//TRY PARSE AND ENVELOPE FROM THE CALL RETURN
			xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,true);
			 InputStream bais = new ByteArrayInputStream(responseText.getBytes());
			xp.setInput(bais, null);
			
			envelope.parse(xp);
		}catch (XmlPullParserException x){

			//LOG THE ERROR RESPONSE FROM THE SERVER
			Logger.errorLog("Response " + responseText, x);
			// The raw response is logged and the parse error is rethrown unchanged.
			throw x;
		}
		
	}

	
	public static String readInputStreamAsString(InputStream is) throws IOException
	{
	    BufferedInputStream bis = new BufferedInputStream( is );
	    ByteArrayOutputStream buf = new ByteArrayOutputStream();

	    int result = bis.read();
	    while ( result != -1 )
	    {
	        buf.write( (byte) result );
	        result = bis.read();
	    }
	    return buf.toString();
	}
	
	/**
	 * Builds the upload message for the call in memory, sends it (up to three attempts)
	 * and parses the response.
	 * @param soapAction The value of the SOAPAction HTTP request header.
	 * @param envelope The SoapEnvelope the response is parsed into.
	 * @return The response headers, or null when only simulating.
	 */
	@SuppressWarnings("unchecked")
	public List call(String soapAction, SoapEnvelope envelope, Calls call, String ticket, boolean simulate)  throws  Exception 
	{
		WelvatiaServiceConnection connection = null;
		List retHeaders = null;
		
		try {
			
			//GENERATE THE XML FOR THE CALL		
			UploadSender uploadSender = new UploadSender(null, true);
			call.getXML();
			call.setAnswers(null);
			// Answers on the call are reset before AnswersList loads them for this call.
			AnswersList answers = AnswersList.getAnswersForCalls(call);
			uploadSender.sendString(getHeader()); 
			// Ticket and call XML are inserted without escaping, so they must already be valid
			// inside these elements.
			uploadSender.sendString("<ticket>" + ticket + "</ticket>");							
			uploadSender.sendString("<call>" + call.getXML() + "</call>");
			
			//CHECK ANSWERS SHOULD BE APPENDED
			if (call.isCompleted()) {	
				uploadSender.sendString("<answers>");
				answers.sendSchema(uploadSender, simulate);	
				uploadSender.sendString("</answers>");
			}
			
			//ADD CALL FOOTER
			uploadSender.sendString( getFooter());
			
			//FOR DEBUG CHECK THE OUTPUT IS CORRECT
			if (simulate) {
				// Simulate logs the full message and returns null without any network traffic.
				Logger.errorLog(uploadSender.getOutputString(), null);
				return null;
			}
			
			// Makes up to three attempts and stops at the first 200. A non-200 status retries at
			// once. A socket or IO error disconnects and waits 20 seconds (1000 * 20 ms) before
			// the next attempt.
			for (int i = 0; i < 3; i++) {
			
				//SOCKET RELATED ERRORS AND SOAP EXCEPTIONS		
				try {
					
					//CREATE CONNECTION FROM WELVATIA SERVICE CONNECTION
			        connection = getWelvatiaServiceConnection();
			        
			        //CONNECTION SETTINGS
			  		connection.setRequestProperty("User-Agent", "kSOAP/2.0");
			        if (envelope.version != SoapEnvelope.VER12) {
			        	//SOAPACTION HEADER
			        	 connection.setRequestProperty("SOAPAction", soapAction);
			        }
			        
			        //CONTENT TYPE
		            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		  			//CLOSE CONNECTION AFTER REQUEST
		      	    connection.setRequestProperty("Connection", "close");
		      	    connection.setRequestProperty("Accept-Charset", "utf-8");
		
			        // Set the request method as Post.
			        connection.setRequestMethod("POST");
			        connection.connect();
			        		        
			        //OPEN AN OUTPUT STREAM AND WRITE REQUESTDATA TO IT
			        OutputStream os = connection.openOutputStream();
			        
			        for (byte[] b : uploadSender.getOutput()){
			        	os.write(b);
			        }       
		
			        os.flush();
			        os.close();
			        
			        // Kept in a field so that parse-failure logs can report it.
			        responseCode = connection.getResponseCode();
			        
			        if (responseCode == 200){
			        	break;
			        }

			        // This path skips the disconnect and the delay. After three non-200 replies
			        // the loop ends without throwing, and the last connection's response is read
			        // below.
			        Logger.errorLog("Error sending data - " + i + " responseCode= " + responseCode, null);
			        //RETRY STRAIGHT AWAY ON A NON-200 RESPONSE
			        continue;
			        
				}catch (SocketException x) {
					Logger.errorLog("Error sending data - " + i, x);
					ReturnMessage.showExceptionFromBackground(BaseWelvatiaActivity.getInstance(), "Internet connectivity is very slow, please try moving the phone to improve reception, doing - " + i + " attempt ", x);
				}
				catch (IOException x) {
					Logger.errorLog("Error sending data - " + i, x);
					ReturnMessage.showExceptionFromBackground(BaseWelvatiaActivity.getInstance(), "Internet connectivity is very slow, please try moving the phone to improve reception, doing - " + i + " attempt ", x);
				}
				
				// After the third failed attempt the exception is caught below and rethrown
				// wrapped in a RuntimeException.
				if (i == 2){
					throw new Exception("Attempted to upload 3 times - theres probably a problem with internet connectivity - please try later");
				}
				connection.disconnect();
		        Thread.sleep(1000 * 20);
			}
			
		} catch (Exception e) {
			// Every failure while building or sending, including the retry limit and an
			// interrupted sleep, leaves as a RuntimeException.
			Logger.errorLog("Error putting call together", e);
			throw new RuntimeException(e);
		}
		
		//GET INPUT STREAMS FROM CONNECTION RESPONSE
        InputStream is = null;
        
  		// connection is the one from the last attempt.
  		try {
  			
            //GET INPUT STREAMS FROM CONNECTION RESPONSE
            connection.connect();
        	is = connection.openInputStream();
        	retHeaders = connection.getResponseProperties();
        }catch (IOException x) {
            	        	
            is = connection.getErrorStream();
            
            //IF ITS STILL NULL THEN JUST DISCONNECT AND THROW THE EXCEPTION
            if ( is == null) {        
                connection.disconnect();
                throw x;
            }

        }
			        
  		//WRITE RESPONSE TO BYTE ARRAY - KEEP COPY AND INSTANTIATE NEW INPUTSTREAM FROM BYTE ARRAY
        if (simulate) {
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();   
        	byte[] buf = new byte[256];
            int rd;    
        	while((rd = is.read(buf, 0, 256)) != -1) {
                bos.write(buf, 0, rd);
            }
        	bos.flush();
        	buf = bos.toByteArray();
            responseDump = new String(buf);
            is.close();    
            is = new ByteArrayInputStream(buf);
        }  		
        
        //PARSE THE INPUT STREAM
        try {
			parseResponse(envelope, is);
		} catch (Exception e) {
			// responseText only holds text if parseResponse finished reading the stream.
			Logger.errorLog("Parse failed - resp = " + responseCode + " returned = " + responseText, e);
			throw e;
		}
		
	    return retHeaders;
	}

	
	/**
	 * Status of the latest attempt. It is shared by both call methods.
	 */
	private int responseCode;
	
	/**
	 * Streams the message straight into a chunked request, so the body is rebuilt on every attempt
	 * instead of being held in memory. A non-200 status or a socket error retries at once. Any
	 * other exception aborts immediately, wrapped in a RuntimeException.
	 */
	public List callLessMemory(String soapAction, SoapEnvelope envelope, Calls call, String ticket, boolean simulate)  throws  Exception 
	{
		WelvatiaServiceConnection connection = null;
		List retHeaders = null;
		
		for (int i = 0; i < 3; i++) {
		
			//SOCKET RELATED ERRORS AND SOAP EXCEPTIONS		
			try {
				
				//CREATE CONNECTION FROM WELVATIA SERVICE CONNECTION
		        connection = getWelvatiaServiceConnection();
		        
		        //CONNECTION SETTINGS
		  		connection.setRequestProperty("User-Agent", "kSOAP/2.0");
		        if (envelope.version != SoapEnvelope.VER12) {
		        	//SOAPACTION HEADER
		        	 connection.setRequestProperty("SOAPAction", soapAction);
		        }
		        
		        //CONTENT TYPE
	            connection.setRequestProperty("Content-Type", "text/xml");
	                //CLOSE CONNECTION AFTER REQUEST
	    		connection.setRequestProperty("Connection", "close");
	    		      	    connection.setRequestProperty("Accept-Charset", "utf-8");
	    		connection.setRequestMethod("POST");
	    		  // The total length is unknown before writing, so the body goes out in chunks of
	    		  // 1024.
	    		  connection.setChunked(1024);
		        
				try {
					connection.connect();

		     

			        //CREATE UPLOAD SENDER TO SEND IMAGE ONE AS A TIME TO THE OUTPUTSTREAM
			        OutputStream os = connection.openOutputStream();
			        // With debug false, every piece is written and flushed as soon as it is
			        // produced.
			        UploadSender uploadSender = new UploadSender(os, false);
			     
					//Add XML for call
					call.getXML();
					call.setAnswers(null);
					AnswersList answers = AnswersList.getAnswersForCalls(call);
					
					uploadSender.sendString(getHeader());       
				 	uploadSender.sendString("<ticket>" + ticket + "</ticket>");							
				 	uploadSender.sendString("<call>" + call.getXML() + "</call>");
		
					
					//CHECK ANSWERS SHOULD BE APPENDED
					if (call.isCompleted()) {	
						uploadSender.sendString("<answers>");
						answers.sendSchema(uploadSender, simulate);	
						uploadSender.sendString("</answers>");
					}
					
					//ADD CALL FOOTER
					uploadSender.sendString( getFooter());
						
			        os.flush();
			        os.close();
			        
			        responseCode = connection.getResponseCode();
			        
			        if (responseCode == 200){
			        	break;
			        }
			        else{
			        	Logger.errorLog("Error sending data - " + i + " responseCode= " + responseCode, null);
			        }
				} catch (SocketException e) {
					connection.disconnect();
			        Logger.errorLog("Error sending data - " + i, e);
					// Only a third socket failure ends the loop with an error. Three non-200
					// replies fall through to reading the last response.
					if (i == 2){
						throw new Exception("Attempted to upload 3 times - theres probably a problem with internet connectivity - please try later");
					}
				}     
			}catch (Exception e) {
				Logger.errorLog("Error putting call together", e);
				throw new RuntimeException(e);
			};

		}
		
			     
		//GET INPUT STREAMS FROM CONNECTION RESPONSE
        InputStream is = null;
        
		try {
			
            //GET INPUT STREAMS FROM CONNECTION RESPONSE
            connection.connect();
        	is = connection.openInputStream();
        	retHeaders = connection.getResponseProperties();
        }catch (IOException x) {
            	        	
            is = connection.getErrorStream();
            
            //IF ITS STILL NULL THEN JUST DISCONNECT AND THROW THE EXCEPTION
            if ( is == null) {        
                connection.disconnect();
                throw x;
            }

        }
        
        //PARSE THE INPUT STREAM
        try {
			parseResponse(envelope, is);
		} catch (Exception e) {
			Logger.errorLog("Parse failed - resp = " + responseCode + " returned = " + responseText, e);
			throw e;
		}
	    return retHeaders;
	}

	
	
	
	
	/**
	 * Opens the envelope with the same prefixes the serializer uses. The service namespace
	 * includes BaseSoapCall.VERSION, and getFooter must close exactly what this opens.
	 */
	private String getHeader(){
		return "<?xml version=\"1.0\" encoding= \"UTF-8\"?><v:Envelope " +
		"xmlns:i=\"http://www.w3.org/1999/XMLSchema-instance\" " +
		"xmlns:d=\"http://www.w3.org/1999/XMLSchema\" " +
		"xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
		"xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body><UploadCall xmlns=\"http://www.mobileservice.example/WebServices/MobileService/" + BaseSoapCall.VERSION + "/\" >";
	}

	/**
	 * Obtains the connection to be used by the transport
	 * layer
	 * @throws IOException
	 */
	protected WelvatiaServiceConnection getWelvatiaServiceConnection() throws IOException {
	     return new WelvatiaServiceConnection(proxy, url, timeout);
	}
	

	private String getFooter(){
		return "</UploadCall></v:Body></v:Envelope>";
	}

		
}
