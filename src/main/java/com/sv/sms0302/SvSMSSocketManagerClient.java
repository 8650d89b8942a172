/*
 * Performs one request and response exchange with a server over TCP. connectToServer opens a fresh
 * socket, sends the request through SvSMSSocketManagerCommon, then calls getResponse. getResponse
 * reads a fixed-length header, takes the payload length from it and reads exactly that many bytes.
 * A null result means the connection, the header or the payload failed.
 */
package com.sv.sms0302;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SvSMSSocketManagerClient 
{

    private Socket m_u_socket;
    
	/**
	 * Closing the output stream also closes the socket, so each call uses its own connection and
	 * returns the raw payload or null.
	 */
	public byte[] connectToServer(String ip, int port, String content)
	{
	    try
	    {
	    	SocketAddress sa = new InetSocketAddress(ip, port); 
    	    m_u_socket = new Socket();
	        m_u_socket.connect(sa);
	    	
			OutputStream out = m_u_socket.getOutputStream();
			
			SvSMSSocketManagerCommon.writeRequest(out, content);
	
	        byte[] pktBuf = getResponse();
	        
	    	out.close();
	    	return pktBuf;
	        
	    } catch (Exception e) {
	        System.out.println(e.toString());
	    }
		return null;
	}

	public void disconnect()
	{
		try
		{
			m_u_socket.close();
			m_u_socket = null;
		}
		catch(IOException ie)
		{
			System.out.println(ie);
		}
	}

	/**
	 * Returns only the payload, not the header; with a length of 20000, for example, it reads in
	 * chunks of up to 8192 bytes until 20000 bytes are collected.
	 */
	public byte[] getResponse()
	{
		byte[] pktBuf=null;
		byte rspHeader[]=new byte[SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];
		try 
		{
			DataInputStream in= null;
			try { in= new DataInputStream(m_u_socket.getInputStream());} catch(IOException e) {};
			
			int rsp=0;
			try
			{
				// A short first read is topped up by the loop; an immediate end of stream leaves
				// rsp negative, which fails the check below.
				rsp=in.read(rspHeader,0,SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH);
				while(rsp >= 0 && rsp<SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH)
				{
					int n = in.read(rspHeader,rsp,SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH-rsp);
					// connection closed before the full header arrived
					if (n < 0)
						break;
					rsp+=n;
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			
			if(rsp<SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH)
				return(null);
			
			long pktLen = SvSMSSocketManagerCommon.parsePktHeader(rspHeader);
			// Zero, negative or over-int lengths give null, since a Java byte array cannot exceed
			// Integer.MAX_VALUE entries.
			if (pktLen > 0 && pktLen <= Integer.MAX_VALUE)
			{
				// the buffer grows as the packet data arrives
				ByteArrayOutputStream received = new ByteArrayOutputStream((int) Math.min(pktLen, 8192));
				byte[] chunk = new byte[(int) Math.min(pktLen, 8192)];
				long remaining = pktLen;
				while (remaining > 0)
				{
					int n = in.read(chunk, 0, (int) Math.min(remaining, chunk.length));
					// connection closed before the full packet arrived
					if (n < 0)
						return null;
					received.write(chunk, 0, n);
					remaining -= n;
				}
				pktBuf = received.toByteArray();
				in.close();					
			}
			else
				return null;
		}
		catch(IOException e)
		{
			
		}
		
		return pktBuf;
	}	
}
