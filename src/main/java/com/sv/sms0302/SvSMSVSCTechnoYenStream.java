/*
 * Connects to a video server over TCP, sends an XML request for one camera's live stream at low or
 * medium resolution, and reads frames on a background thread, passing each complete frame to the
 * live video window. Each frame is read into one reusable buffer that grows to the largest frame
 * seen plus 2048 bytes, so the window gets that buffer and a length rather than a new array. For
 * PTZ cameras, a second socket to the same address carries pan, tilt and zoom commands, each sent
 * on its own short-lived thread. Callers set the flags m_b_cameraClosing and
 * m_b_continueRecvFrame, and the capture thread polls them. initialize must run before
 * connectToCamera, because connecting reads the window's stream info.
 */
package com.sv.sms0302;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class SvSMSVSCTechnoYenStream {
	String 										m_u_ipAddress;
	String 										m_u_userName;
	int 										m_i_portNumber;
	String 										m_u_cameraID;
	/**
	 * Set by disconnect and cleared by connectToCamera; the capture loop checks it before each
	 * header read and again before handing a frame to the window.
	 */
	boolean 									m_b_cameraClosing;
	Socket 										m_u_socket;
	Socket 										m_u_ptzSocket;
	/**
	 * Cleared by stopReceivingFrames and set by startReceivingFrames; while cleared the capture
	 * loop sleeps in 100 ms steps and reads nothing, though the socket stays open.
	 */
	boolean 									m_b_continueRecvFrame;
	
	SvSMSLiveVideoWindow 						m_u_svSMSLiveVideoWindow;
	
	//Used to store frame data
	byte[]										m_u_videoFrame;
	/**
	 * Capacity of m_u_videoFrame, kept so the loop can tell whether a new frame fits without
	 * reallocating.
	 */
	long										m_l_videoFrameLen;
	/**
	 * Socket receive buffer size requested, starting at 10240 and raised to a frame's size plus
	 * 2048 whenever a larger frame arrives.
	 */
	int											m_i_recvBuffSize;
	
	//Default constructor
	public SvSMSVSCTechnoYenStream()
	{
		m_u_ipAddress = "";
		m_u_userName = "";
		m_i_portNumber = 0;
		m_u_cameraID = "";
		m_b_cameraClosing = false;
		m_u_socket = null;
		m_u_ptzSocket = null;
		m_b_continueRecvFrame = true;
	
		m_u_svSMSLiveVideoWindow = null;
	
		m_u_videoFrame = null;
		m_l_videoFrameLen = 0;
		m_i_recvBuffSize = 10240;
	}
    
	public void initialize(SvSMSLiveVideoWindow p_svSMSLiveVideoWindow)
	{
		m_u_svSMSLiveVideoWindow = p_svSMSLiveVideoWindow;
	}
	
	/**
	 * Returns 1 once the request is written and the capture thread started, or -1 if the parameter
	 * string has fewer than three colon-separated parts or if connecting or sending throws. For
	 * example "A:7:8000" gives host A, camera 7 and port 8000. A non-numeric port makes parseInt
	 * throw before the try block, so that exception reaches the caller instead of becoming -1.
	 */
	public int connectToCamera(String p_u_userName, String p_u_channelConnectionParams, boolean medRes)
	{
		m_b_cameraClosing = false;
		
		//channel string format is IPAddress:CamID:PortNumber
		String channelDetails[] = p_u_channelConnectionParams.split(":");
		if (channelDetails.length < 3)
		{
			return -1;
		}
		m_u_userName = p_u_userName;
		m_u_ipAddress = channelDetails[0];
		m_u_cameraID = channelDetails[1];
		m_i_portNumber = Integer.parseInt(channelDetails[2]);
		String liveVideoRequest;
		if (medRes == false)
			liveVideoRequest = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_LOW_RES;
		else
			liveVideoRequest = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_MED_RES;

		liveVideoRequest += "</svRequestID><svRequestParam>" + 
		                        m_u_cameraID + "</svRequestParam><svRequestData/></svRequest>";

		
		//Establish the connection and then send command for Receiving live video.
		try
		{
			//Establish connection
			InetSocketAddress liveVideoDataSocketAddress = new InetSocketAddress(m_u_ipAddress, m_i_portNumber);
			
			// PTZ cameras get a second connection to the same address, opened before the video
			// socket; the PTZ commands are later written to it.
			if (m_u_svSMSLiveVideoWindow.m_u_streamInfo.m_b_ptzCamera == true)
			{
				m_u_ptzSocket = new Socket();
				if (m_u_ptzSocket != null)
				{
					m_u_ptzSocket.connect(liveVideoDataSocketAddress);
				}
			}
			
			m_u_socket = new Socket();			
			if (m_u_socket != null)
			{
				m_u_socket.connect(liveVideoDataSocketAddress);
				//On connection to the server, send request for receiving the live video stream. 
				if (m_u_socket.isConnected() == true)
				{
					//Now send the packet to receive the live video
					m_u_socket.setReceiveBufferSize(m_i_recvBuffSize);
					OutputStream outputStream = m_u_socket.getOutputStream();
					if (outputStream != null)
					{
						SvSMSSocketManagerCommon.writeRequest(outputStream, liveVideoRequest);
						
						// Reading runs on its own thread, so this method returns as soon as the
						// request has been written.
						Thread videoCaptureInBackground = new Thread()
						{
							public void run()
							{
								captureVideoFrames(m_u_svSMSLiveVideoWindow);
							}
						};
						videoCaptureInBackground.start();
					}
				}	
			}
		}
		catch (NullPointerException npe)
		{
			Log.v("SMSClient", "connectToCamera--" + npe.getMessage());
			npe.printStackTrace();
			return -1;
		}
		catch (SocketException se)
		{
			Log.v("SMSClient", "connectToCamera--" + se.getMessage());
			se.printStackTrace();
			return -1;
		}
		catch (Exception ex) 
		{
			Log.v("SMSClient", "connectToCamera--" + ex.getMessage());
			ex.printStackTrace();
			return -1;
		}
		
		return 1;
	}
	
	/**
	 * Loops until closing, end of stream or an I/O error: it reads a fixed-length header, takes
	 * the frame size from it, reads exactly that many bytes into the shared buffer and passes them
	 * to the window. Every exit only logs; nothing restarts the loop.
	 */
	public void captureVideoFrames(SvSMSLiveVideoWindow p_u_svSMSLiveVideoWindow)
	{
		try
		{
			if (m_u_socket == null)
				return;
			
			if (m_u_socket.isConnected() == false)
			{
				Log.v("smsclient", "captureVideoFrames- Socket not connected");
				return;
			}
			
			DataInputStream inputStream  = new DataInputStream(m_u_socket.getInputStream());
			byte[] pktHeader = new byte[SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];
			
			while (true)
			{
				if (m_b_cameraClosing == true)
				{
					// Closing a socket's input stream also closes the socket.
					inputStream.close();
					return;
				}
				
				//Frames are only read while receiving is enabled; otherwise wait until it is resumed
				if (m_b_continueRecvFrame == true)
				{
					try
					{
						// the whole header, however the network splits it; the end of the stream ends the capture
						inputStream.readFully(pktHeader, 0, SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH);
					}
					catch(IOException ioe)
					{
						Log.v("sms client", "Capture Frame Return1" + m_u_cameraID);
						return;
					}
					
					long videoFrameSize = SvSMSSocketManagerCommon.parsePktHeader(pktHeader);

					//If no packet has been received from server continue reading to get the next packet.
					if (videoFrameSize <= 0)
						continue;
					
					//If size of frame buffer is less than Packet size received, allocate size frame buffer equal to packet size received + 2K bytes
					if (m_u_videoFrame == null || m_l_videoFrameLen < videoFrameSize)
					{
						// For example, a 50000-byte frame with a 30000-byte buffer gets a new
						// 52048-byte buffer; a later 51000-byte frame reuses it.
						m_u_videoFrame = new byte[(int)videoFrameSize + 2048];
						m_l_videoFrameLen = videoFrameSize + 2048;
					}
					
					// Raised only for a frame larger than the current size, so the socket's
					// receive buffer request only grows.
					if (m_i_recvBuffSize < videoFrameSize)
					{
						m_i_recvBuffSize = (int)(videoFrameSize + 2048);
						m_u_socket.setReceiveBufferSize(m_i_recvBuffSize);
					}
	
					int dataSize = 0;					
					try
					{
						// read can return fewer bytes than asked for, so the loop keeps reading
						// from the current offset until the full frame size is in.
						dataSize = inputStream.read(m_u_videoFrame, 0, (int)videoFrameSize);
						while ((dataSize < videoFrameSize) && (dataSize >= 0))
						{
							dataSize += inputStream.read(m_u_videoFrame, dataSize, (int)(videoFrameSize - dataSize));
						}
					}
					catch(IOException ioe)
					{
						Log.v("sms client", "Capture Frame Return2" + m_u_cameraID);
						return;
					}
					
					// An incomplete frame is dropped rather than rendered.
					if ((m_u_videoFrame == null) || (dataSize < videoFrameSize))
						continue;
	
					//Call the method to render it. If the live Video stream has not been signaled to be closed
					if (m_b_cameraClosing == false)
					{
						// The next frame is read into this same array after the call returns, so
						// the window must use the bytes before then.
						p_u_svSMSLiveVideoWindow.newFrameRecvd(m_u_videoFrame, (int)videoFrameSize);
					}
					else
						return;
				}
				else
				{
					try 
					{
						Thread.sleep(100);
					}
					catch (InterruptedException ie)
					{
						Log.v("sms client", "Capture Frame Return0" + m_u_cameraID);
						return;
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.v("SMSClient", "captureVideoFrames--" + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Sets the closing flag first, then closes the video socket; closing also makes a blocked read
	 * in the capture thread throw, which ends that thread. The one-second sleep gives the thread
	 * time to exit before the PTZ socket is closed.
	 */
	void disconnect()
	{
		try
		{
			//Signal to stop receiving live video frames and then close the socket.
			m_b_cameraClosing = true;
			if (m_u_socket != null)
			{
				m_u_socket.close();
				m_u_socket = null;
				Log.v("smsclient", m_u_cameraID + " Disconnected");
				
				try 
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException ie)
				{
					ie.printStackTrace();
				}
			}
			if (m_u_ptzSocket != null)
			{
				m_u_ptzSocket.close();
				m_u_ptzSocket = null;
				Log.v("smsclient", m_u_cameraID + " PTZ socket Disconnected");
			}
		}
		catch (IOException ex)
		{
			Log.v("SMSClient", "captureVideoFrames--" + ex.getMessage());
			ex.printStackTrace();
		}		
	}
	
	void stopReceivingFrames()
	{
		m_b_continueRecvFrame = false;
	}
	
	void startReceivingFrames()
	{
		m_b_continueRecvFrame = true;
	}
	
	public void ptzLeft()
	{
		createAndSendPTZCommand(SvSMSSocketManagerCommon.eVSCCameraControl.eVSCCameraControlMoveL);
	}
	
	public void ptzRight()
	{
		createAndSendPTZCommand(SvSMSSocketManagerCommon.eVSCCameraControl.eVSCCameraControlMoveR);
	}

	public void ptzUp()
	{
		createAndSendPTZCommand(SvSMSSocketManagerCommon.eVSCCameraControl.eVSCCameraControlMoveU);
	}
	
	public void ptzDown()
	{
		createAndSendPTZCommand(SvSMSSocketManagerCommon.eVSCCameraControl.eVSCCameraControlMoveD);
	}

	public void ptzZoomIn()
	{
		createAndSendPTZCommand(SvSMSSocketManagerCommon.eVSCCameraControl.eVSCCameraControlZoomIn);
	}
	
	public void ptzZoomOut()
	{
		createAndSendPTZCommand(SvSMSSocketManagerCommon.eVSCCameraControl.eVSCCameraControlZoomOut);
	}

	public void ptzStop()
	{
		createAndSendPTZCommand(SvSMSSocketManagerCommon.eVSCCameraControl.eVSCCameraControlPTZStop);
	}
	
	/**
	 * Builds an XML request holding the user name, the camera ID and the command's enum ordinal,
	 * so the order of the eVSCCameraControl constants fixes the numbers sent. It is written on a
	 * new thread; without a PTZ socket nothing is sent, and errors are only printed.
	 */
	private void createAndSendPTZCommand(SvSMSSocketManagerCommon.eVSCCameraControl ptzCommand)
	{
		String reqParam = "<svRequest><svRequestID>" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_CAMERA_PTZ_COMMAND_2;
		reqParam += "</svRequestID>";
		reqParam += "<svRequestData><" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME + ">";
		reqParam +=	m_u_userName;		
		reqParam += "</" + SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME + ">";
		reqParam +=	"<svChannelID>" + m_u_cameraID + "</svChannelID>";
		int nCommand = ptzCommand.ordinal();
		reqParam +=	"<svPTZCommand>" + nCommand + "</svPTZCommand>";
		reqParam +=	"</svRequestData></svRequest>";

		final String finalReqParam = reqParam;
		
		Thread ptzInBackground = new Thread()
		{
			public void run()
			{
				try
				{
					OutputStream outputStream = null;
					if (m_u_ptzSocket != null)
					{
						outputStream = m_u_ptzSocket.getOutputStream();
					}

					if (outputStream != null)
					{
						SvSMSSocketManagerCommon.writeRequest(outputStream, finalReqParam);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
		ptzInBackground.start();
	}
}
