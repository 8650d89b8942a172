/*
 * Holds what the logged-in user may do on a server, as five flags that all start false.
 */
package com.sv.sms0302;

public class SvSMSUserPrivileges
{
	boolean m_b_playbackAccess;	// has valid playback access
	boolean m_b_eventsListAccess;
	boolean m_b_eventsNotifAccess;
	boolean m_b_videoUploadAccess;
	boolean m_b_PTZAccess;
	
	public SvSMSUserPrivileges()
	{
		m_b_playbackAccess = false;
		m_b_eventsListAccess = false;
		m_b_eventsNotifAccess = false;
		m_b_videoUploadAccess = false;
		m_b_PTZAccess = false;
	}
}
