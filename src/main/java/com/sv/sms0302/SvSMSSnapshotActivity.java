/*
 * Screen that shows where snapshots are saved, reading the snapshot directory from the application
 * class.
 */
package com.sv.sms0302;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SvSMSSnapshotActivity extends Activity
{
	TextView m_u_snapshotDirText = null;
	SvSMSAndroidClientApplicationData m_u_appData = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The cast works only when the manifest names that class as the application.
		m_u_appData = (SvSMSAndroidClientApplicationData) this.getApplicationContext();
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.snapshot_activity_layout);
	    
	    m_u_snapshotDirText = (TextView) findViewById(R.id.textSnapshotDir);
	    m_u_snapshotDirText.setText("Snapshot Directory:\n" + SvSMSAndroidClientApplicationData.m_u_snapshotDir + "\n ");
	}
}
