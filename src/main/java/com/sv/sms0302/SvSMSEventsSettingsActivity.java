/*
 * Shows two checkboxes tied to the application data flags for showing alarm alerts and playing a
 * sound. If the user's privileges lack events-notification access, the checkboxes are hidden and a
 * message is shown in their place. Each checkbox listener writes its flag into the application
 * data as soon as it changes. Unchecking the alert box also unchecks and disables the sound box,
 * because sound depends on alerts. When the activity is destroyed, the checkbox states are stored
 * in private preferences under ShowAlert and PlaySound.
 */
package com.sv.sms0302;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/* This activity is for setting the options for Alarm Notification 

 */
public class SvSMSEventsSettingsActivity extends Activity
{

	CheckBox m_u_showEventAlerts = null;
	
	CheckBox m_u_playSound = null;

	
	SvSMSAndroidClientApplicationData m_u_appData = null;
		
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		try{
			m_u_appData = (SvSMSAndroidClientApplicationData)(getApplicationContext());
	
			super.onCreate(savedInstanceState);
			setContentView(R.layout.event_settings_layout);			
			
			m_u_showEventAlerts = (CheckBox)findViewById(R.id.CheckBox_ShowAlarm);			
			m_u_playSound    = (CheckBox)findViewById(R.id.CheckBox_PlaySound);             
                  
			// The checkboxes are only hidden, not disabled, so their states are still saved on
			// destroy.
			if(!m_u_appData.m_u_privileges.m_b_eventsNotifAccess)
			{
                  ((TextView)findViewById(R.id.TextView_EventMsg)).setVisibility(android.view.View.VISIBLE);
                  m_u_showEventAlerts.setVisibility(android.view.View.INVISIBLE);                                   
                  m_u_playSound.setVisibility(android.view.View.INVISIBLE);                                  
             }
			else
			{
                  ((TextView)findViewById(R.id.TextView_EventMsg)).setVisibility(android.view.View.INVISIBLE);
                  m_u_showEventAlerts.setVisibility(android.view.View.VISIBLE);                                   
                  m_u_playSound.setVisibility(android.view.View.VISIBLE);  
			}
			
			m_u_showEventAlerts.setChecked(m_u_appData.m_b_showAlert);
			m_u_playSound.setChecked(m_u_appData.m_b_playSound);
			// The sound option can only be changed while alerts are on, matching the listener
			// below.
			m_u_playSound.setEnabled(m_u_appData.m_b_showAlert);
			
			m_u_showEventAlerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton	buttonView, boolean	isChecked)
                  {					
					if(isChecked == true)
					{
						m_u_playSound.setEnabled(true);
						m_u_appData.m_b_showAlert = true;
					}
					else
					{
						// Unchecking here also fires the sound listener below, which clears the
						// same flag.
						m_u_playSound.setChecked(false);
						m_u_playSound.setEnabled(false);
						
						m_u_appData.m_b_playSound = false;
						m_u_appData.m_b_showAlert = false;
					}															                                          
				}
			});
			
			m_u_playSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
		        	public void onCheckedChanged(CompoundButton	buttonView, boolean	isChecked)
                  {					
		        		if(isChecked == true)
		        		{
		        			m_u_appData.m_b_playSound = true;
		                  }
						else
	                  {							
	                  	m_u_appData.m_b_playSound = false;
	                  }													                                          
	             }
			});
		}catch(Exception e){
			e.printStackTrace();
		}

		
	}

	@Override
	protected void onDestroy() 
	{
		// Saved before super.onDestroy, while the checkbox views are still available.
		saveAlarmSettings();
		super.onDestroy();
	}
		
	// save Alarm Alert settings
	private void saveAlarmSettings(){   
         
   	 	try{
   	 			SharedPreferences.Editor pref_editor = (getSharedPreferences("SMSClientAlarmSettings", MODE_PRIVATE)).edit();   	 	
                                                    
   	 			pref_editor.putBoolean("ShowAlert", m_u_showEventAlerts.isChecked());
   	 			pref_editor.putBoolean("PlaySound", m_u_playSound.isChecked());
                          
                  // commit writes the preferences synchronously before onDestroy continues.
                  pref_editor.commit();  
             }catch(Exception e){
            	 e.printStackTrace();
             }                                     
      }
	
}
