/*
 * Portrait gate screen that runs before the main activity. On button press it first records the
 * screen size into the shared application data. It then checks the typed password against the
 * encrypted one in SharedPreferences, opening the main activity on a match or showing the error
 * label otherwise. When no password is stored, only the default password resource is accepted, and
 * its encrypted form is saved so later checks go through the stored path.
 */
package com.sv.sms0302;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SvSMSAppPasswordActivity extends Activity 
{
	SvSMSAndroidClientApplicationData m_u_application = null;
	
	TextView m_u_appPwdError = null;
	WindowManager m_u_wndManager = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		try
		{	
		
			m_u_application = (SvSMSAndroidClientApplicationData)getApplicationContext();
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.app_password_layout);
		
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Button m_u_buttonStart=(Button) findViewById(R.id.buttonStart);
			
			m_u_appPwdError = (TextView)findViewById(R.id.appPasswordError);
			
			final EditText passwordText=(EditText)findViewById(R.id.AppPassword);
			m_u_wndManager = getWindowManager();  // this is in Activity, but not in Service
			
			if(m_u_buttonStart!=null)
			{
		
				m_u_buttonStart.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
                        // getRealSize exists from API 17 and gives the full display; older
                        // versions use getMetrics, whose size can leave out system bars.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        {
                            Point size = new Point();
                            // If getRealSize is missing at runtime, the error is logged and the
                            // previous screen size stays in the application data.
                            try{
                                m_u_wndManager.getDefaultDisplay().getRealSize(size);
                                m_u_application.m_i_screenWidth = size.x;
                                m_u_application.m_i_screenHeight = size.y;
                            }
                            catch (NoSuchMethodError ex)
                            {
                                Log.i("error", "it can't work");
                            }
                        }
                        else
                        {
                            DisplayMetrics metrics=new DisplayMetrics();
                            m_u_wndManager.getDefaultDisplay().getMetrics(metrics);
                            m_u_application.m_i_screenWidth  = metrics.widthPixels;
                            m_u_application.m_i_screenHeight = metrics.heightPixels;
                        }

						if (verifyAppPassword(passwordText.getText().toString()) == true)
						{
							Intent startLoginAct=new Intent(getBaseContext(),SvSMSMainActivity.class);
							// REORDER_TO_FRONT brings an existing main activity forward instead of
							// stacking a new one; finishing first keeps this screen out of the
							// back stack.
							startLoginAct.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							SvSMSAppPasswordActivity.this.finish();
							SvSMSAppPasswordActivity.this.startActivity(startLoginAct);
						}
						else
						{
							m_u_appPwdError.setVisibility(View.VISIBLE);
						}						
					}
				});	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns true for a match with the stored encrypted password, or for the default password
	 * when none is stored. Every exception yields false.
	 */
	private boolean verifyAppPassword(String passwdTxt) 
	{
		try
		{
			SharedPreferences pwdSettings = getSharedPreferences(SvSMSAndroidClientApplicationData.PWD_PREFS_NAME, MODE_PRIVATE);
				
			if (pwdSettings != null)
			{
				String savedPasswd = pwdSettings.getString("AppPassword", "");
				// A non-empty stored value is compared through SvSMSEncryptionManager; on a match
				// the typed text is encrypted again and written back.
				if (savedPasswd.length() != 0)
				{
					SvSMSEncryptionManager encryptionMgr = new SvSMSEncryptionManager();
	            	encryptionMgr.initialize();
	            	
	            	if (encryptionMgr.matchPassword(savedPasswd, passwdTxt) == false)
	            		return false;
	            	
	            	// saves a password kept in the older form hashed
	            	pwdSettings.edit().putString("AppPassword", encryptionMgr.encryptPassword(passwdTxt)).commit();
	            	return true;
				}
				else
				{
					// With nothing stored, the default password is accepted once and saved in
					// encrypted form, so the next login takes the stored branch.
					if(passwdTxt.compareTo(getString(R.string.default_app_password)) == 0)
					{
						SharedPreferences.Editor editor = pwdSettings.edit(); 
					
						SvSMSEncryptionManager encryptionMgr = new SvSMSEncryptionManager();
		            	encryptionMgr.initialize();
		            	
		            	editor.putString("AppPassword", encryptionMgr.encryptPassword(getString(R.string.default_app_password)));
		        		editor.commit();
						return true;
					}
				}	
			}
			
			// Reached when preferences are null, or when nothing is stored and the text did not
			// match; only in the null case can the default still pass, and then it is not saved.
			if(passwdTxt.compareTo(getString(R.string.default_app_password)) == 0)
			{						
				return true;
			}
				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
         // The base class handles the key first; back or home additionally finishes this screen,
         // and the base result is returned unchanged.
         boolean b_handled = super.onKeyDown(keyCode, msg);
         if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
         {
        	
        	 finish();  
        	   
         } 
         
         return b_handled;
    }
	
}
