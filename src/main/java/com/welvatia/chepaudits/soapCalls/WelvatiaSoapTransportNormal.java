package com.welvatia.chepaudits.soapCalls;

import com.welvatia.chepaudits.database.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Transport that rewrites the serialized request before sending it and reads the whole response
 * into memory before parsing it.
 */
public class WelvatiaSoapTransportNormal extends HttpTransportSE{

	public WelvatiaSoapTransportNormal(String url) {
		// Timeout is 2 * 60000 = 120000 ms, which is two minutes.
		super(url, 2 * 60000);
	}
	
	
	
	protected byte[] createRequestData(SoapEnvelope envelope)
			throws IOException {
		
		byte[] bytes = super.createRequestData(envelope);
		
		// The request is decoded here and re-encoded at the return with the platform default
		// charset. Non-ASCII text only survives if that charset matches the one the serializer
		// wrote.
		String request = new String(bytes);
		
		// Escaped angle brackets become real markup again, so string values that hold XML
		// fragments are sent as elements rather than as text. Angle brackets that a caller
		// escaped itself, to keep them as text, arrive escaped twice and leave escaped once.
		request = request.replaceAll("&lt;", "<");
		request = request.replaceAll("&gt;", ">");
		request = request.replaceAll("&amp;lt;", "&lt;");
		request = request.replaceAll("&amp;gt;", "&gt;");
		// These patterns are regular expressions. They remove the root id attributes and the
		// string type attributes that the serializer adds.
		request = request.replaceAll("id=\"o0\" c:root=\"1\"", "");
		request = request.replaceAll("i:type=\"d:string\"", "");
		// Each tab becomes a single space.
		request = request.replaceAll("\t", " ");
		
		
		return request.getBytes();
		
	}
	
	@Override
	protected void parseResponse(SoapEnvelope envelope, InputStream is)
			throws XmlPullParserException, IOException {
		
		// The whole body is buffered before parsing, so memory use grows with the response size.
		String input = readInputStreamAsString(is);
		
		XmlPullParser xp = new KXmlParser();
		xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,true);
		 // Passing a null encoding lets the parser work out the charset from the bytes and the XML
		 // declaration.
		 InputStream bais = new ByteArrayInputStream(input.getBytes());
		xp.setInput(bais, null);
		
		
		
