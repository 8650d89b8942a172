/*
 * Keeps a long-lived socket to the events server for one user and turns each packet it pushes into
 * an event object for the application data. connectEventClient starts a thread in
 * requestEventsThread that builds the XML notification request. connectAndRequestAlarms then
 * connects and starts a second thread that sends the request and loops in receiveEvents. Each
 * packet is read by getResponse, parsed by parseEventData (which may fetch an alarm image over a
 * separate connection) and passed to newEventRecvd. Failures call reconnect, which closes the
 * socket and starts the chain again on a new thread, until closeClient sets the volatile
 * m_b_applicationClosing flag.
 */
package com.sv.sms0302;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * This class is responsible to interact with events server. 
 * 
 * It creates a socket connection to receive events for the user.
 * Parses received data from socket, creates a structure with all details and passes it to the application data.
 */
public class SvSMSEventsReceiveClient
{
	
	/**
	 * Server address, port and site label saved by connectEventClient; reconnects and image
	 * requests reuse the address and port, and parseEventData copies the site label into each
	 * event it builds.
	 */
	String m_u_ipAddress = "";  
	String m_u_siteName = "";
	int m_i_portNumber = 0; 
	/**
	 * Written by closeClient and connectEventClient and read by the receive and reconnect threads,
	 * hence volatile; once true, the receive loop ends and reconnect returns without starting
	 * anything.
	 */
	volatile boolean m_b_applicationClosing = false;
	
	/**
	 * Replaced on each connection attempt; disconnect closes whichever socket is current at that
	 * moment.
	 */
	Socket m_u_socket = null;
	
	SvSMSAndroidClientApplicationData m_u_appData = null;
	
	// request is XML request, user name is sent with the events request
	String m_u_request = "", m_u_userName = ""; 
	/**
	 * Reused for every packet header; getResponse zeroes it before each read.
	 */
	byte m_u_cPktHeader[] = new byte[SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];
	/**
	 * Payload buffer shared across packets: created at the first packet and after that only
	 * replaced by a longer copy, so a later shorter packet reads into its first bytes.
	 */
	byte[] m_u_responseChar = null;
	long m_l_lenAlloc = 0;
	/**
	 * Set to 10240 on each connection and raised to the largest packet length seen, which is also
	 * passed to the socket as its receive buffer size.
	 */
	int m_i_recvBuffSize = 0;
	
	boolean m_b_initialized = false;
	
	/**
	 * Must run before connectEventClient, because the receive loop delivers events to appData and
	 * the request carries this user name.
	 */
	public void initializeClient(SvSMSAndroidClientApplicationData appData, String u_userName)
	{
		m_u_appData      = appData;
		m_b_initialized = true;
		m_u_userName = u_userName;
		
		
		
	}
	
	
	public void closeClient()
	{
			
			// The flag is raised before the socket is closed, so the receive loop and reconnect
			// stop instead of treating the close as a failure to recover from.
			m_b_applicationClosing = true;
		try{
			
			disconnect();
				
				Thread.sleep(5000);
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}
		
		// After the wait this closes whatever socket is current by then, such as one opened by a
		// thread that had already passed its closing check.
		disconnect();
		 	
		
	}	
	
	
	public void connectEventClient(String ip, int port, String sitename)
	{
		
		
		
		try 
		{
		
			m_u_ipAddress = ip;
			m_i_portNumber = port;
			m_u_siteName = sitename;
			// Clears a flag left by an earlier closeClient so this client can connect again.
			m_b_applicationClosing = false;
			
		
			// spawn a thread for socket create 
			
			new Thread() 
			{
				public void run(){
					// Building the request and connecting run on a new thread because connect
					// blocks.
					requestEventsThread();
				}
			}.start();
		}catch(Exception e){
			e.printStackTrace();
		}	
	
	}
	
	
	public void reconnect()
	 {
		 
        
		try{
			 		
			 // Once closing, a failing receive thread must not start a new connection.
			 if(m_b_applicationClosing) 
			 {			 
				 return;
			 }
			 
			// The old socket is closed before a fresh request thread opens a new one.
			disconnect();			
			
			new Thread(){
				public void run(){
						requestEventsThread();
					}
			}.start();
								
		}catch(Exception e){
				e.printStackTrace();
			}		
	 }

	
	/*
	 * This is running in thread context
	 * 
	 * Process:
	 * Creates DOM document and prepares an XML request for alarm notifications
	 * 
	 * then call connectAndRequestAlarms
	 * 
	 *  
	 */
	public void requestEventsThread()
	{
		try
		{
			// Builds a request root holding the alarm-notification request id and a request-data
			// element with the user name, then serialises it without indentation.
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = null;
			try
			{
				docBuilder = docFactory.newDocumentBuilder();

			}
			catch(ParserConfigurationException pce)
			{
				pce.printStackTrace();

			}
						
			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_REQUEST);
			Element ElementReqID  = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_ID);
			ElementReqID.appendChild(doc.createTextNode(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_NOTIFICATIONS3));

