/*
 * Plain data holder for one video channel of a site: identity, recording drive, live and recording
 * sizes, and PTZ flag.
 */
package com.sv.sms0302;

public class SvSMSServerStreamInfo
{
	public String m_c_channelID;
	public String m_c_channelName;
	public String m_c_channelDescr;
	public String m_c_channelType;
	public String m_c_recordingDrive;
	boolean m_b_supportedChannel;
	
	int m_i_width;
	int m_i_height;
	
	int m_i_recWidth;
	int m_i_recHeight;
	public String m_s_siteName;
	
	boolean m_b_ptzCamera;
}
