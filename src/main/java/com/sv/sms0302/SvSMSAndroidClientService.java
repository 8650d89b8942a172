/*
 * Unbound service (onBind returns null) that keeps its running instance in a static field and
 * takes the application object when first created. onDestroy clears the static so that a later
 * onCreate adopts the new instance.
 */
package com.sv.sms0302;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SvSMSAndroidClientService extends Service
{	        		
	public boolean m_b_reconnecting = false;
	
	SvSMSAndroidClientApplicationData m_u_application = null;
	private static SvSMSAndroidClientService m_u_runningInstance;
	
	public void setAppPointer(SvSMSAndroidClientApplicationData app)
	{
		m_u_application = app;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
		
	@Override
	public void onDestroy() 
	{		
		m_u_runningInstance = null;
		super.onDestroy();		
	}



	@Override
	public void onCreate() {
		super.onCreate();
		
		// When the static is already set, this instance neither registers itself nor fetches the
		// application object.
		if (m_u_runningInstance == null)
		{			
			m_u_application= (SvSMSAndroidClientApplicationData)getApplicationContext();
			m_u_runningInstance = this;						
		}	
	}		
}