			rootElement.appendChild(ElementReqID);
			
			Element dataElement  = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_DATA);
			Element userNameElement = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME);
			userNameElement.appendChild(doc.createTextNode(m_u_userName));
			dataElement.appendChild(userNameElement);
			
			rootElement.appendChild(dataElement);
	        
			doc.appendChild(rootElement);

			// Create tranformer to generate the XML document from the DOM tree.
			TransformerFactory transfFactory = TransformerFactory.newInstance();
			Transformer transformer = null;
			try
			{
				transformer = transfFactory.newTransformer();
			}
			catch (TransformerConfigurationException tce)
			{
				tce.printStackTrace();

				return;
			}
			// Set the output properties of the XML contents.
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(2));
			StringWriter strWriter = new StringWriter();
			StreamResult stream = new StreamResult(strWriter);
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			/*
			 * Following transform actually generates the XML document from DOM
			 * tree. The generated XML document gets written to a string.
			 */
			try{
				// If the transform fails the exception is ignored, and whatever strWriter holds is
				// still sent as the request.
				transformer.transform(domSource, stream);
			}catch (TransformerException transfExcep){}
			
			// request for alarm notification
			connectAndRequestAlarms(strWriter.toString());

            
			
	}catch(Exception e){
		e.printStackTrace();
		}
	
		
	}
	
	/*
	 * This funciton connects to server and starts a thread that retreives the responses.
	 */
	private int connectAndRequestAlarms(String request)
	{
		
		// Returns -1 when closing (with no retry) or when any step throws (after reconnect has
		// started a retry); otherwise returns 1.
		try{
			// closed while this thread was on its way
			if (m_b_applicationClosing)
				return -1;
			InetSocketAddress sockaddr = new InetSocketAddress(m_u_ipAddress, m_i_portNumber);
			m_u_socket  = new Socket(); 
			
	        if(m_u_socket != null) 
	        { 
	        	// connect is called without a timeout, so this thread waits until the server
	        	// accepts or refuses.
	        	m_u_socket.connect(sockaddr); 
	        	m_u_socket.setKeepAlive(true);
	        	// Kept in a field so the anonymous receive thread below can read it.
	        	m_u_request = request;
	        	
	        	// Initial receive buffer size; getResponse also uses it to cap the first payload
	        	// allocation.
	        	m_i_recvBuffSize = 10240;           	
	        	
	        	if(m_u_socket.isConnected())
	        	{
	        		m_u_socket.setReceiveBufferSize(m_i_recvBuffSize);
	        		
	        		// start a thread that continuously receive events 
	        		new Thread(){
	        				public void run(){
					              try {
										receiveEvents(m_u_request);
									} catch (IOException e) {
										e.printStackTrace();
									}
					            }
						}.start();
	        	}
	                  
	        }       
	        else
	        {
	        	
	        	reconnect();
	        }
	}catch(Exception e){
			reconnect();
			// connection cannot be established.
			return -1;
		}		
		
		return 1;
	}	
	
	public void disconnect()
	{
		 try
		 {
			 // Before the first connection m_u_socket is null, so this throws and the error is
			 // only logged.
			 m_u_socket.close();

		 }
		 catch(Exception e)	
		 {
			 e.printStackTrace();
		 }	
		
	}
	
	/*
	 * This delegates responses to data parse whenever a response received.
	 */
	public void receiveEvents(String request)throws IOException
	{
		OutputStream m_socketOutputStream = null;
		DataInputStream m_u_inputStream = null;
		
		try 
		{	
			
        		  // The request is sent once, and the server's first reply is read and discarded
        		  // before the loop waits for pushed events.
        		  m_socketOutputStream = m_u_socket.getOutputStream();
        		    
        		  SvSMSSocketManagerCommon.writeRequest(m_socketOutputStream, request);
        		 
        		  
        		  m_u_inputStream = new DataInputStream(m_u_socket.getInputStream());
        		  getResponse(m_u_inputStream); //just reading response
		}  
			 catch (IOException e){
				 // A failure while sending or reading that first reply schedules a reconnect
				 // before the streams are closed.
				 reconnect();
				 if (m_socketOutputStream != null)
					 m_socketOutputStream.close();
				 if (m_u_inputStream != null)
					 m_u_inputStream.close();
				 e.printStackTrace();
				 return;
			 }
			 
			 String result= "";
			 //loop for getting events sent by server
			 try
			 {
		           while (!m_b_applicationClosing)
		           {
		        	   	result = getResponse(m_u_inputStream);
		        	   	// getResponse returns "Disconnected" after a read error and "" for a
		        	   	// header length of zero or less; both end this loop and hand over to
		        	   	// reconnect.
		        	   	if((result.compareTo("Disconnected") == 0) || (result.length() == 0)){
		        	   		m_u_inputStream.close();
		        	   		reconnect();
		        	   		return;
		        	   	}
		        	   	else{
		        	   	
		        	   		// Parsing can block on an image download before newEventRecvd sees the
		        	   		// event.
		        	   		if(result.length() !=0)
		        	   		{
								// parse event data
								SvSMSEventDetail Ed = parseEventData(result);
		
								// notify application data. 
								m_u_appData.newEventRecvd(Ed);
						        
		        	   		}
						}
		        	   
				
		           	}
		       }
		       catch(Exception e)
		       {
		    	   // Any exception from parsing or from newEventRecvd also closes the stream and
		    	   // reconnects.
		    	   try{
		    	   			m_u_inputStream.close();
		    	   		}
		    	   catch(IOException e1){
		    		   Log.v("SMSClient", "receiveEvents--"+ e1.getMessage());
		    		   e1.printStackTrace();
		    	   		}
		    	   reconnect();
		       }
		
	}
	
	/*
	 * This function receives one response packet from server and returns its contents.
	 * Returns "Disconnected" on error.
	 */
	public  String getResponse(DataInputStream stream) throws IOException  
	{

		try
		{
			    // Read a reply from server
			    
			    
			    int i_readByte=0;      
				int i=0;
				
				// The header is cleared and then filled with exactly the header length; readFully
				// throws on a stream that ends early, which the catch below turns into
				// "Disconnected".
				for(i=0;i < SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH;i++){
					m_u_cPktHeader[i]=0;
				}	
				stream.readFully(m_u_cPktHeader,0,SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH);
				
				// parsePktHeader yields the payload length; a length beyond int range throws and
				// also ends as "Disconnected".
				long l_dataIndex = SvSMSSocketManagerCommon.parsePktHeader(m_u_cPktHeader);
				
				if (l_dataIndex <=0) return "";
				if (l_dataIndex > Integer.MAX_VALUE) throw new IOException("Invalid packet length");
				
				int i_dataLen = (int)l_dataIndex;
				int p =0;
				if (m_u_responseChar == null){
					// The first allocation is capped at the receive buffer size. With 10240 and a
					// 30000-byte packet, the array starts at 10240, and the loop grows it to 20480
					// and then to 30000 as bytes arrive.
					m_u_responseChar = new byte[Math.min(i_dataLen, m_i_recvBuffSize)];
					m_l_lenAlloc = m_u_responseChar.length;
				}
				if(m_i_recvBuffSize < i_dataLen){
					m_i_recvBuffSize = i_dataLen;
					m_u_socket.setReceiveBufferSize(m_i_recvBuffSize);
				}
				// grow the buffer only as data actually arrives
				while (p < i_dataLen) 
				{
					if (p >= m_u_responseChar.length){
						m_u_responseChar = Arrays.copyOf(m_u_responseChar, (int)Math.min((long)i_dataLen, 2L * m_u_responseChar.length));
						m_l_lenAlloc = m_u_responseChar.length;
					}
					// Each read asks only for the space left up to the packet length, so bytes of
					// the next packet stay in the stream.
					i_readByte = stream.read(m_u_responseChar, p, Math.min(i_dataLen, m_u_responseChar.length) - p);
					// If the stream ends early, the unread part is zero-filled below so bytes from
					// an earlier, longer packet do not remain.
					if (i_readByte < 0) break;
					p += i_readByte;
				}
				
				if (p < i_dataLen){
					Arrays.fill(m_u_responseChar, p, Math.min(i_dataLen, m_u_responseChar.length), (byte)0);
				}
				else{
					// When the whole payload has arrived, its last byte is overwritten with 0
					// before the text is built.
					m_u_responseChar[i_dataLen -1]=0;        
				}
				
		
				
				               
				// Decoded with the platform default charset.
				String strResponse  = new String(m_u_responseChar, 0, Math.min(i_dataLen, m_u_responseChar.length));
				
				if(strResponse.toLowerCase().indexOf("</svresponse>")!= -1) 
				{
					// Text after the closing response tag is dropped; 13 is the tag's length, so a
					// tag starting at index 200 keeps the first 213 characters.
					return strResponse.substring(0,strResponse.toLowerCase().indexOf("</svresponse>")+13);
				}
				
				return strResponse;
				
		}
		catch(Exception e)
		{
			// On any failure the stream is closed here and "Disconnected" is returned, so only
			// this close can throw out of the method.
			stream.close();
		}
		
		return "Disconnected";		
	}

	/*
	 * This function parse the event data received and built a SMSEventDetail object
	 *  
	 */
	public SvSMSEventDetail parseEventData(String str)
	{
		// No event is built for an empty string or for the disconnect marker.
		if(str.length() <= 0 || str.compareTo("Disconnected") == 0 )
		{
			return null;
		}
		
		 SvSMSEventDetail Ed = new SvSMSEventDetail();
				          
	     // set site name
	     Ed.setSiteName(m_u_siteName);				          					
						
		try 
		{
			XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
			XmlPullParser xpp=factory.newPullParser();
			xpp.setInput(new StringReader(str));
			int eventType=xpp.getEventType();
			String timeStamp = "";
			
			
			while (eventType!=XmlPullParser.END_DOCUMENT)
			{					
				
				
				eventType=xpp.getEventType();
				
				// The server timestamp is a 17-digit value running from year to milliseconds. It
				// is kept as a Date and also reformatted for display as day, abbreviated month,
				// year and time. An unparsable value leaves both unset, but the raw text is still
				// used for the image request.
				if(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_TIME_STAMP.equals(xpp.getName()))
				{
					timeStamp = xpp.nextText();
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");	            
		            
					Date dt;
					try
					{
						dt = sdf.parse(timeStamp);
						String eventTimestamp = new SimpleDateFormat("dd-MMM-yyyy:HH:mm:ss").format(dt);				
											
						Ed.setEventDisplayTimestamp(eventTimestamp);
						Ed.setEventActualTimestamp(dt);
						
					} catch (ParseException e)	{
						e.printStackTrace();
					}                 
	                
				}				
				else if(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_NAME.equals(xpp.getName())){
					
					Ed.setEventType(xpp.nextText());
					
				}				
				else if(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_CHANNEL_ID.equals(xpp.getName())){					              
					
					// The image request uses the event type and timestamp read so far, so it
					// relies on those elements coming before the channel element.
					Ed.setCameraID(xpp.nextText());
					Ed.setBitmap(null);
					
					// request alarm image. 
					byte[] alarmImgBuff = reqestAlarmImage(Ed.getCameraID(), Ed.getEventType(),timeStamp);
				
					if(alarmImgBuff!= null && alarmImgBuff.length>0){
						// decodeByteArray gives null for bytes it cannot decode, so the bitmap can
						// stay null even when data arrived.
						Ed.setBitmap(BitmapFactory.decodeByteArray(alarmImgBuff, 0, alarmImgBuff.length));
					}
				}
								
				try
				{
					xpp.next();
				}
				catch (IOException e)
				{	
					e.printStackTrace();
				}
				
			}		          
		}
		catch(Exception e)
		{
			// A parser error stops reading, but the partly filled event is still returned.
			e.printStackTrace();
		}
		
		return Ed;
		         
		
	}
	
	/*
	 * This function fetch alarm image 
	 */
	public byte[]  reqestAlarmImage(String cameraID, String eventType,String eventTimestamp)
	{
		try
		{

		// Builds the same request envelope as requestEventsThread, with the image request id and
		// the channel, alarm name and timestamp under request data, then fetches the reply over a
		// new, separate connection to the same server.
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try
		{
			docBuilder = docFactory.newDocumentBuilder();

		}
		catch(ParserConfigurationException pce){
			pce.printStackTrace();

		}

		// root elements
		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_REQUEST);
		Element ElementReqID  = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_ID);
		ElementReqID.appendChild(doc.createTextNode(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_GET_ALARM_IMAGE));
		rootElement.appendChild(ElementReqID);

		Element reqData = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_DATA);
		// reqData's owner document is doc, so elements made through either name belong to the same
		// tree.
		Document document = reqData.getOwnerDocument();
		
		Element channelName = document.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_CHANNEL_ID);
		channelName.appendChild(doc.createTextNode(cameraID));
		reqData.appendChild(channelName);
		
		Element alarmName = document.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_NAME);
		alarmName.appendChild(doc.createTextNode(eventType));
		reqData.appendChild(alarmName);
		
		Element alarmTimeStamp = document.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_ALARM_TIME_STAMP);
		alarmTimeStamp.appendChild(doc.createTextNode(eventTimestamp));
		reqData.appendChild(alarmTimeStamp);					
		
		rootElement.appendChild(reqData);
		doc.appendChild(rootElement);

		// Create tranformer to generate the XML document from the DOM tree.
		TransformerFactory transfFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try
		{
			transformer = transfFactory.newTransformer();
		}
		catch (TransformerConfigurationException tce)
		{
			tce.printStackTrace();

			return null;
		}
		// Set the output properties of the XML contents.
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "no");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(2));
		StringWriter strWriter = new StringWriter();
		StreamResult stream = new StreamResult(strWriter);
		DOMSource domSource = new DOMSource(doc.getDocumentElement());
		/*
		 * Following transform actually generates the XML document from DOM
		 * tree. The generated XML document gets written to a string.
		 */
		try{
			transformer.transform(domSource, stream);
		}catch (TransformerException transfExcep){}
		
		String strReq = strWriter.toString();
      
		SvSMSSocketManagerClient ec = new SvSMSSocketManagerClient(); 
		// Blocks the receive thread until the image reply arrives.
		byte[] cameraImageBuffer = ec.connectToServer(m_u_ipAddress, m_i_portNumber, strReq);
		ec.disconnect();
		
		return cameraImageBuffer;

		}
		catch(Exception e){}
		
		// Any exception yields null, which parseEventData treats as no image.
		return null;
 
	}	
	
}
