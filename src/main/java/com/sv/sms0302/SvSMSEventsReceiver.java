package com.sv.sms0302;

import android.os.Handler;
import android.os.Message;

/*
 * This is a handler class, which notifies the main activity to update events. 
 * 
 */

public class SvSMSEventsReceiver extends Handler
{
	
	SvSMSMainActivity m_u_parent = null;

	SvSMSEventsReceiver(SvSMSMainActivity p)
	{

		m_u_parent = p;

	}

	@Override
    public void handleMessage(Message msg) 
	{

		m_u_parent.handleEventsUpdate();
		
    }       
       
    /**
     * Drops any pending message 0, so repeated calls keep only the latest delay and trigger one
     * handleEventsUpdate.
     */
    public void sleep(long delayMillis) 
   	{
      	this.removeMessages(0);
       	sendMessageDelayed(obtainMessage(0), delayMillis);
       	
   	}

}
