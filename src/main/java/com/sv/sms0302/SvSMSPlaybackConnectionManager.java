/*
 * Plays back recorded video from a server over TCP. Each control request (open, disconnect, pause,
 * step, reconfigure) is an XML string written through SvSMSSocketManagerCommon on a fresh socket
 * from a new thread, and its reply is judged by reading one length-prefixed packet. startPlayback
 * opens the archive session; on a successful reply the same thread calls startCapture, which opens
 * a long-lived video socket, registers it with the session ID and starts a receive thread that
 * loops over captureSingleFrame. Each frame arrives as a 12-byte timestamp packet followed by an
 * image packet, and both are handed to SvSMSPlaybackVideoWindow.newFrameRecvd with a formatted
 * timestamp. Speed, direction, step and pause commands reuse the session ID, camera ID and the
 * last frame timestamp kept in m_u_frameHeader, and m_b_cameraClosing is the shared flag that ends
 * the receive loop on purpose.
 */
package com.sv.sms0302;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SvSMSPlaybackConnectionManager {

    /**
     * Playback direction. startPlayback sends the constant's name as text, while reconfigure
     * requests send the number from getPlaybackTypeIntFromEnum: forward is 0 and reverse is 1.
     */
    enum eVMSPlayBackType{
        eVMSPlayBackTypeForward,
        eVMSPlayBackTypeReverse,
    }
    /**
     * Playback speeds, declared in the same order as the codes 1 to 8 returned by
     * getPlaybackSpeedIntFromEnum, so each code is the position plus one: 4X is third and sends 3,
     * not 4. startPlayback sends the constant's name instead.
     */
    enum eVMSPlayBackSpeed{
        eVMSPlayBackSpeed1X,
        eVMSPlayBackSpeed2X,
        eVMSPlayBackSpeed4X,
        eVMSPlayBackSpeed8X,
        eVMSPlayBackSpeed16X,
        eVMSPlayBackSpeed0p50X,
        eVMSPlayBackSpeed0p25X,
        eVMSPlayBackSpeedVideoExport1X,
    }

    /**
     * Server address used by every socket this class opens, control and video alike. It is set by
     * initialize, which must run before any command.
     */
    String                          m_u_ipAddress                           =   "";
    String                          m_u_userName                            =   "";
    int                             m_i_portNumber                          =   0;
    /**
     * Channel ID sent in the CHID element of every request except the pause request, which sends
     * that element empty.
     */
    String                          m_u_cameraID                            =   "";
    /**
     * Shared stop signal. disconnectVideoSocket sets it, while startCapture and pausePlayback
     * clear it. The receive loop and captureSingleFrame check it between reads so they can end on
     * purpose.
     */
    boolean                         m_b_cameraClosing                       =   false;
    Calendar                        m_u_startTime;
    Calendar                        m_u_playbackEndTime;
    Calendar                        m_u_currentTime;
    boolean                         m_b_optimized;
    boolean                         m_b_eventVideoPlayback                  =   false;
    int                             m_i_playbackDuration                    =   -1;
    /**
     * Speed and direction sent with startPlayback and with reconfigure requests. The fwd and
     * rewind methods change both before each reconfigure.
     */
    eVMSPlayBackSpeed               m_e_playbackSpeed;
    eVMSPlayBackType                m_e_playbackType;
    boolean                         m_b_exporting;
    SvSMSPlaybackVideoWindow        m_u_playbkVideoWindow                   =   null;
    /**
     * Receive buffer reused across frames and passed by reference to newFrameRecvd.
     * m_l_videoFrameLen holds its capacity, which only grows, and disconnectVideoSocket drops
     * both.
     */
    byte[]                          m_u_videoFrame                          =   null;
    long                            m_l_videoFrameLen                       =   0;
    int                             m_i_recvBuffSize                        =   10240;
    /**
     * Timestamp of the latest frame. thStreamRecv creates it, and captureSingleFrame and
     * frame-step replies overwrite it. sendModifyPlaybackParaCommand builds its start time from
     * it.
     */
    svPlaybackFrameHeader           m_u_frameHeader                         =   null;
    /**
     * Long-lived video socket opened by startCapture. The receive thread wraps its stream in
     * m_u_inputStreamVideo. Closing the socket makes a blocked read there throw, which ends
     * captureSingleFrame with -1.
     */
    Socket                          m_u_videoFramesSocket                   =   null;
    DataInputStream                 m_u_inputStreamVideo;
    /**
     * Session key made by startPlayback from the current time. Every later request carries it in
     * svRequestParam, linking the control requests and the video channel to one session.
     */
    String                          m_s_sessionID                           =   "";
    /**
     * Set to 1 by threadPausePlayback. While it is 1, each frame delivered by captureSingleFrame
     * raises m_b_lastPauseFrameRecvd.
     */
    int                             m_i_playStatus                          =   0;
    /**
     * Volatile because threadPausePlayback polls it on one thread while the receive thread sets it
     * on another. Without volatile, the polling thread could keep seeing a stale false.
     */
    volatile boolean                m_b_lastPauseFrameRecvd                 =   false;
    /**
     * Set at the top of each pass of thStreamRecv's loop. It is cleared when that loop returns
     * early or throws.
     */
    boolean                         m_b_threadRunning                       =   false;




    public SvSMSPlaybackConnectionManager(){
    }

    /**
     * Stores the server endpoint and the window that will receive frames. It resets direction and
     * speed to forward 1X, exporting to off and optimizing to on, and does not connect.
     */
    public void initialize(String p_s_ipAddress, int p_i_port, SvSMSPlaybackVideoWindow p_u_playbkVideoWindow){
        try{
            m_u_playbkVideoWindow       =   p_u_playbkVideoWindow;
            m_u_ipAddress               =   p_s_ipAddress;
            m_i_portNumber              =   p_i_port;
            m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeForward;
            m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed1X;
            m_b_exporting               =   false;
            m_b_optimized               =   true;
        }catch (Exception E){
            E.printStackTrace();
        }
    }

    /**
     * Opens an archive session for a camera from a start time. The request is built on the
     * caller's thread, but the connect, send and reply check run on a new thread, so the returned
     * 1 only means that thread was started. On a refused reply the control socket is closed and
     * startCapture is not called.
     */
    public int startPlayback(String p_s_cameraID, Calendar p_u_startTime){
        try{
            // In SimpleDateFormat, hh is the 1 to 12 hour. The 14-digit session ID is therefore
            // day, month, year, 12-hour hour, minute and second of the current time.
            SimpleDateFormat u_sessionIDFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
            m_s_sessionID   =   u_sessionIDFormat.format(new Date());
            m_u_cameraID        =   p_s_cameraID;
            m_u_startTime       =   p_u_startTime;
            m_u_currentTime     =   Calendar.getInstance();

            // SPT is the start time as yyyyMMddHHmmss. Calendar.MONTH counts from 0, hence the +1,
            // so a month index of 2 becomes "03". HOUR_OF_DAY keeps the 24-hour clock.
            String requestParam    =   String.format(Locale.US, "%d" , p_u_startTime.get(Calendar.YEAR));
            requestParam    +=   String.format(Locale.US, "%02d" , p_u_startTime.get(Calendar.MONTH) + 1);
            requestParam    +=   String.format(Locale.US, "%02d" , p_u_startTime.get(Calendar.DAY_OF_MONTH));
            requestParam    +=   String.format(Locale.US, "%02d" , p_u_startTime.get(Calendar.HOUR_OF_DAY));
            requestParam    +=   String.format(Locale.US, "%02d" , p_u_startTime.get(Calendar.MINUTE));
            requestParam    +=   String.format(Locale.US, "%02d" , p_u_startTime.get(Calendar.SECOND));

            // SLT is the device's current time at the moment of the request, in the same 14-digit
            // form.
            String requestParam1    =   String.format(Locale.US, "%d" , m_u_currentTime.get(Calendar.YEAR));
            requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.MONTH) + 1);
            requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.DAY_OF_MONTH));
            requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.HOUR_OF_DAY));
            requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.MINUTE));
            requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.SECOND));

