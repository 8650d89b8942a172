/*
 * Fills an about screen from constants in SvSMSSocketManagerCommon: the company name, the company
 * website, and a powered-by label whose visibility follows a flag. Pressing back or home closes
 * the screen.
 */
package com.sv.sms0302;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class SvSMSAboutApplicationActivity extends Activity {
	TextView m_u_companyText = null;
	TextView m_u_companyWebText = null;
	TextView m_u_poweredByText = null;
	/*Function called when activity is created*/
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
            
        setContentView(R.layout.about_application_layout);
        m_u_companyText = (TextView) findViewById(R.id.companyName);
        // Concatenating with an empty string turns the constant into a String, so setText receives
        // text.
        m_u_companyText.setText("" + SvSMSSocketManagerCommon.SV_SMS_COMPANY_NAME);
        
        m_u_companyWebText = (TextView) findViewById(R.id.companyWebsite);
        m_u_companyWebText.setText("" + SvSMSSocketManagerCommon.SV_SMS_COMPANY_WEBSITE);
        
        m_u_poweredByText = (TextView) findViewById(R.id.poweredBy);
        // INVISIBLE still reserves the label's space in the layout.
        if(SvSMSSocketManagerCommon.SV_SMS_SHOW_POWERED_BY == false){
        	m_u_poweredByText.setVisibility(View.INVISIBLE);
        }
        else{
        	m_u_poweredByText.setVisibility(View.VISIBLE);
        }
        
    }

	/*
	 * Function is invoked when any key is pressed 
	 * Manages the key press events
	 * 
	 * */
	@Override
    public boolean onKeyDown(int input, KeyEvent event) {
        //Manages the key press events
    	boolean b_handled = super.onKeyDown(input, event);		
        // The superclass handles the key first, then finish closes this activity.
        if((input == KeyEvent.KEYCODE_BACK ) || (input == KeyEvent.KEYCODE_HOME ))
        {
        	finish();
        }
         // Returns the superclass's handled flag even when finish was called.
         return b_handled;
    }

}
