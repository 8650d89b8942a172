/*
 * Shows a message passed in the "connectionStatus" extra, such as the duplicate-site notice, and
 * closes when its OK button is pressed.
 */
package com.sv.sms0302;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

// To display the login status message to the user.
public class SvSMSAddServerStatusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginstatus_layout);
		
		String loginStatus = "";
		Bundle b = getIntent().getExtras();
		if (b != null) {
			loginStatus = b.getString("connectionStatus");
		}
		
		Button statusButton = (Button) findViewById(R.id.okButton);
		statusButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		
		// getString returns null when the key is missing, and the layout's own text then stays.
		if (loginStatus != null) {
			TextView statusText = (TextView) findViewById(R.id.textViewStatus);
			 statusText.setText(loginStatus);
		}
	}
}