String requestHeader = "";
            requestHeader                   +=   "<svRequest>";
            requestHeader                   +=       "<svRequestID>openarchiveChannelMediumResolutionVideoMJPEG</svRequestID>";
            requestHeader                   +=       "<svRequestParam>" + m_s_sessionID + "</svRequestParam>";
            requestHeader                   +=       "<svRequestParam_CHID>" + m_u_cameraID + "</svRequestParam_CHID>";
            requestHeader                   +=       "<svRequestParam_SPT>" + requestParam + "</svRequestParam_SPT>";
            requestHeader                   +=       "<svRequestParam_SLT>" + requestParam1 + "</svRequestParam_SLT>";
            // Enums concatenate by name here, giving text such as eVMSPlayBackTypeForward rather
            // than the numeric codes used by reconfigure.
            requestHeader                   +=       "<svRequestParam_SLTType>" + m_e_playbackType + "</svRequestParam_SLTType>";
            requestHeader                   +=       "<svRequestParam_SLSpeed>" + m_e_playbackSpeed + "</svRequestParam_SLSpeed>";
            requestHeader                   +=       "<svRequestParam_Exporting>" + m_b_exporting + "</svRequestParam_Exporting>";
            requestHeader                   +=       "<svRequestParam_SLOptimize>" + m_b_optimized + "</svRequestParam_SLOptimize>";
            requestHeader                   +=       "<svRequestData/>";
            requestHeader                   +=   "</svRequest>";
            String socketReq    =   requestHeader;

            // The network work runs off the caller's thread. startCapture is called from this
            // thread only after getResponse reports success, so a refused session never opens the
            // video channel.
            new Thread(){
                @Override
                public void run() {

                    Socket u_controlSocket;

                    try {
                        InetSocketAddress  socketAddres      =   new InetSocketAddress(m_u_ipAddress, m_i_portNumber);
                        u_controlSocket                     =   new Socket();
                        // This connect has no timeout. Any exception is only logged, and playback
                        // then simply does not start.
                        u_controlSocket.connect(socketAddres);
                        if (true == u_controlSocket.isConnected()) {

                            OutputStream u_ostreamToServer 	=   u_controlSocket.getOutputStream();
                            SvSMSSocketManagerCommon.writeRequest(u_ostreamToServer, socketReq);
                            if(getResponse(u_controlSocket) < 0){
                                u_controlSocket.close();
                                return;
                            }
                            // The control socket is closed before startCapture opens the separate
                            // video socket.
                            u_controlSocket.close();
                            startCapture();
                        }
                    }catch (Exception e) {
                        Log.v("Exception", e.toString());
                    }
                }
            }.

                    start();

        }catch (Exception E){
            E.printStackTrace();
        }
        return 1;
    }

    /**
     * Replaces any current video channel with a new one for the stored session and camera, then
     * starts the receive thread. Returns -1 if the connect, the send or the reply fails, and 1
     * otherwise, including when the socket reports not connected and no thread is started.
     */
    public int startCapture(){
        try {
            // Tearing down first sets m_b_cameraClosing, which makes an older receive loop quit.
            // The flag is cleared only afterwards, so the new loop does not exit on its first
            // check.
            disconnectVideoSocket();
            m_b_cameraClosing               =   false;
            InetSocketAddress socketAddres  =   new InetSocketAddress(m_u_ipAddress, m_i_portNumber);
            m_u_videoFramesSocket           =   new Socket();
            // Waits at most 10000 ms to connect, unlike the control sockets, which connect with no
            // timeout.
            m_u_videoFramesSocket.connect(socketAddres,10000);
            String requestHeader            =   "";

            requestHeader                   +=   "<svRequest>";
            requestHeader                   +=        "<svRequestID>connectarchivechannel</svRequestID>";
            requestHeader                   +=        "<svRequestParam>" + m_s_sessionID + "</svRequestParam>";
            requestHeader                   +=        "<svRequestParam_CHID>" + m_u_cameraID + "</svRequestParam_CHID>";
            requestHeader                   +=        "<svRequestData/>";
            requestHeader                   +=   "</svRequest>";
            String socketReq				=	requestHeader;

            if (true == m_u_videoFramesSocket.isConnected()) {
                OutputStream u_ostreamToServer 		=	m_u_videoFramesSocket.getOutputStream();
                if (u_ostreamToServer != null) {
                    SvSMSSocketManagerCommon.writeRequest(u_ostreamToServer, socketReq);
                    // The reply comes on the same socket that will carry frames, so it must be
                    // consumed here before thStreamRecv starts parsing packets from that stream.
                    if (getResponse(m_u_videoFramesSocket) < 0) {
                        m_u_videoFramesSocket.close();
                        return -1;
                    }
                    // Frames are read on their own thread, so startCapture returns right after
                    // registering the channel.
                    new Thread() {
                        @Override
                        public void run() {
                            thStreamRecv();
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            Log.v("SMSClient", "connectToCamera--" +  e.getMessage() );
            e.printStackTrace();
            return -1;
        }

        return 1;
    }
    /**
     * Stops the video channel. The flag tells running loops to quit, and closing the socket breaks
     * any blocked read. The one-second sleep gives the receive thread a chance to see the flag
     * before the frame buffer is released. Errors are only logged.
     */
    public void disconnectVideoSocket(){
        try {

            m_b_cameraClosing	=	true;

            // Only a connected socket is closed. The stream field is cleared along with it, so a
            // later startCapture starts from nothing.
            if(m_u_videoFramesSocket != null && true == m_u_videoFramesSocket.isConnected()){
                m_u_videoFramesSocket.close();
                m_u_videoFramesSocket	    =	null;

                m_u_inputStreamVideo.close();
                m_u_inputStreamVideo		=	null;
            }

            Thread.sleep(1000);
            if(m_u_videoFrame != null){
                m_u_videoFrame			=	null;
                m_l_videoFrameLen		=	0;
            }
        } catch (Exception e) {
            Log.v("SMSClient", "disconnectVideoSocket--" +  e.getMessage() );
            e.printStackTrace();
        }
    }
    /**
     * Sends disconnectarchivechannel for the current session on a new thread and ignores the
     * reply; it does not close the video socket itself. It also clears the event-playback flag and
     * sets the duration back to -1. Returns 1 once the thread is started, or -1 if building the
     * request throws.
     */
    public  int stopCapture(){

        try {
            m_b_eventVideoPlayback	=	false;
            m_i_playbackDuration         =   -1;

            String requestHeader    =   "";
            requestHeader                   +=   "<svRequest>";
            requestHeader                   +=   "<svRequestID>disconnectarchivechannel</svRequestID>";
            requestHeader                   +=   "<svRequestParam>" + m_s_sessionID + "</svRequestParam>";
            requestHeader                   +=   "<svRequestParam_CHID>" + m_u_cameraID + "</svRequestParam_CHID>";
            requestHeader                   +=   "<svRequestData/>";
            requestHeader                   +=   "</svRequest>";

            String socketReq	=	requestHeader;

            new Thread() {
                @Override
                public void run() {
                    try {
                        Socket u_controlSocket;
                        InetSocketAddress socketAddres  = new InetSocketAddress(m_u_ipAddress, m_i_portNumber);
                        u_controlSocket = new Socket();
                        u_controlSocket.connect(socketAddres);

                        if (true == u_controlSocket.isConnected()) {
                            OutputStream u_ostreamToServer = u_controlSocket.getOutputStream();
                            if (u_ostreamToServer != null) {
                                SvSMSSocketManagerCommon.writeRequest(u_ostreamToServer, socketReq);
                                getResponse(u_controlSocket);
                                u_controlSocket.close();
                            }
                        }
                    } catch (Exception e) {
                        Log.v("SMSClient", "" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.v("SMSClient", "connectToCamera--" +  e.getMessage() );
            e.printStackTrace();
            return -1;
        }
        return 1;
    }




    /**
     * Body of the receive thread. It wraps the video socket's stream once, then calls
     * captureSingleFrame until the closing flag is set, the socket drops or a frame read fails.
     */
    public void	thStreamRecv(){

        try {
            // disconnectVideoSocket may already have cleared the socket before this thread ran.
            if(m_u_videoFramesSocket	==	null)
            {
                return;
            }
            m_u_frameHeader	=	new svPlaybackFrameHeader();
            // Kept in a field so captureSingleFrame reads from it and disconnectVideoSocket can
            // close it.
            m_u_inputStreamVideo =   new DataInputStream(m_u_videoFramesSocket.getInputStream());
            while(false == m_b_cameraClosing)
            {
                m_b_threadRunning	=	true;
                if(m_u_videoFramesSocket ==	null || true == m_u_videoFramesSocket.isClosed() || false ==	m_u_videoFramesSocket.isConnected())
                {
                    m_b_threadRunning	=	false;
                    return;
                }
                int i_frameResult = captureSingleFrame();
                // Checked before the frame result because a deliberate disconnect also makes the
                // read fail. In this order, the server still gets a disconnect request in that
                // case.
                if(m_b_cameraClosing)
                {
                    stopCapture();
                    m_b_threadRunning	=	false;
                    return;
                }
                // the stream has ended or broken
                if(i_frameResult < 0)
                {
                    m_b_threadRunning	=	false;
                    return;
                }
            }
        } catch (Exception e) {
            Log.v("svSMSClientPlayback", "captureVideoFrames--" +  e.getMessage());
            e.printStackTrace();
            m_b_threadRunning	=	false;
        }
    }



    /**
     * Reads one reply packet. SvSMSSocketManagerCommon.parsePktHeader turns the fixed-length
     * header into a payload length, and then that many payload bytes are read. Returns 1 if the
     * lowercased payload contains "success". Returns -1 for a null socket, a length of zero or
     * less, any other reply, or any exception, which is caught and logged rather than thrown.
     */
    public int getResponse(Socket p_u_socket) throws IOException {
        if(p_u_socket	==	null)
        {
            return -1;
        }

        try
        {
            DataInputStream		u_istreamFromServer;

            u_istreamFromServer =   new DataInputStream(p_u_socket.getInputStream());
            byte[]      u_pktHeader =   new byte[SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];
            for (int i = 0; i < SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH; ++i)
                u_pktHeader[i]          =   0;

            // readFully blocks until the whole header has arrived, and throws if the stream ends
            // first.
            u_istreamFromServer.readFully(u_pktHeader, 0, SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH);
            long  pktLength	=   SvSMSSocketManagerCommon.parsePktHeader(u_pktHeader);
            if(pktLength	<=	0)
                return -1;
            String response	                =	"";
            long    u_i_alreadyReadBytes    =   0;
            // The buffer holds the payload plus 128 spare bytes. The loop below reads until
            // pktLength bytes are in, each read asking only for the bytes still missing.
            byte[] socketData               =   new byte[(int)(pktLength + 128)];
            int recvdLength                 =   u_istreamFromServer.read(socketData, 0, (int) pktLength);
            while (recvdLength >= 0) {
                u_i_alreadyReadBytes = recvdLength;
                if (u_i_alreadyReadBytes >= pktLength)
                    break;
                recvdLength += u_istreamFromServer.read(socketData, recvdLength, (int) (pktLength - u_i_alreadyReadBytes));
            }
            // The last payload byte is set to 0 before decoding. The string is built from the
            // whole buffer, trailing zeros included, which does not change the contains check.
            socketData[(int) pktLength - 1] = 0;
            response = new String(socketData);

            if(response.toLowerCase().contains("success"))
            {
                return 1;
            }

            return -1;
        }
        catch(Exception e)
        {
            Log.v("svSMSClientPlayback", "getResponse " +  e.getMessage());
            return -1;
        }
    }


    /**
     * Reads one timestamped frame, a 12-byte header packet followed by a data packet, and delivers
     * it to the video window. The counter i reaches 2 only after both arrive; a data packet that
     * comes before any header is read into the buffer but neither delivered nor counted. Returns 1
     * after delivery, and -1 when closing, when disconnected, on a length of zero or less, or on
     * any read error.
     */
    int                     captureSingleFrame(){

        int            recvLen   =   0;
        try {
            byte[]      u_pktHeader =   new byte[SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];
            long            pktLength;
            int i = 0;
            boolean         bHeaderRead =   false;
            while(i < 2)
            {
                // Checked on every pass, so a disconnect requested between the two packets ends
                // the call early.
                if(m_b_cameraClosing)
                    return -1;
                if(m_u_videoFramesSocket ==	null || true == m_u_videoFramesSocket.isClosed() || false ==	m_u_videoFramesSocket.isConnected())
                    return -1;

                for (int j = 0; j < SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH; ++j)
                    u_pktHeader[j]		=	0;

                m_u_inputStreamVideo.readFully(u_pktHeader, 0,SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH);
                pktLength	=	SvSMSSocketManagerCommon.parsePktHeader(u_pktHeader);

                long 	u_i_alreadyReadBytes;
                if(pktLength	<=	0)
                    return -1;

                // A 12-byte packet carries the timestamp header of the next frame
                if(pktLength	==	12 && i == 0)
                {
                    // Layout: bytes 0-1 hold the year as hundreds and remainder, bytes 2 to 6 hold
                    // month, day, hour, minute and second, and bytes 7-8 hold the millisecond the
                    // same way as the year. Byte 9 is the encoding format, and bytes 10 and 11 are
                    // flags. Java bytes are signed, so each byte is read as -128 to 127.
                    byte[] u_videoFrameHeader   =   new byte[12];
                    m_u_inputStreamVideo.readFully(u_videoFrameHeader, 0, 12);
                    // Example: year bytes 12 and 34 give 12 * 100 + 34 = 1234, and millisecond
                    // bytes 5 and 7 give 507.
                    m_u_frameHeader.m_l_tsYear          =   u_videoFrameHeader[0] * 100 + u_videoFrameHeader[1];
                    m_u_frameHeader.m_l_tsMonth         =   u_videoFrameHeader[2];
                    m_u_frameHeader.m_l_tsDay           =   u_videoFrameHeader[3];
                    m_u_frameHeader.m_l_tsHour          =   u_videoFrameHeader[4];
                    m_u_frameHeader.m_l_tsMinute        =   u_videoFrameHeader[5];
                    m_u_frameHeader.m_l_tsSecond        =   u_videoFrameHeader[6];
                    m_u_frameHeader.m_l_tsMillisecond   =   u_videoFrameHeader[7] * 100 + u_videoFrameHeader[8];

                    m_u_frameHeader.m_l_tsDayOfWeek     =   0;
                    m_u_frameHeader.m_i_vsEncodingFormat=   u_videoFrameHeader[9];
                    m_u_frameHeader.m_b_embedData       =   (0 != u_videoFrameHeader[10]);
                    m_u_frameHeader.m_b_yFlip           =   (0 != u_videoFrameHeader[11]);

                    bHeaderRead     =   true;
                    ++i;
                    continue;
                }

                if(m_b_cameraClosing)
                    return -1;
                    // The buffer grows to pktLength + 2048 only when that exceeds its capacity.
                    // After a 50000-byte frame it holds 52048. A 49000-byte frame needs 51048 and
                    // reuses it, while a 51000-byte frame needs 53048 and gets a new array.
                    if(m_u_videoFrame ==	null || m_l_videoFrameLen    <    pktLength + 2048)
                    {
                        m_u_videoFrame 			=	new byte[(int)(pktLength + 2048)];
                        m_l_videoFrameLen		=	pktLength + 2048;
                    }
                    // A single read may return fewer bytes than asked for, so the loop keeps
                    // reading at the next offset until pktLength bytes are in. It stops early at
                    // end of stream or when closing.
                    recvLen	=	m_u_inputStreamVideo.read(m_u_videoFrame, 0, (int)pktLength);
                    u_i_alreadyReadBytes = recvLen;
                    while( u_i_alreadyReadBytes < pktLength)
                    {
                        if(recvLen	<	0 || m_b_cameraClosing)
                            break;

                        recvLen 				+=	 m_u_inputStreamVideo.read(m_u_videoFrame, recvLen, (int)(pktLength - u_i_alreadyReadBytes));
                        u_i_alreadyReadBytes = recvLen;
                    }
                    // A frame is handed on only when it arrived in full after a header. Otherwise
                    // i stays where it is and the loop reads another packet.
                    if(m_u_videoFrame != null && u_i_alreadyReadBytes >= pktLength && bHeaderRead	==	true)
                    {
                        // The format is yyyy-MM-dd::HH:mm:ss:SSS. For example, year 1234, month 5,
                        // day 6, time 7:08:09 and 10 ms give "1234-05-06::07:08:09:010".
                        String timeStamp	=	"";

                        timeStamp	        +=	String.format(Locale.US, "%d",m_u_frameHeader.m_l_tsYear);
                        timeStamp	        +=	"-" + String.format(Locale.US, "%02d",m_u_frameHeader.m_l_tsMonth);
                        timeStamp	        +=	"-" + String.format(Locale.US, "%02d",m_u_frameHeader.m_l_tsDay);
                        timeStamp	        +=	"::" + String.format(Locale.US, "%02d",m_u_frameHeader.m_l_tsHour);
                        timeStamp	        +=	":" + String.format(Locale.US, "%02d",m_u_frameHeader.m_l_tsMinute);
                        timeStamp	        +=	":" + String.format(Locale.US, "%02d",m_u_frameHeader.m_l_tsSecond);
                        timeStamp	        +=	":" + String.format(Locale.US, "%03d",m_u_frameHeader.m_l_tsMillisecond);

                        // The fourth argument is true only for encoding format 1, and yFlip comes
                        // from header byte 11. Only the first pktLength bytes of the shared buffer
                        // belong to this frame.
                        if(m_u_frameHeader.m_i_vsEncodingFormat	== 1)
                        {
                            m_u_playbkVideoWindow.newFrameRecvd(m_u_videoFrame, (int)pktLength, timeStamp, true, m_u_frameHeader.m_b_yFlip);
                        }
                        else
                        {
                            m_u_playbkVideoWindow.newFrameRecvd(m_u_videoFrame, (int)pktLength, timeStamp, false, m_u_frameHeader.m_b_yFlip);
                        }

                        // This releases the wait in threadPausePlayback: it is the first frame
                        // delivered after a pause request.
                        if(m_i_playStatus	==	1)
                        {
                            m_b_lastPauseFrameRecvd	=	true;;
                        }
                        ++i;
                    }
            }

        }catch (Exception E){
            Log.v("SMSClient", "captureSingleFrame " + E.getMessage());
            return -1;
        }
        return 1;
    }
    /**
     * Numeric speed code for reconfigure requests. 1X and the default branch give 1, and each
     * later constant gives one more, up to 8 for the export speed.
     */
    int getPlaybackSpeedIntFromEnum(eVMSPlayBackSpeed p_e_speed){
        switch (p_e_speed){

            case eVMSPlayBackSpeed1X:
                return 1;
            case eVMSPlayBackSpeed2X:
                return 2;
            case eVMSPlayBackSpeed4X:
                return 3;
            case eVMSPlayBackSpeed8X:
                return 4;
            case eVMSPlayBackSpeed16X:
                return 5;
            case eVMSPlayBackSpeed0p50X:
                return 6;
            case eVMSPlayBackSpeed0p25X:
                return 7;
            case eVMSPlayBackSpeedVideoExport1X:
                return 8;
            default:
                return 1;
        }

    }
    /**
     * Numeric direction for reconfigure requests. Forward and the default branch give 0, and
     * reverse gives 1.
     */
    int getPlaybackTypeIntFromEnum(eVMSPlayBackType p_e_type){
        switch (p_e_type){
            case eVMSPlayBackTypeForward:
                return 0;
            case eVMSPlayBackTypeReverse:
                return 1;
            default:
                return 0;
        }
    }
    /**
     * Runs the pause on its own thread because threadPausePlayback waits for a frame, and returns
     * at once. That thread clears m_b_cameraClosing before waiting.
     */
    void pausePlayback ()
    {
        try
        {
            new Thread(){
                public void run ()
                {
                    m_b_cameraClosing                       =   false;
                    threadPausePlayback();
                }
            }.start();
        }
        catch(Exception e)
        {
            Log.v("smsclient",e.toString());
        }
        return;
    }
    /**
     * Marks the play status as paused and polls every 50 ms until the receive thread delivers a
     * frame; it keeps waiting for as long as none arrives. It then sends pauseArchiveStream with
     * the session ID, an empty channel ID and the current time as SLT. The reply is read and
     * ignored, and every exception is swallowed.
     */
    void            threadPausePlayback ()
    {
        try
        {
            m_i_playStatus              =   1;
            // Cleared after the status is set, so only a frame delivered after this point counts.
            m_b_lastPauseFrameRecvd     =   false;
            while(m_b_lastPauseFrameRecvd	==	false)
            {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            InetSocketAddress socketAddres  =   new InetSocketAddress(m_u_ipAddress, m_i_portNumber);
            Socket u_controlSocket          =   new Socket();

            u_controlSocket.connect(socketAddres);
            Calendar calendar   =   Calendar.getInstance();

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);


            // The current time as 14-digit yyyyMMddHHmmss, the same form as SLT in startPlayback.
            String requestParam1    =   String.format(Locale.US, "%d" , year);
            requestParam1    +=   String.format(Locale.US, "%02d" , month);
            requestParam1    +=   String.format(Locale.US, "%02d" , day);
            requestParam1    +=   String.format(Locale.US, "%02d" , hour);
            requestParam1    +=   String.format(Locale.US, "%02d" , minute);
            requestParam1    +=   String.format(Locale.US, "%02d" , second);

            if (true == u_controlSocket.isConnected()) {

                OutputStream u_ostreamToServer 	=   u_controlSocket.getOutputStream();

                String	socketData =	"";

                socketData	+=	"<svRequest>";
                socketData	+=	 	"<svRequestID>pauseArchiveStream</svRequestID>";
                socketData	+=	 	"<svRequestParam>" + m_s_sessionID + "</svRequestParam>";
                socketData	+=	 	"<svRequestParam_CHID></svRequestParam_CHID>";
                socketData	+=	 	"<svRequestParam_SLT>" + requestParam1 + "</svRequestParam_SLT>";
                socketData	+=	 	"<svRequestData/>";
                socketData	+=	"</svRequest>";

                SvSMSSocketManagerCommon.writeRequest(u_ostreamToServer, socketData);

                getResponse(u_controlSocket);
            }
            u_controlSocket.close();

        }catch (Exception e){

        }
    }

    void resumePlayback(){

    }

    /**
     * Each fwd and rewind method sets direction and speed, then sends them through
     * sendModifyPlaybackParaCommand. For example, rewind4x sends streamType 1 and streamSpeed 3.
     */
    void fwd1x ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeForward;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed1X;
        sendModifyPlaybackParaCommand();
        return;
    }
    void fwd4x ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeForward;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed4X;
        sendModifyPlaybackParaCommand();
        return;
    }
    void fwd16x ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeForward;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed16X;
        sendModifyPlaybackParaCommand();
        return;
    }
    void fwdHalf ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeForward;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed0p50X;
        sendModifyPlaybackParaCommand();
        return;
    }
    void fwdQuarter ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeForward;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed0p25X;
        sendModifyPlaybackParaCommand();
        return;
    }
    void rewind1x ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeReverse;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed1X;
        sendModifyPlaybackParaCommand();
        return;
    }
    void rewind4x ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeReverse;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed4X;
        sendModifyPlaybackParaCommand();
        return;
    }
    void rewind16x ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeReverse;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed16X;
        sendModifyPlaybackParaCommand();
        return;
    }
    void rewindHalf ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeReverse;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed0p50X;
        sendModifyPlaybackParaCommand();
        return;
    }
    void rewindQuarter ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeReverse;
        m_e_playbackSpeed           =   eVMSPlayBackSpeed.eVMSPlayBackSpeed0p25X;
        sendModifyPlaybackParaCommand();
        return;
    }
    /**
     * Steps one frame with PlaybackType 1. Unlike playPreviousFrame, it leaves m_e_playbackType
     * unchanged.
     */
    void playNextFrame ()
    {
        int PlaybackType            =   1;
        sendFrameByFrameCommand(PlaybackType);
        return;
    }
    /**
     * Steps back with PlaybackType 2 and also sets the direction to reverse, so a later
     * reconfigure or startPlayback keeps that direction.
     */
    void playPreviousFrame ()
    {
        m_e_playbackType            =   eVMSPlayBackType.eVMSPlayBackTypeReverse;
        int PlaybackType            =   2;
        sendFrameByFrameCommand(PlaybackType);
        return;
    }
    /**
     * Sends getNextFrame with the given step type on a new thread, then reads the stepped-to
     * frame's timestamp into m_u_frameHeader so a later speed change starts from there. Returns 1
     * as soon as the thread starts. m_u_frameHeader must already exist, which requires a receive
     * thread to have run; otherwise the write throws and is only logged.
     */
    int      sendFrameByFrameCommand(int        p_i_playbackType)
    {
        String requestData    =   "";
        requestData                   +=   "<svRequest>";
        requestData                   +=   "<svRequestID>getNextFrame</svRequestID>";
        requestData                   +=   "<svRequestParam>" + m_s_sessionID + "</svRequestParam>";
        requestData                   +=   "<svRequestParam_CHID>" + m_u_cameraID + "</svRequestParam_CHID>";
        requestData                   +=   "<svRequestParam_PlaybackType>" + p_i_playbackType + "</svRequestParam_PlaybackType>";
        requestData                   +=   "<svRequestData/>";
        requestData                   +=   "</svRequest>";

        String socketReq	=	requestData;

        new Thread() {
            @Override
            public void run() {

                Socket u_controlSocket;

                try {
                    InetSocketAddress socketAddres      =   new InetSocketAddress(m_u_ipAddress, m_i_portNumber);
                    u_controlSocket                     =   new Socket();
                    u_controlSocket.connect(socketAddres);
                    if (true == u_controlSocket.isConnected()) {

                        OutputStream u_ostreamToServer 	=   u_controlSocket.getOutputStream();
                        SvSMSSocketManagerCommon.writeRequest(u_ostreamToServer, socketReq);
                        DataInputStream		u_istreamFromServer;

                        u_istreamFromServer =   new DataInputStream(u_controlSocket.getInputStream());
                        byte[]      u_recvPktHeader =   new byte[SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];
                        for (int i = 0; i < SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH; ++i)
                            u_recvPktHeader[i]          =   0;
                        u_istreamFromServer .readFully(u_recvPktHeader, 0, SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH);
                        long  pktLength	=   SvSMSSocketManagerCommon.parsePktHeader(u_recvPktHeader);
                        if(pktLength	<=	0)
                        {
                            u_controlSocket.close();
                            return;
                        }

                        String response	                =	"";
                        long    u_i_alreadyReadBytes    =   0;
                        byte[] socketData               =   new byte[(int)(pktLength + 128)];
                        // Same read-until-complete loop as getResponse. The reply is then
                        // lowercased so the tag search ignores case.
                        int recvdLength                 =   u_istreamFromServer.read(socketData, 0, (int) pktLength);
                        while (recvdLength >= 0) {
                            u_i_alreadyReadBytes = recvdLength;
                            if (u_i_alreadyReadBytes >= pktLength)
                                break;
                            recvdLength += u_istreamFromServer.read(socketData, recvdLength, (int) (pktLength - u_i_alreadyReadBytes));
                        }
                        response    =   new String(socketData);
                        response     =   response.toLowerCase();

                        // A reply without a description element leaves the stored timestamp
                        // unchanged.
                        if(false == response.contains("<svdescription>"))
                        {
                            u_controlSocket.close();
                            return;
                        }

                        int		u_iStartPos	=	response.indexOf("<svdescription>");
                        int		u_iEndPos	=	response.indexOf("</svdescription>");

                        // 15 is the length of "<svdescription>", so the substring starts right
                        // after the opening tag.
                        response	=	response.substring(u_iStartPos + 15,u_iEndPos);
                        byte[] tempBuffer           =   response.getBytes();;
                        char[]  tempChar            =   new char[4];
                        // The description holds 16 digits: a 4-digit year, then month, day, hour,
                        // minute, second and millisecond with 2 digits each. For example,
                        // "1234050607080912" gives 1234, 5, 6, 7, 8, 9 and 12.
                        tempChar[0] =   (char)tempBuffer[0];
                        tempChar[1] =   (char)tempBuffer[1];
                        tempChar[2] =   (char)tempBuffer[2];
                        tempChar[3] =   (char)tempBuffer[3];
                        String      tempstring      =   new String(tempChar);
                        m_u_frameHeader.m_l_tsYear  =   Integer.parseInt(tempstring);
                        char[]  tempChar2           =   new char[2];
                        tempChar2[0]                =   (char)tempBuffer[4];
                        tempChar2[1]                =   (char)tempBuffer[5];
                        m_u_frameHeader.m_l_tsMonth    =   Integer.parseInt(new String(tempChar2));
                        tempChar2[0]                     =   (char)tempBuffer[6];
                        tempChar2[1]                     =   (char)tempBuffer[7];
                        m_u_frameHeader.m_l_tsDay     =   Integer.parseInt(new String(tempChar2));
                        tempChar2[0]                      =   (char)tempBuffer[8];
                        tempChar2[1]                      =   (char)tempBuffer[9];
                        m_u_frameHeader.m_l_tsHour   =   Integer.parseInt(new String(tempChar2));
                        tempChar2[0]                         =   (char)tempBuffer[10];
                        tempChar2[1]                         =   (char)tempBuffer[11];
                        m_u_frameHeader.m_l_tsMinute  =   Integer.parseInt(new String(tempChar2));
                        tempChar2[0]                         =   (char)tempBuffer[12];
                        tempChar2[1]                         =   (char)tempBuffer[13];
                        m_u_frameHeader.m_l_tsSecond =   Integer.parseInt(new String(tempChar2));
                        tempChar2[0]                             =   (char)tempBuffer[14];
                        tempChar2[1]                             =   (char)tempBuffer[15];
                        m_u_frameHeader.m_l_tsMillisecond  =   Integer.parseInt(new String(tempChar2));
                        u_controlSocket.close();
                    }
                }catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            }
        }.start();
        return 1;
    }
    /**
     * Sends reconfigureArchiveParams with the current direction and speed, using the last frame's
     * timestamp as SPT and the current time as SLT. Returns 1 as soon as the request thread
     * starts, and the reply is read and ignored.
     */
    int sendModifyPlaybackParaCommand()
    {
        // no frame has come yet to continue from; the next connection takes the new speed and direction
        if(m_u_frameHeader == null)
            return -1;

        // SPT here is 17 digits: yyyyMMddHHmmss plus 3 millisecond digits, so a millisecond of 12
        // becomes "012". The month is used as stored, without the +1 needed for Calendar.
        String requestParam    =   String.format(Locale.US, "%d" , m_u_frameHeader.m_l_tsYear);
        requestParam    +=   String.format(Locale.US, "%02d" , m_u_frameHeader.m_l_tsMonth);
        requestParam    +=   String.format(Locale.US, "%02d" , m_u_frameHeader.m_l_tsDay);
        requestParam    +=   String.format(Locale.US, "%02d" , m_u_frameHeader.m_l_tsHour);
        requestParam    +=   String.format(Locale.US, "%02d" , m_u_frameHeader.m_l_tsMinute);
        requestParam    +=   String.format(Locale.US, "%02d" , m_u_frameHeader.m_l_tsSecond);
        requestParam    +=   String.format(Locale.US, "%03d" , m_u_frameHeader.m_l_tsMillisecond);

        m_u_currentTime     =   Calendar.getInstance();
        String requestParam1    =   String.format(Locale.US, "%d" , m_u_currentTime.get(Calendar.YEAR));
        requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.MONTH) + 1);
        requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.DAY_OF_MONTH));
        requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.HOUR_OF_DAY));
        requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.MINUTE));
        requestParam1    +=   String.format(Locale.US, "%02d" , m_u_currentTime.get(Calendar.SECOND));
        // SLT gets a fixed "000" millisecond part, giving it the same 17-digit length as SPT.
        requestParam1    +=   String.format(Locale.US, "%03d" , 000);

        String requestData    =   "";
        requestData                   +=   "<svRequest>";
        requestData                   +=   "<svRequestID>reconfigureArchiveParams</svRequestID>";
        requestData                   +=   "<svRequestParam>" + m_s_sessionID + "</svRequestParam>";
        requestData                   +=   "<svRequestParam_CHID>" + m_u_cameraID + "</svRequestParam_CHID>";
        requestData                   +=   "<svRequestParam_SPT>" + requestParam + "</svRequestParam_SPT>";
        requestData                   +=   "<svRequestParam_SLT>" + requestParam1 + "</svRequestParam_SLT>";
        // Numeric codes are sent here, unlike the enum names sent by startPlayback.
        requestData                   +=   "<svRequestParam_streamType>" + getPlaybackTypeIntFromEnum(m_e_playbackType) + "</svRequestParam_streamType>";
        requestData                   +=   "<svRequestParam_streamSpeed>" + getPlaybackSpeedIntFromEnum(m_e_playbackSpeed) + "</svRequestParam_streamSpeed>";
        requestData                   +=   "<svRequestData/>";
        requestData                   +=   "</svRequest>";

        String socketReq	=	requestData;
        new Thread() {
            @Override
            public void run() {

                Socket u_controlSocket;

                try {
                    InetSocketAddress socketAddres      =   new InetSocketAddress(m_u_ipAddress, m_i_portNumber);
                    u_controlSocket                     =   new Socket();
                    u_controlSocket.connect(socketAddres);
                    if (true == u_controlSocket.isConnected()) {

                        OutputStream u_ostreamToServer 	=   u_controlSocket.getOutputStream();
                        SvSMSSocketManagerCommon.writeRequest(u_ostreamToServer, socketReq);

                        getResponse(u_controlSocket);
                    }
                    u_controlSocket.close();
                }catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            }
        }.start();

        return 1;
    }
    /**
     * Timestamp and format flags of the most recent frame. As an inner class, each instance
     * belongs to one manager. captureSingleFrame always writes day of week as 0, and a frame-step
     * reply fills only the seven time fields.
     */
    public class svPlaybackFrameHeader
    {
        long                        m_l_tsYear;
        long                        m_l_tsMonth;
        long                        m_l_tsDay;
        long                        m_l_tsHour;
        long                        m_l_tsMinute;
        long                        m_l_tsSecond;
        long                        m_l_tsMillisecond;
        long                        m_l_tsDayOfWeek;

        /**
         * Encoding byte from the frame header. A value of 1 selects the true flag passed to
         * newFrameRecvd.
         */
        short                       m_i_vsEncodingFormat;
        boolean                     m_b_yFlip;
        boolean                     m_b_embedData;
    }
}
