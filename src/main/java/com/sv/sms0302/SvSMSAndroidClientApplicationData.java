/*
 * Holds app-wide state that activities and services read and write directly: intent parameter
 * keys, preference file names, screen size, video grid paging, and a fixed-size ring of received
 * events. Its one active path is newEventRecvd. It ignores null or repeated events, stores the new
 * one in the ring and advances the indices with wraparound at MAX_EVENTS. It then calls
 * addNotification, which starts the event receiver service only when m_b_showAlert is set.
 */
package com.sv.sms0302;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public class SvSMSAndroidClientApplicationData extends Application
{	
	public static final String PARAM_IN_MSG = "inmsg";	
	public static final String PARAM_CAMERA_ID  = "Camera ID";
	public static final String PARAM_SITE_NAME = "Site Name";
	public static final String PARAM_EVENT_TYPE  = "Event Type";
	public static final String PARAM_EVENT_TIME  = "Event Time";

	public static String ADD_SITE_STATUS = "";

	public static final String PREFS_ALARMS_NAME = "SMSClientAlarmSettings";
	public static final int ADD_SITE_ACTIVITY_REQUEST = 2;
	public static final int EDIT_SITE_ACTIVITY_REQUEST = 3;
	public static final String PWD_PREFS_NAME = "SMSPasswordSettings";
	
	public static int MAX_CHANNEL_PER_SITE = 64;
	public static int MAX_SITES = 10;
	
	Vector<String> m_u_smartPhonePrivileges = new Vector<String>();
	public SvSMSUserPrivileges m_u_privileges = new SvSMSUserPrivileges();
	public int m_i_currentStreamCount = 0;
	
	public static int MAX_SIZE_CURR_STREAMS = 16;
	
	public boolean m_b_atleastOneServerConnected = false;
	
	public int m_i_numCols = 1;
	public int m_i_numRows = 1;
	public int m_i_numVideoPages = 0;
	public int m_i_videoWindowArraySize = 0;
	public int m_i_currentVideoPage = 0;
	
	/**
	 * m_i_latestIndex is the slot of the newest event; m_i_oldestIndex is the next slot to write,
	 * which holds the oldest event once the ring is full.
	 */
	public int m_i_latestIndex = 0;
	public int m_i_oldestIndex = 0;
	
	
	/**
	 * Ring length used by the wraparound in newEventRecvd; the ArrayList capacity built from it is
	 * only an initial size, not a limit.
	 */
	public int MAX_EVENTS = 6;
	
	// Ring buffer of received events, indexed by m_i_latestIndex / m_i_oldestIndex
	public ArrayList<SvSMSEventDetail> m_recvdEvents = new ArrayList<SvSMSEventDetail>(MAX_EVENTS);		
		
	SvSMSLiveVideoWindow m_u_windowArray[] = null;

	public boolean m_b_showAlert = false;
	public boolean m_b_playSound = false;
	
	public int m_i_screenHeight = 0;
	public int m_i_screenWidth = 0;
	
	public String m_s_serverVersion = "";
	
	public static boolean m_b_snapshot = false;
	public static String m_u_snapshotDir = "";

    SvSMSEventDetail m_u_latestEvent = null;
    
    boolean m_b_applicationInBG = false;
    
    public NotificationManager mNotificationManager;
    public int FM_NOTIFICATION_ID = 1234;
    public NotificationCompat.Builder m_u_builder = null;
    
    SvSMSServerSitesManager m_u_serverSiteMgr = null;		
    
    public int m_i_currServerIndx = 0;
    public int m_i_currChannelIndx = 0;
    
    
    public class svPlaybackFrameHeader
    {
    	long m_l_tsYear, m_l_tsMonth, m_l_tsDayOfWeek, m_l_tsDay, m_l_tsHour, m_l_tsMinute;
    	long m_l_tsSecond, m_l_tsMillisecond;
    	short m_i_vsEncodingFormat;
    	boolean m_b_yFlip, m_b_embedData;
    	
    }

    public SvSMSEventsReceiver m_u_eventsReceiver = null;
    public ArrayList<SvSMSEventDetail> m_displayEvents = new ArrayList<SvSMSEventDetail>(MAX_EVENTS);
    MediaPlayer m_u_mediaPlayer = null;
    
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";
		    
    /**
     * Inserts one event into the ring. A repeated event returns early, so it updates neither the
     * latest event nor the notification.
     */
    public void newEventRecvd(SvSMSEventDetail latestEvent)
    {   
		Log.v("event Received app data","App data Evt");
		
    	if (latestEvent == null)
    		return;
    	
    	// Repeats are found with isEqual over at most MAX_EVENTS stored entries.
    	for (int i = 0; i < m_recvdEvents.size(); i++)
    	{
    		if (m_recvdEvents.get(i).isEqual(latestEvent))
    			return;
    	}
    	
    	try
    	{
    		// While the ring fills, size equals m_i_oldestIndex, so add appends; after the first
    		// wrap, set overwrites. With MAX_EVENTS 6, the seventh event finds size 6 > 0 and
    		// replaces slot 0.
    		if (m_recvdEvents.size() > m_i_oldestIndex)
    		{
    			m_recvdEvents.set(m_i_oldestIndex, latestEvent);    			
    		}
    		else
    		{
    			m_recvdEvents.add(m_i_oldestIndex, latestEvent);
    		}
    		
    		m_i_latestIndex = m_i_oldestIndex;
    		
    		m_i_oldestIndex++;
    		
    		// Wraps the write position back to 0 after slot MAX_EVENTS - 1.
    		if (m_i_oldestIndex >= MAX_EVENTS)
        		m_i_oldestIndex = 0;
    		
    		m_u_latestEvent = latestEvent;    		
    		addNotification(latestEvent);
    		
    		// The receiver is only touched while the app is in the foreground: it clears pending
    		// message 0 and gets a 50 ms sleep call.
    		if (m_b_applicationInBG == false)
    		{    			    
    			if (m_u_eventsReceiver != null)
    			{
    				m_u_eventsReceiver.removeMessages(0);
    				m_u_eventsReceiver.sleep(50);
    			}
    		}
    	
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		return;
    	}    	    	
    }
    
    /**
     * Does nothing unless alerts are enabled; otherwise it starts SvSMSEventRecverService with the
     * new-event action, and the service decides how to alert.
     */
    public void addNotification(SvSMSEventDetail latestEvent)
    {
    	if (m_b_showAlert == false)
    		return;
    	
		Intent intent = new Intent(getApplicationContext(),SvSMSEventRecverService.class); 
		 intent.setAction("test.action.newEvent"); 	
		 startService(intent);   	
    }
           
}
