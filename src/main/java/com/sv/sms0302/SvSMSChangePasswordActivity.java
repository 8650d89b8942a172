/*
 * Lets the user replace the app password kept under "AppPassword" in the private
 * "SMSPasswordSettings" preferences. A button click reads the old, new and confirm fields. If
 * confirm differs from new, an error is shown. Otherwise the stored value is checked against the
 * old password through SvSMSEncryptionManager, and on a match the new password is encrypted,
 * committed and reported in blue. If no password is stored, the click does nothing and shows no
 * new message. Back or Home closes the activity.
 */
package com.sv.sms0302;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SvSMSChangePasswordActivity extends Activity {
	
	Button m_u_changePassButton = null;
	EditText m_u_oldPassText = null,m_u_newPassText = null,m_u_confPassText = null; 
	TextView m_u_passwordError = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
	    super.onCreate(savedInstanceState);
			    		
	    setContentView(R.layout.change_password_layout);
	    
	    this.m_u_changePassButton = (Button) findViewById(R.id.buttonChange);
	    this.m_u_oldPassText = (EditText) findViewById(R.id.oldPassword);
	    this.m_u_newPassText = (EditText) findViewById(R.id.newPassword);
	    this.m_u_confPassText = (EditText) findViewById(R.id.confirmPassword);
	    this.m_u_passwordError = (TextView) findViewById(R.id.passwordError);
	    
	    this.m_u_changePassButton.setOnClickListener( new View.OnClickListener() {
		 
		  @Override
		  public void onClick(View arg0) {
			   String oldPass = SvSMSChangePasswordActivity.this.m_u_oldPassText.getText().toString();
			   String newPass = SvSMSChangePasswordActivity.this.m_u_newPassText.getText().toString();
			   String confPass = SvSMSChangePasswordActivity.this.m_u_confPassText.getText().toString();
			   // Red is set again on every click because a previous success turned the label blue.
			   SvSMSChangePasswordActivity.this.m_u_passwordError.setTextColor(Color.RED);
			   
			   // The exact, case-sensitive comparison lets empty new and confirm fields pass,
			   // since "" equals "".
			   if(confPass.compareTo(newPass) != 0 )
			   {
			    SvSMSChangePasswordActivity.this.m_u_passwordError.setText("Passwords do not match");
			    SvSMSChangePasswordActivity.this.m_u_passwordError.setVisibility(View.VISIBLE);
			   }
			   else
			   {
				   
				   SvSMSEncryptionManager encMgr = new SvSMSEncryptionManager();
				   
				   // initialize fills the key table that both matchPassword and encryptPassword
				   // read below, so it must come first.
				   encMgr.initialize();
				   
				   SharedPreferences pref = getSharedPreferences("SMSPasswordSettings", MODE_PRIVATE);
				   
				   if(pref != null)
				   {
					   	String password = "";
					   	password = pref.getString("AppPassword", "");
					   	
					   	// An empty stored value is treated as no password set, and the branch is
					   	// skipped without any message.
					   	if (password.length() != 0) 
					   	{
					   		//check old password match
					   		boolean matchStatus = encMgr.matchPassword(password,oldPass);
				
					   		if( matchStatus == false)
					   		{
					   			//display error
					   			SvSMSChangePasswordActivity.this.m_u_passwordError.setText("Old Password is not correct.");
							   	SvSMSChangePasswordActivity.this.m_u_passwordError.setVisibility(View.VISIBLE);
					   		}
					   		else
					   		{
								//encrypt new password
					   			String encNewPassword = encMgr.encryptPassword(newPass);
					   			
								SharedPreferences.Editor edit = pref.edit();
								edit.putString("AppPassword",encNewPassword);
								
								// commit writes synchronously, so the new value is stored before
								// the success text appears.
								edit.commit();
								
								SvSMSChangePasswordActivity.this.m_u_passwordError.setText("Passwords changed successfully");
								SvSMSChangePasswordActivity.this.m_u_passwordError.setTextColor(Color.BLUE);
								SvSMSChangePasswordActivity.this.m_u_passwordError.setVisibility(View.VISIBLE);
								
					   		}
					   		
						}
				   }   
			   }			      
			  }
			 });

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
    	// The superclass handles the key first, and its result is returned unchanged even when the
    	// activity is finished.
    	boolean b_handled = super.onKeyDown(keyCode, msg);
		    	
    	if( (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME) )
    	{
    		finish();
    	}
    	
    	return b_handled;
    }

}