		envelope.parse(xp);
		
	}

	/**
	 * Reads byte by byte until end of stream and does not close the stream. The text is decoded
	 * with the platform default charset.
	 */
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
	 * Sets up the connection with the SOAP server, sends the request data and parses the response.
	 * @param soapAction The value of the SOAPAction HTTP request header.
	 * @param envelope The SoapEnvelope to serialize.
	 * @param headers Extra request headers, may be null.
	 * @return The response headers.
	 */
	@SuppressWarnings("unchecked")
	public List call(String soapAction, SoapEnvelope envelope, List headers)  throws IOException, XmlPullParserException 
	{
	        // A missing action is sent as an empty quoted string.
	        if(soapAction == null)
	        {
	            soapAction = "\"\"";
	        }

	        //CREATE SOAP MESSAGE HERE
	        byte[] requestData = createRequestData(envelope);

	        //START REQUEST DUMP FOR TESTING PURPOSES
	        this.requestDump = debug ? new String(requestData) : null;
	        this.responseDump = null;
	        
	        //CREATE CONNECTION FROM WELVATIA SERVICE CONNECTION
	        connection = getServiceConnection();
	        


	  		connection.setRequestProperty("User-Agent", "kSOAP/2.0");
	        // SOAP 1.2 does not use the SOAPAction header, so it is only set for other versions.
	        if (envelope.version != SoapEnvelope.VER12) {
	        	//SOAPACTION HEADER
	        	 connection.setRequestProperty("SOAPAction", soapAction);
	        }
	        
	       
	        
	        //CONTENT TYPE
            connection.setRequestProperty("Content-Type", "text/xml");
                //CLOSE CONNECTION AFTER REQUEST
    		connection.setRequestProperty("Connection", "close");
	        
	        // The length must come from the rewritten bytes, not from the serializer's original
	        // output.
	        connection.setRequestProperty("Content-Length", "" + requestData.length);
	        
	        // Caller headers are set after the defaults. A null list means no extra headers.
	        if (headers != null) {
	        	for (int i = 0; i < headers.size(); i++) {
	        		HeaderProperty hp = (HeaderProperty) headers.get(i);
	        		connection.setRequestProperty(hp.getKey(), hp.getValue());
	        	}
	        }
	
	        // Set the request method as Post.
	        connection.setRequestMethod("POST");
	        connection.connect();
	        
	        //OPEN AN OUTPUT STREAM AND WRITE REQUESTDATA TO IT
        OutputStream os = connection.openOutputStream();
        os.write(requestData, 0, requestData.length);
        os.flush();
        os.close();
        
        // Reading the status waits for the server's response.
        int responseCode = connection.getResponseCode();
        
        List retHeaders = null;
        
        
        
        InputStream is;
        
        // Read the content length so it can size the error buffer if an IOException follows
        try {
        	// The Content-Length response header sizes the error buffer below. An unparseable
        	// value falls back to 8192.
        	retHeaders = connection.getResponseProperties();
        	for (int i = 0; i < retHeaders.size(); i++) {
        		HeaderProperty hp = (HeaderProperty) retHeaders.get(i);
        		if (hp.getKey() != null 
        				&& hp.getKey().equalsIgnoreCase("content-length")
        				&& hp.getValue() != null) {
        			try {
        				contentLength = Integer.parseInt(hp.getValue());
        			} catch(NumberFormatException nfe) {
        				contentLength = 8192;
        			}
        		}
        	}
         	
        	// A non-200 status is routed into the catch block, so the error body is logged before
        	// the exception leaves.
        	if (responseCode != 200) {
        		throw new IOException("HTTP request failed, HTTP status: " + responseCode);
        	}
        	//GET INPUT STREAMS FROM CONNECTION RESPONSE
        	is = connection.openInputStream();
        } catch (IOException e) {
            //GET ERROR RESPONSE STREAM
        	is = connection.getErrorStream();
            //IF THERE IS AN ERROR RESPONSE THEN READ AND LOG IT
            if (responseCode != 200 && is != null) {
                //READ RESPONSE DATA TO BYTE ARRAY
                ByteArrayOutputStream bos = new ByteArrayOutputStream(
                   		contentLength > 0 ? contentLength : 256 * 1024);
                // contentLength is a field. A value from an earlier call can size this buffer when
                // the current response sends no length, and with no value at all it starts at 256
                // * 1024 bytes.
                byte[] buf = new byte[256];
                int rd;
                while((rd = is.read(buf, 0, 256)) != -1) {
                    bos.write(buf, 0, rd);
                }
                bos.flush();
                buf = bos.toByteArray();
                responseDump = new String(buf);
                Logger.errorLog(responseDump, null);
            }
            //DISCONNECT AND THROW THE EXCEPTION
            connection.disconnect();
            // The original exception is rethrown after logging and disconnecting.
            throw e;
        }
        
        
                
        //IF IN DEBUG THEN READ RESPONSE TO BYTE ARRAY - KEEP COPY AND INSTANTIATE NEW INPUTSTREAM FROM BYTE ARRAY
        if (debug) {
        	// In debug mode the body is copied so responseDump keeps it, and parsing then reads
        	// from the copy.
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
        parseResponse(envelope, is);
        
	    return retHeaders;
	}
	
	
	/**
	 * Obtains the connection to be used by the transport
	 * layer
	 * @throws IOException
	 */
	protected WelvatiaServiceConnection getServiceConnection() throws IOException {
	     return new WelvatiaServiceConnection(proxy, url, timeout);
	}

	
	
	
	/**
	 * Holds the connection of the most recent call, which getConnection returns.
	 */
	WelvatiaServiceConnection connection;
	private int contentLength;
	
    public ServiceConnection getConnection() {
         return connection;
    }
	
}
