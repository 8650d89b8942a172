/*
 * Models one server site for the mobile client: its address, credentials, login outcome, channel
 * list and privileges, all kept in public fields that other code reads. manageServerConnection
 * runs the sign-in in a fixed order: validate the user, check the protocol version, load privilege
 * names, require the smartphone-client privilege, then fetch the site name, channels (with
 * per-channel details and PTZ status), per-feature privileges and branding. Each step sends one
 * XML request through a new SvSMSSocketManagerClient and parses the reply with DOM, a pull parser
 * or a plain substring test. A network failure schedules the whole sequence to run again two
 * minutes later through a Handler.
 */
package com.sv.sms0302;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;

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
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvSMSServerSite {
    public String m_s_siteName = "";

    public int m_i_numSupportedChannels = 0;
    public String m_u_ipAddress = "";
    public int m_i_portNumber = 0;
    public String m_u_userName = "";
    public String m_u_password = "";
    public int m_i_numChannels = 0;
    public String m_u_loginStatus = "";
    /**
     * Filled from the supported-cameras tag of the login reply; stays 0 if the reply has no such
     * tag.
     */
    public int m_i_numMaxChannels = 0;
    public String m_s_serverVersion = "";
    /**
     * Human-readable reason for the last failed connection attempt, set either from fixed text
     * here or from the server's own description.
     */
    public String m_s_connectionError = "";
    /**
     * Outcome code: 1 on full success, -2 on version mismatch, -3 when the smartphone privilege is
     * missing, -1 on network failure or an unparsed reply, or whatever return code the server
     * sent, such as -10010.
     */
    public int m_i_connectionResult = 0;
    /**
     * Privilege name taken from the login reply; it is lowercased for the smartphone-privilege
     * check and sent as-is in each per-feature privilege request.
     */
    public String m_s_privilegeName = "";
    /**
     * Reset at the start of every connection attempt and set only after every step has passed, so
     * connectEventClient does nothing while a sign-in is failing or still running.
     */
    public boolean m_b_connectionSuccess = false;
    public boolean m_b_reconnectServer = false;

    public int m_i_httpPort = 9900;
    public int m_i_tcpPort = 5500;
    public int m_i_rtspPort = 1024;
    public int m_i_rtpPort = 20000;
    public int m_i_rtcpPort = 20001;

    public boolean m_b_siteEnabled = true;
    public boolean m_b_portFwdEnabled = false;

    /**
     * One slot per channel ID in the order the server listed them; a slot stays null when that
     * channel's details could not be fetched.
     */
    public SvSMSServerStreamInfo[] m_u_videoStreamsInfo = null;

    /**
     * Created on first use by connectEventClient and kept afterwards, even across
     * disconnectEventClient.
     */
    SvSMSEventsReceiveClient m_u_eventRecvClient = null;
    SvSMSAndroidClientApplicationData m_u_application = null;
    /**
     * Per-feature access flags, each set by its own request in getPrivilegesInfo.
     */
    public SvSMSUserPrivileges m_u_serverPrivileges = new SvSMSUserPrivileges();
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this object, and the retried sign-in runs on that thread.
     */
    private ServerReconnectHandler mServerReConnHandler = new ServerReconnectHandler();
    /**
     * The application data is needed for its shared smartphone-privilege set, which
     * loadAllPrivilegesDetails fills and manageServerConnection reads.
     */
    SvSMSServerSite(SvSMSAndroidClientApplicationData application) {
        m_u_application = application;
    }

    /**
     * Uses one message code, 0, as a retry timer for the sign-in sequence.
     */
    class ServerReconnectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The message carries no data; whenever it arrives the full sign-in sequence reruns,
            // which may schedule the next retry again.
            manageServerConnection();
        }

        /**
         * Despite its name this does not block; it posts a delayed retry and returns at once.
         */
        public void sleep(long delayMillis) {
            // Dropping any pending retry first keeps at most one retry queued, so repeated
            // failures do not stack up several sign-ins.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * Returns 1 on success, -1 for network or credential failure, -2 for a version mismatch and -3
     * for a missing privilege, mirroring the value left in m_i_connectionResult.
     */
    public int manageServerConnection() {
        connectToServer();
        // Cleared after the login exchange so that any early return below leaves the site marked
        // as not connected.
        m_b_connectionSuccess = false;
        if (m_i_connectionResult == -1) {    //Network Connection Error
            m_s_connectionError = "Network Connection Error.";
            m_i_connectionResult = -1;
            // Only this network-failure branch schedules an automatic retry; bad credentials,
            // version and privilege failures wait for the caller to try again.
            mServerReConnHandler.sleep(120000);	//2 min
            return -1;
        }
        else if(m_i_connectionResult == -10010) { //Invalid UserName Or Password
            m_s_connectionError = "Invalid username or password.";
            return -1;
        }

        // Login reached the server, so a retry queued by an earlier failure is cancelled.
        mServerReConnHandler.removeMessages(0);
        // checkRunningVersionStatusWithServer returns 1 only when the server's version text equals
        // the client's compare string.
        if(checkRunningVersionStatusWithServer() != 1) {
            m_s_connectionError = "Version Mismatch Error.";
            m_i_connectionResult = -2;
            return -2; //Version Mismatch Error
        }
        // Must run before the privilege test below, because it is what adds names to the
        // application's smartphone-privilege set.
        loadAllPrivilegesDetails();
        // The set stores lowercase names, so the privilege name from the login reply is lowercased
        // before the lookup.
        if(m_u_application.m_u_smartPhonePrivileges.contains(m_s_privilegeName.toLowerCase()) == false) {
            m_s_connectionError = "Username does not have 'Smartphone Client' privilege.";
            m_i_connectionResult = -3;
            return -3; //User have no privilege
        }
        // These four steps each open their own connection; their failures are swallowed or leave
        // fields unchanged, so they cannot turn the result away from success.
        getSiteName();
        getAllChannelsList();
        getPrivilegesInfo();
        getOEMInfo();
        m_b_connectionSuccess = true;
        m_i_connectionResult = 1;
        return 1;  //success
    }

    /**
     * Sends the validate-user request and fills the result code, error text, channel limit,
     * privilege name and site name from the reply; it returns nothing and reports only through
     * those fields.
     */
    public void connectToServer() {
        // a reply without a return code is no log-in
        m_i_connectionResult = -1;
        try {
            // The request is built as a DOM tree: root request element, a request-ID child naming
            // user validation, and a request-data child holding the user name and password as text
            // nodes.
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            Element root = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_REQUEST);
            //add request id
            Element data = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_ID);
            Text requestId = doc.createTextNode(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_VALIDATE_USER);
            data.appendChild(requestId);
            root.appendChild(data);
            //add request data
            Element requestData = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_DATA);

            //user name
            data = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME);
            Text name = doc.createTextNode(m_u_userName);
            data.appendChild(name);
            requestData.appendChild(data);

            //password
            data = doc.createElement(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_PASSWORD);
            name = doc.createTextNode(m_u_password);
            data.appendChild(name);
            requestData.appendChild(data);

            root.appendChild(requestData);
            doc.appendChild(root);

            // The transformer turns the tree into the string sent over the socket.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = null;
            try {
                transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                transformer.setOutputProperty(OutputKeys.INDENT, "no");
                // Indentation is off, so this amount has no effect on the output.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(2));

                StringWriter writer = new StringWriter();
                StreamResult res = new StreamResult(writer);
                // Serializing the document element rather than the document omits the XML
                // declaration from the request string.
                DOMSource source = new DOMSource(doc.getDocumentElement());
                try {
                    transformer.transform(source,res);
                } catch (TransformerException e) {
                }

                // If transform threw, the writer may hold partial or no text, and that string is
                // still sent.
                String LoginXmlData = writer.toString();
                SvSMSSocketManagerClient client = new SvSMSSocketManagerClient();
                byte[] loginAck = client.connectToServer(m_u_ipAddress, m_i_portNumber, LoginXmlData);
                // A null reply means the socket exchange failed; the error text is written here
                // and the -1 default stays.
                if(loginAck == null) {
                    m_s_connectionError = "Could not connect to server.\nPlease check the IP address and port number.";
                    m_i_connectionResult = -1;
                    return ;
                }

                // The bytes are decoded with the platform default charset.
                String response_Data = new String(loginAck);

                client.disconnect();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(response_Data));

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document ackDoc = db.parse(is);
                    Element element = null;
                    // Without the response root element the method returns with the result still
                    // -1.
                    NodeList elements = ackDoc.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_RESPONSE);
                    if (elements.getLength() > 0) {
                        element = (Element) elements.item(0);
                    }
                    else
                        return ;
                    elements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONSE_DATA);

                    // With no response-data block, the return code and description are read
                    // straight from the response element, so an error reply such as bad
                    // credentials still sets m_i_connectionResult and m_s_connectionError.
                    if (elements.getLength() <= 0) {

                        elements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_RETURN_CODE);
                        for (int i = 0;i < elements.getLength();i++) {
                            Element codeElement = (Element) elements.item(0);
                            if (SvSMSSocketManagerCommon.getCharacterDataFromElement(codeElement) != null) {
                                m_i_connectionResult = Integer.parseInt(SvSMSSocketManagerCommon.getCharacterDataFromElement(codeElement));
                            }
                        }
                        elements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION);
                        for (int i = 0;i < elements.getLength();i++) {
                            Element descElement = (Element) elements.item(0);
                            if (SvSMSSocketManagerCommon.getCharacterDataFromElement(descElement) != null) {
                                m_s_connectionError  = SvSMSSocketManagerCommon.getCharacterDataFromElement(descElement);
                            }
                        }
                    }

                    for (int i = 0;i < elements.getLength();i++) {
                        element = (Element) elements.item(i);

                        Element nodeElement = null;
                        // A numeric return code here replaces the -1 default; text that is not a
                        // number throws NumberFormatException, which these catch blocks do not
                        // handle, so it propagates to the caller.
                        NodeList nodeElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_RETURN_CODE);
                        if (nodeElements.getLength() > 0) {
                            nodeElement = (Element) nodeElements.item(0);
                            if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                                m_i_connectionResult = Integer.parseInt(SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement));
                            }
                        }

                        // Maximum channel count the server supports for this client.
                        nodeElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_NO_OF_SUPPORTED_CAMERAS);
                        if (nodeElements.getLength() > 0) {
                            nodeElement = (Element) nodeElements.item(0);
                            if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                                m_i_numMaxChannels = Integer.parseInt(SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement));
                            }
                        }

                        if (nodeElements.getLength() > 0) {
                            nodeElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION);
                            nodeElement = (Element) nodeElements.item(0);
                            if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                                m_s_privilegeName  = SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement);
                            }
                        }

                        if (nodeElements.getLength() > 0) {
                            nodeElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_SITE_NAME);
                            nodeElement = (Element) nodeElements.item(0);
                            if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                                m_s_siteName  = SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement);
                            }
                        }
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (TransformerConfigurationException e) {
            }
        } catch (ParserConfigurationException e) {
        }
    }

    /**
     * Rebuilds m_u_videoStreamsInfo and m_i_numChannels from the server's list of channels the
     * user may view, then spends two more round trips per channel for details and PTZ status.
     */
    public void getAllChannelsList() {
        String xmlData = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_AUTHORIZED_V_CHANNEL_LIST2 +
                "</svRequestID><svRequestData><UserName>"+m_u_userName +"</UserName></svRequestData></svRequest>";

        SvSMSSocketManagerClient client = new SvSMSSocketManagerClient();
        byte[] loginAck = client.connectToServer(m_u_ipAddress, m_i_portNumber, xmlData );
        if(loginAck == null) {
            return ;
        }

        String response_Data = new String(loginAck);
        // Cuts the reply right after the closing response tag; 13 is the length of
        // "</svresponse>", so for "...</svResponse>" followed by stray bytes, only the text up to
        // and including the tag is parsed, since an XML parser rejects content after the root
        // element.
        if (response_Data.toLowerCase().indexOf("</svresponse>") != -1) {
            response_Data = response_Data.substring(0, response_Data.toLowerCase().indexOf("</svresponse>") + 13);
        }
        client.disconnect();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(response_Data));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document ackDoc = db.parse(is);

            Element element = null;
            NodeList elements = ackDoc.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC);
            if (elements.getLength() > 0) {
                element = (Element) elements.item(0);
            }
            else
                return ;

            // Only channel-ID elements inside the first channel-list node are counted.
            NodeList channelElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE_CHANID);
            // The count is reset only after a channel-list node was found; a missing reply or a
            // reply without that node keeps the previous list and count.
            m_i_numChannels = 0;
            if (channelElements.getLength() > 0) {
                m_i_numChannels = channelElements.getLength();
                String channelID = "";
                // A fresh array replaces the old one; slots whose ID is empty or whose details
                // fail stay null.
                m_u_videoStreamsInfo = new SvSMSServerStreamInfo[m_i_numChannels];
                for (int i = 0;i < channelElements.getLength();i++) {
                    element = (Element) channelElements.item(i);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(element) != null) {
                        channelID = SvSMSSocketManagerCommon.getCharacterDataFromElement(element);
                        // One extra request per channel: with 8 channels this method makes 1 + 8 +
                        // 8 = 17 server exchanges.
                        SvSMSServerStreamInfo streamInfo = getVideoChannelDetails(channelID);
                        if(streamInfo != null) {
                            // PTZ status is asked separately for each channel and defaults to
                            // false on any failure.
                            streamInfo.m_b_ptzCamera = isPTZSupported(channelID);
                            m_u_videoStreamsInfo[i] = streamInfo;
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works for any array type through reflection: it allocates a new array of the same component
     * type and copies min(old, new) elements, so resizing 5 elements to 3 keeps the first 3 and
     * resizing 3 to 5 leaves two null slots.
     */
    private static Object resizeArray(Object oldArray, int newSize) {
        int oldSize = Array.getLength(oldArray);
        Class elementType = oldArray.getClass().getComponentType();
        Object newArray = Array.newInstance(elementType,newSize);
        int preserveLength = Math.min(oldSize,newSize);
        if (preserveLength > 0) {
            System.arraycopy (oldArray,0,newArray,0,preserveLength);
        }
        return newArray;
    }

    /**
     * Keeps the first entry for each channel ID in original order, comparing IDs case-sensitively;
     * for IDs [A, B, A, C] it returns a three-element array [A, B, C].
     */
    public static SvSMSServerStreamInfo[] removeDuplicates(SvSMSServerStreamInfo[] retArray) {
        SvSMSServerStreamInfo[] retArrayFinal = null;
        try {
            if(retArray.length > 0) {
                retArrayFinal = new SvSMSServerStreamInfo[retArray.length];

                // The first entry is seeded directly, so the loop below starting at index 0 finds
                // it as a match and does not add it twice.
                retArrayFinal[0] = retArray[0];
                int sizeRetArrayFinal = 1;
                boolean flag = false;

                // Quadratic scan: each input entry is compared with every entry kept so far.
                for(int i = 0; i < retArray.length; i++) {
                    flag = false;

                    for(int j = 0; j < sizeRetArrayFinal; j++) {
                        // An entry or ID that is null throws here; the catch then returns the
                        // working array, still full length with a null tail.
                        if(retArrayFinal[j].m_c_channelID.compareTo(retArray[i].m_c_channelID) == 0)
                            flag = true ;
                    }

                    if(!flag) {
                        retArrayFinal[sizeRetArrayFinal] = retArray[i];
                        sizeRetArrayFinal = sizeRetArrayFinal + 1;
                    }

                }

                // Trims the working array, sized for the worst case of no duplicates, to the
                // number of entries kept.
                retArrayFinal = (SvSMSServerStreamInfo[])resizeArray(retArrayFinal , sizeRetArrayFinal);
            }
        }catch(Exception e) {
            // An empty input skips the block and a null input throws on length; both end with null
            // returned.
            Log.v("smsclient", e.toString());
        }

        return retArrayFinal;
    }

    /**
     * Returns null only when the server gives no reply; otherwise it returns an object that may be
     * partly or fully empty if the reply lacks the expected nodes or fails to parse.
     */
    public SvSMSServerStreamInfo getVideoChannelDetails(String channelID) {
        String xmlData = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_V_CHANNEL_DETAILS +
                "</svRequestID><svRequestData><svChannelID>"+channelID +"</svChannelID></svRequestData></svRequest>";

        SvSMSSocketManagerClient client = new SvSMSSocketManagerClient();
        byte[] loginAck = client.connectToServer(m_u_ipAddress, m_i_portNumber, xmlData );
        if(loginAck == null) {
            return null;
        }

        // Created before parsing so that a reply without the channel-list node still yields an
        // object rather than null.
        SvSMSServerStreamInfo streamInfo = new SvSMSServerStreamInfo();
        String response_Data = new String(loginAck);
        if (response_Data.toLowerCase().indexOf("</svresponse>") != -1) {
            response_Data = response_Data.substring(0, response_Data.toLowerCase().indexOf("</svresponse>") + 13);
        }
        client.disconnect();
        InputSource is = new InputSource();

        is.setCharacterStream(new StringReader(response_Data));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document ackDoc = db.parse(is);

            Element element = null;
            // Only the first channel-list node is used.
            NodeList elements = ackDoc.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC);
            if (elements.getLength() > 0) {
                element = (Element) elements.item(0);
            }
            else
                return streamInfo;

            // If several channel nodes are present, each one overwrites the same object, so the
            // last node's values win.
            elements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE);
            for (int i = 0;i < elements.getLength();i++) {
                element = (Element) elements.item(i);
                Element nodeElement = null;
                NodeList tempElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE_CHANID);
                if (tempElements.getLength() > 0) {
                    nodeElement = (Element) tempElements.item(0);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                        streamInfo.m_c_channelID = SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement);
                    }
                }
                tempElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE_CHTYPE);
                if (tempElements.getLength() > 0) {
                    nodeElement = (Element) tempElements.item(0);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                        streamInfo.m_c_channelType = SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement);
                    }
                }
                tempElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE_CHDESC);
                if (tempElements.getLength() > 0) {
                    nodeElement = (Element) tempElements.item(0);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                        streamInfo.m_c_channelDescr = SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement);
                    }
                }
                tempElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE_CHANNAME);
                if (tempElements.getLength() > 0) {
                    nodeElement = (Element) tempElements.item(0);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                        streamInfo.m_c_channelName = SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement);
                    }
                }
                tempElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE_WIDTH);
                if (tempElements.getLength() > 0) {
                    nodeElement = (Element) tempElements.item(0);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                        // Width, height and their recording counterparts are parsed as integers;
                        // non-numeric text throws NumberFormatException, which is not among the
                        // caught exceptions.
                        streamInfo.m_i_width = Integer.parseInt(SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement));
                    }
                }
                tempElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE_HEIGHT);
                if (tempElements.getLength() > 0) {
                    nodeElement = (Element) tempElements.item(0);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                        streamInfo.m_i_height = Integer.parseInt(SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement));
                    }
                }
                tempElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE_WIDTH_REC);
                if (tempElements.getLength() > 0) {
                    nodeElement = (Element) tempElements.item(0);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                        streamInfo.m_i_recWidth = Integer.parseInt(SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement));
                    }
                }
                elements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_XML_NODE_VC_NODE_HEIGHT_REC);
                if (elements.getLength() > 0) {
                    nodeElement = (Element) elements.item(0);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                        streamInfo.m_i_recHeight = Integer.parseInt(SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement));
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return streamInfo;
    }

    /**
     * Asks the server whether one channel is a PTZ camera; the answer is the number in the reply's
     * description element, and only the value 1 gives true.
     */
    public boolean isPTZSupported(String channelId) {
        String xmlData = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_GET_CAMERA_PTZ_STATUS;
        xmlData += "</svRequestID>";
        // The request carries the user name as well as the channel ID.
        xmlData += "<svRequestData><" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME + ">";
        xmlData += m_u_userName;
        xmlData += "</" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME + ">";
        xmlData += "<svChannelID>" + channelId + "</svChannelID>";
        xmlData += "</svRequestData></svRequest>";
        SvSMSSocketManagerClient client = new SvSMSSocketManagerClient();
        byte[] responseData = client.connectToServer(m_u_ipAddress, m_i_portNumber, xmlData);
        // No reply counts as not PTZ.
        if (responseData == null) {
            return false;
        }

        String response_Data = new String(responseData);
        client.disconnect();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(response_Data));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document ackDoc = db.parse(is);
            Element element = null;
            NodeList elements = ackDoc.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_RESPONSE);
            if (elements.getLength() > 0) {
                element = (Element) elements.item(0);
            }
            else
                return false;

            elements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONSE_DATA);

            // The flag is read only from a reply without a response-data block; a reply that has
            // one falls through to false.
            if (elements.getLength() <= 0) {
                NodeList nodeElements = element.getElementsByTagName(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION);
                for (int i = 0;i < nodeElements.getLength();i++) {
                    Element nodeElement = (Element) nodeElements.item(0);
                    if (SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement) != null) {
                        // The description must be a number; other text throws
                        // NumberFormatException, which escapes this method's catch blocks.
                        int result = Integer.parseInt(SvSMSSocketManagerCommon.getCharacterDataFromElement(nodeElement));
                        if (result == 1)
                            return true;
                        else
                            return false;
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up a channel by ID, ignoring case, and returns its slot in m_u_videoStreamsInfo, or -1
     * when not found.
     */
    public int getCamIndex(String camName) {
        if(m_u_videoStreamsInfo == null) //no channel list loaded
            return -1;

        // Bounded by m_i_numChannels rather than the array length, so after disableSite sets the
        // count to 0 nothing is found even though the array is kept.
        for(int i = 0; i < m_i_numChannels; i++) {
            if(m_u_videoStreamsInfo[i] != null && m_u_videoStreamsInfo[i].m_c_channelID.equalsIgnoreCase(camName))
                return i;
        }
        return -1;
    }

    /**
     * Returns 1 when the server's reported version equals the client's compare string, otherwise
     * -1; any exception, including one from a missing reply, is swallowed and also gives -1.
     */
    public int checkRunningVersionStatusWithServer() {
        int sRequestStatus = -1;

        try {
            String xmlData = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_GET_MOBILE_CLIENT_COMMUNICATION_VERSION +
                    "</svRequestID><svRequestData/></svRequest>";

            SvSMSSocketManagerClient client = new SvSMSSocketManagerClient();
            byte[] recvData = client.connectToServer(m_u_ipAddress,m_i_portNumber, xmlData);

            // A null reply makes the String constructor throw, which the outer catch turns into
            // -1.
            client.disconnect();
            String recvXmlData = new String(recvData);

            if (recvXmlData.length() > 0) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(recvXmlData));
                int eventType=parser.getEventType();

                while(eventType != XmlPullParser.END_DOCUMENT){
                    eventType = parser.getEventType();
                    // Walks the pull-parser events looking for the return code and description
                    // tags by name; end-tag events with the same name are also matched here.
                    if(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_RETURN_CODE.equals(parser.getName())){
                        // A return code of 1 lets parsing continue to the version text; any other
                        // code ends the check with -1.
                        if(Integer.parseInt(parser.nextText()) == 1) {
                        }
                        else {
                            return -1;
                        }
                    }else if(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION.equals(parser.getName())){
                        // The server's version string is stored even when it does not match.
                        m_s_serverVersion = parser.nextText();
                        if(m_s_serverVersion.compareToIgnoreCase(SvSMSSocketManagerCommon.SV_SMS_VERSION_COMPARE_STRING) == 0)
                            return 1;
                        else
                            return -1;
                    }
                    // An I/O error while advancing is printed and the loop goes on; other parser
                    // errors reach the outer catch.
                    try {
                        parser.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e) {
        }
        // Reached only when neither tag was found, leaving -1.
        return sRequestStatus;
    }

    /**
     * Sends four requests of the same shape, one per feature privilege ID, and sets the matching
     * access flag from each reply.
     */
    private void getPrivilegesInfo() {
        String connectRequestXmlStr = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_PRIVILEGE_STATUS_BY_PRRIVILEGE_ID + "</svRequestID>";
        connectRequestXmlStr += "<svRequestData>";
        connectRequestXmlStr += "<UserName>" + m_u_userName + "</UserName>";
        connectRequestXmlStr += "<svPrivilegeName>" + m_s_privilegeName + "</svPrivilegeName>";
        connectRequestXmlStr += "<svPrivilegeID>" + SvSMSSocketManagerCommon.SV_SMS_FN_TEXT_PLAYBACK_VIEW + "</svPrivilegeID>";
        connectRequestXmlStr += "</svRequestData>";
        connectRequestXmlStr += "</svRequest>";

        SvSMSSocketManagerClient client = new SvSMSSocketManagerClient();
        byte[] responseData = client.connectToServer(m_u_ipAddress, m_i_portNumber, connectRequestXmlStr);

        if(responseData != null) {
            String response_Data = new String(responseData);
            response_Data = response_Data.toLowerCase();
            // The reply is lowercased and tested for the exact text status-one tag, so whitespace
            // or other formatting inside the tag counts as no access.
            if(response_Data.contains("<svprivilegestatus>1</svprivilegestatus>")) {
                m_u_serverPrivileges.m_b_playbackAccess = true;
            }else {
                m_u_serverPrivileges.m_b_playbackAccess = false;
            }
        }

        connectRequestXmlStr = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_PRIVILEGE_STATUS_BY_PRRIVILEGE_ID + "</svRequestID>";
        connectRequestXmlStr += "<svRequestData>";
        connectRequestXmlStr += "<UserName>" + m_u_userName + "</UserName>";
        connectRequestXmlStr += "<svPrivilegeName>" + m_s_privilegeName + "</svPrivilegeName>";
        connectRequestXmlStr += "<svPrivilegeID>" + SvSMSSocketManagerCommon.SV_SMS_FN_TEXT_ALARM_SEARCH + "</svPrivilegeID>";
        connectRequestXmlStr += "</svRequestData>";
        connectRequestXmlStr += "</svRequest>";

        // The same client object sends all four requests; disconnect is called only once, after
        // the last one.
        responseData = client.connectToServer(m_u_ipAddress, m_i_portNumber, connectRequestXmlStr);

        if(responseData != null) {
            String response_Data = new String(responseData);
            response_Data = response_Data.toLowerCase();
            if(response_Data.contains("<svprivilegestatus>1</svprivilegestatus>")) {
                m_u_serverPrivileges.m_b_eventsListAccess = true;
            }else {
                m_u_serverPrivileges.m_b_eventsListAccess = false;
            }
        }

        connectRequestXmlStr = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_PRIVILEGE_STATUS_BY_PRRIVILEGE_ID + "</svRequestID>";
        connectRequestXmlStr += "<svRequestData>";
        connectRequestXmlStr += "<UserName>" + m_u_userName + "</UserName>";
        connectRequestXmlStr += "<svPrivilegeName>" + m_s_privilegeName + "</svPrivilegeName>";
        connectRequestXmlStr += "<svPrivilegeID>" + SvSMSSocketManagerCommon.SV_SMS_FN_TEXT_ALARM_VIEW + "</svPrivilegeID>";
        connectRequestXmlStr += "</svRequestData>";
        connectRequestXmlStr += "</svRequest>";

        responseData = client.connectToServer(m_u_ipAddress, m_i_portNumber, connectRequestXmlStr);

        if(responseData != null) {
            String response_Data = new String(responseData);
            response_Data = response_Data.toLowerCase();
            if(response_Data.contains("<svprivilegestatus>1</svprivilegestatus>")) {
                m_u_serverPrivileges.m_b_eventsNotifAccess = true;
            }else {
                m_u_serverPrivileges.m_b_eventsNotifAccess = false;
            }
        }

        connectRequestXmlStr = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_PRIVILEGE_STATUS_BY_PRRIVILEGE_ID + "</svRequestID>";
        connectRequestXmlStr += "<svRequestData>";
        connectRequestXmlStr += "<UserName>" + m_u_userName + "</UserName>";
        connectRequestXmlStr += "<svPrivilegeName>" + m_s_privilegeName + "</svPrivilegeName>";
        connectRequestXmlStr += "<svPrivilegeID>" + SvSMSSocketManagerCommon.SV_SMS_FN_TEXT_CAMERA_PTZ + "</svPrivilegeID>";
        connectRequestXmlStr += "</svRequestData>";
        connectRequestXmlStr += "</svRequest>";

        responseData = client.connectToServer(m_u_ipAddress, m_i_portNumber, connectRequestXmlStr);

        if(responseData != null) {
            String response_Data = new String(responseData);
            response_Data = response_Data.toLowerCase();
            if(response_Data.contains("<svprivilegestatus>1</svprivilegestatus>")) {
                m_u_serverPrivileges.m_b_PTZAccess = true;
            }else {
                m_u_serverPrivileges.m_b_PTZAccess = false;
            }
        }
        // Without a reply for a request, the matching flag keeps whatever value it had before.
        client.disconnect();
    }

    /**
     * Stores the reply bytes as the site name without parsing them, so the name is the server's
     * raw reply text.
     */
    private void getSiteName() {
        try {
            String request_Code = "<svRequest><svRequestID>"
                                    + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_SITE_DISPLAY_NAME_FROM_SERVER
                                    + "</svRequestID><svRequestData/></svRequest>";

            SvSMSSocketManagerClient client = new SvSMSSocketManagerClient();
            byte[] recvData = client.connectToServer(m_u_ipAddress, m_i_portNumber, request_Code);

            client.disconnect();
            // With no reply the String constructor throws and the catch leaves the earlier site
            // name, which may come from the login reply.
            m_s_siteName = new String(recvData);

        } catch (Exception e) {
        }
    }

    /**
     * Writes branding values into static fields of SvSMSSocketManagerCommon, so they are shared by
     * all sites and the last site to connect sets them.
     */
    private void getOEMInfo() {
        try {
            String request_Code = "<svRequest><svRequestID>"
                                    + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_GET_OEM_BRANDING_INFO
                                    + "</svRequestID><svRequestData/></svRequest>";

            SvSMSSocketManagerClient client = new SvSMSSocketManagerClient();
            byte[] recvData = client.connectToServer(m_u_ipAddress, m_i_portNumber, request_Code);

            // A null reply throws here and the catch skips all branding updates.
            String recvXmlData = new String(recvData);

            if (recvXmlData.toLowerCase().indexOf("</svresponse>") != -1) {
                recvXmlData = recvXmlData.substring(0, recvXmlData.toLowerCase().indexOf("</svresponse>") + 13);
            }

            client.disconnect();
            if(recvXmlData != null && recvXmlData.length() > 0) {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(recvXmlData));
                int eventType = parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT) {
                    eventType=parser.getEventType();
                    // Each branding tag may appear anywhere in the reply; a tag that is absent
                    // leaves its static field unchanged.
                    if(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_COMPANY_NAME.equals(parser.getName())){
                        SvSMSSocketManagerCommon.SV_SMS_COMPANY_NAME = parser.nextText();
                    }
                    if(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_WEBSITE.equals(parser.getName())){
                        SvSMSSocketManagerCommon.SV_SMS_COMPANY_WEBSITE = parser.nextText();
                    }
                    // The flag is inverted: a value of "true" in any letter case hides the
                    // powered-by text, and any other text shows it.
                    if(SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_DO_NOT_SHOW_POWERED_BY.equals(parser.getName())){
                        if(Boolean.parseBoolean(parser.nextText()) == true)
                            SvSMSSocketManagerCommon.SV_SMS_SHOW_POWERED_BY = false;
                        else
                            SvSMSSocketManagerCommon.SV_SMS_SHOW_POWERED_BY = true;
                    }
                    parser.next();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Restarts the event listener for this site, but only after a fully successful sign-in.
     */
    public void connectEventClient() {
        if(m_b_connectionSuccess) {
            // The client is created and initialized once with the application data and user name;
            // later calls reuse it.
            if(m_u_eventRecvClient == null) {
                m_u_eventRecvClient = new SvSMSEventsReceiveClient();
                m_u_eventRecvClient.initializeClient(m_u_application, m_u_userName);
            }
            // The listener is connected only if initialization succeeded; an existing connection
            // is closed first so it is never connected twice.
            if(m_u_eventRecvClient != null) {
                if(m_u_eventRecvClient.m_b_initialized) {
                    m_u_eventRecvClient.disconnect();
                    m_u_eventRecvClient.connectEventClient(m_u_ipAddress, m_i_portNumber, m_s_siteName);
                }
            }
        }
    }

    /**
     * Closes the listener but keeps the object, so the next connectEventClient reconnects it
     * without initializing it again.
     */
    public void disconnectEventClient() {
        if(m_u_eventRecvClient != null) {
            m_u_eventRecvClient.closeClient();
        }
    }

    /**
     * Marks the site as offline without clearing the channel array: getCamIndex finds nothing and
     * connectEventClient does nothing until the next successful sign-in.
     */
    public void disableSite() {
        m_i_numChannels = 0;
        m_b_connectionSuccess = false;
    }
    /**
     * Adds to the application's smartphone-privilege set every privilege name that either is the
     * smartphone-client privilege itself or has it as its base privilege.
     */
    private void loadAllPrivilegesDetails() {

        // The user name is concatenated into the request text as-is.
        String request_Code = "<svRequest><svRequestID>getPrivilegesList</svRequestID><svRequestData><UserName>"
            + m_u_userName + "</UserName></svRequestData></svRequest>";

        SvSMSSocketManagerClient client = new SvSMSSocketManagerClient();
        byte[] recvData = client.connectToServer(m_u_ipAddress,m_i_portNumber, request_Code);
        client.disconnect();
        // A missing reply adds nothing, so the later privilege test in manageServerConnection
        // fails with -3 unless the set already holds the name.
        if(recvData != null) {
            try {
                String recvXmlData = new String(recvData);
                // The whole reply is lowercased, which is why tag names are matched in lowercase
                // and why the names added to the set are lowercase.
                recvXmlData = recvXmlData.toLowerCase();
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(recvXmlData));
                int eventType = parser.getEventType();
                String pname="";
                boolean baseRightsOfSMSCli = false;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Remembers the latest privilege name so it can be added when the
                        // enclosing privilege element closes.
                        if (parser.getName().equals("privilegename")) {
                            try {
                                pname = parser.nextText();
                                // A privilege that is itself the smartphone-client privilege is
                                // added immediately.
                                if (pname.compareToIgnoreCase(SvSMSSocketManagerCommon.SV_SMS_SMARTPHONE_CLIENT_PREVILEGE) == 0) {
                                    m_u_application.m_u_smartPhonePrivileges.add(pname.toLowerCase());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else if (parser.getName().equals("baseprivilege")) {
                            try {
                                if (parser.nextText().compareToIgnoreCase(SvSMSSocketManagerCommon.SV_SMS_SMARTPHONE_CLIENT_PREVILEGE) == 0) {
                                    baseRightsOfSMSCli = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }	else if(eventType == XmlPullParser.END_TAG) {
                        // For example, a privilege named "ops" whose base privilege is the
                        // smartphone-client privilege adds "ops" here, and the flag is then
                        // cleared for the next privilege.
                        if( parser.getName().equals("privilege") &&
                                baseRightsOfSMSCli == true) {
                            m_u_application.m_u_smartPhonePrivileges.add(pname.toLowerCase());
                            baseRightsOfSMSCli = false;
                        }
                    }
                    // nextText leaves the parser on the matching end tag, so this next() moves
                    // past it to the following event.
                    eventType = parser.next();
                }
            } catch (Exception e) {
            }
        }
    }
}
