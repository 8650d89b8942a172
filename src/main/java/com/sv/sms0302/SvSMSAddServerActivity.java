/*
 * Lets the user add a new server site or edit an existing one in the site list held by the
 * application object, then connects to it or disables it. onCreate reads an index from the intent
 * extras (-1 means a new site) and fills the form from shared preferences defaults or from that
 * site's stored values. The OK handler writes the form into a slot of the shared site array, saves
 * the list and either starts a background connection with a progress dialog or disables the site.
 * Both paths end in the handler, which sets the result and finishes. A port-forwarding panel
 * slides in and out in place of the login panel.
 */
package com.sv.sms0302;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.Date;

public class SvSMSAddServerActivity extends Activity {

	/**
	 * Preferences file in which the last IP typed into the form is kept under "IPAddress", so a
	 * new-site form starts with it.
	 */
	public static final String PREFS_NAME = "SMSClientLoginSettings";
	
	int m_i_userLoginResult = 0;
	String m_u_loginError = "";
	Date m_u_licenseEndDate = null;
	/**
	 * Created lazily by connectServer and dismissed by the handler when the connection attempt
	 * ends.
	 */
	ProgressDialog m_u_connectingDlg = null;
	/**
	 * -1 while adding a site, otherwise the index into the application's site array of the site
	 * being edited.
	 */
	int m_i_editServerIndex = -1; 
	/**
	 * Slot the OK handler writes into; connectServer and its thread read it, so it must be set
	 * before connectServer runs.
	 */
	int m_i_currentSiteIndex = -1;
	int m_i_currServerConnStatus = -1;
	SvSMSAndroidClientApplicationData 		m_u_application = null;	

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Callers adding a site must pass no extras or a serverIndex of -1, since Bundle.getInt
		// returns 0 when the key is absent, which would select site 0 for editing.
		Bundle b = getIntent().getExtras();				// get input parameters in this bundle
		
		if (b != null) {
			m_i_editServerIndex = b.getInt("serverIndex");
		}		
		
		// The application object must be SvSMSAndroidClientApplicationData; the site list this
		// screen edits lives in it and is shared with other screens.
		m_u_application = (SvSMSAndroidClientApplicationData) getApplicationContext();
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_server_layout);
        final EditText ip = (EditText) findViewById(R.id.EditTextIP);
        Button okButton = (Button) findViewById(R.id.buttonOK);
        SharedPreferences loginSettings = null;
        if (m_i_editServerIndex == -1 ) {
        	// New server, showing default IP address from shared preference
            loginSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); 
            String ipFromPrefs = "";
            if(loginSettings!= null){
            	ipFromPrefs = loginSettings.getString("IPAddress", "127.0.0.1");
            }
            ip.setText(ipFromPrefs);
            ((EditText) findViewById(R.id.EditUser)).setText("");
            ((EditText) findViewById(R.id.EditPassword)).setText("");
            ((EditText) findViewById(R.id.EditRTCPPort)).setText("20001");
            ((EditText) findViewById(R.id.EditHTTPPort)).setText("9900");
            ((EditText) findViewById(R.id.EditRTPPort)).setText("20000");
            ((EditText) findViewById(R.id.EditRTSPPort)).setText("1024");
            ((EditText) findViewById(R.id.EditTCPPort1)).setText("5500");
            ((CheckBox) findViewById(R.id.enablePortFwd)).setChecked(false);
            ((CheckBox) findViewById(R.id.enableSite)).setChecked(true);
        }
        else {
        	// Editing existing server, show value of the server
        	TextView title = (TextView) findViewById(R.id.txtTitle);
            okButton.setText("Update");
            title.setText("Edit Server Settings");
            
            
            // The edit index must lie within the site array and point to a filled slot, or these
            // reads throw.
            String IPFromServer = m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_u_ipAddress;
            String userNameFromServer = m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_u_userName;
            String passwordFromServer = m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_u_password;
            ip.setText(IPFromServer);				
            ((EditText) findViewById(R.id.EditUser)).setText(userNameFromServer);
            ((EditText) findViewById(R.id.EditPassword)).setText(passwordFromServer);
            ((EditText) findViewById(R.id.EditRTCPPort)).setText(m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_i_rtcpPort+"");
            ((EditText) findViewById(R.id.EditHTTPPort)).setText(m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_i_httpPort+"");
            ((EditText) findViewById(R.id.EditRTPPort)).setText(m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_i_rtpPort+"");
            ((EditText) findViewById(R.id.EditRTSPPort)).setText(m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_i_rtspPort+"");
            ((EditText) findViewById(R.id.EditTCPPort1)).setText(m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_i_tcpPort+"");        
            ((CheckBox) findViewById(R.id.enablePortFwd)).setChecked(m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_b_portFwdEnabled);
            ((CheckBox) findViewById(R.id.enableSite)).setChecked(m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_editServerIndex].m_b_siteEnabled);
        }
        // Starts with the login panel showing; the edit-ports button appears only when port
        // forwarding is already checked.
        hidePortFwdLayout();
        if (((CheckBox) findViewById(R.id.enablePortFwd)).isChecked()) {
        		findViewById(R.id.ButtonEditPorts).setVisibility(View.VISIBLE);
        }
        else {
    		findViewById(R.id.ButtonEditPorts).setVisibility(View.GONE);
        }

        if (okButton != null) {
        	// Save in shared preference
        	okButton.setOnClickListener(new View.OnClickListener() {
        		@Override public void onClick(View v) {
            		EditText ip = (EditText) findViewById(R.id.EditTextIP);
            		
            		SharedPreferences loginPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        			SharedPreferences.Editor prefsEditor = loginPrefs.edit();
        			// Saved before any check, so even a rejected duplicate IP becomes the default
        			// for the next new-site form.
        			prefsEditor.putString("IPAddress", ip.getText().toString());
        			prefsEditor.commit();
        			
        			// Editing writes straight into the existing slot, so no duplicate check or new
        			// object is needed.
        			if (m_i_editServerIndex != -1) {
        				  m_i_currentSiteIndex = m_i_editServerIndex;
        				  // editing existing server, do not need to allocate new object
        			}
        			else {
        				// check whether current site is already in the list
          				for (int i=0; i<m_u_application.m_u_serverSiteMgr.m_i_numSites; i++) {
        					if (m_u_application.m_u_serverSiteMgr.m_u_serverSite[i].m_u_ipAddress.compareTo(ip.getText().toString()) == 0) {
        						Intent loginStatusIntent = new Intent(v.getContext(), SvSMSAddServerStatusActivity.class);  
        						loginStatusIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        						Bundle b = new Bundle();			  
        						b.putString("connectionStatus", "This site is already added.");
        						loginStatusIntent.putExtras(b);
        		        	    startActivity(loginStatusIntent);
        		        	    finish();
        						return;
        					}
        				}

            			// add it
        				m_i_currentSiteIndex = m_u_application.m_u_serverSiteMgr.m_i_numSites;
        				// A new site goes into the slot just past the last used one; with 2 sites
        				// it lands at index 2 and the count becomes 3 only at the increment
        				// further down, after its fields are filled. The array must already have
        				// room for it.
        				m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex] = new SvSMSServerSite(m_u_application);
        			}
        			m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_u_ipAddress = ip.getText().toString(); 
        			m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_b_reconnectServer = true; 
            		
    				CheckBox portFwdCheckBox = (CheckBox) findViewById(R.id.enablePortFwd);
            		// If port forwarding is disabled, only set the default login port
            		if (!portFwdCheckBox.isChecked()) {
                		{
                    		// Without forwarding, only the login port is reset to the standard
                    		// value; the stored RTCP, HTTP, RTP and RTSP ports are left as they
                    		// are.
                    		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_portNumber = SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_NUMBER_PORT_START1;
                		}
            		}
            		else {
                		EditText portNumber1 = (EditText) findViewById(R.id.EditTCPPort1);
                		// With forwarding, the login port comes from the TCP field; "5500" gives
                		// 5500, while text that is not a number gives the standard port.
                		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_portNumber = parsePort(portNumber1, SvSMSSocketManagerCommon.SV_SMS_COMMUNICATION_NUMBER_PORT_START1);
            		}
            		// Save login and port forwarding related settings
            		EditText userName = (EditText) findViewById(R.id.EditUser);
            		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_u_userName = userName.getText().toString(); 

            		EditText password = (EditText) findViewById(R.id.EditPassword);
            		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_u_password = password.getText().toString();
            		
            		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_b_portFwdEnabled = portFwdCheckBox.isChecked();
            		
            		// Site related information
            		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_s_siteName = ip.getText().toString();
            		// This flag decides below whether the site is connected or disabled.
            		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_b_siteEnabled = ((CheckBox) findViewById(R.id.enableSite)).isChecked();

        			if (m_i_editServerIndex < 0) {
        				// Only a new site grows the count; an edited site already occupies its
        				// slot.
        				m_u_application.m_u_serverSiteMgr.m_i_numSites += 1;
            		}
            		
        			// With port forwarding, take the port numbers entered by the user
            		if (portFwdCheckBox.isChecked() == true) {
                		{
                    		EditText rtcpPort = (EditText) findViewById(R.id.EditRTCPPort);
                    		// Each port keeps the site's current value when its field does not
                    		// hold a number.
                    		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_rtcpPort = parsePort(rtcpPort, m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_rtcpPort);

                    		EditText httpPort = (EditText) findViewById(R.id.EditHTTPPort);
                    		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_httpPort = parsePort(httpPort, m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_httpPort);

                    		EditText rtpPort = (EditText) findViewById(R.id.EditRTPPort);
                    		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_rtpPort = parsePort(rtpPort, m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_rtpPort);

                    		EditText rtspPort = (EditText) findViewById(R.id.EditRTSPPort);
                    		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_rtspPort = parsePort(rtspPort, m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_rtspPort);

                    		EditText portNumber1 = (EditText) findViewById(R.id.EditTCPPort1);
                    		m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_tcpPort = parsePort(portNumber1, m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_i_tcpPort);
                		}
            		}
            		
            		// make sure if it is enabled, connect to the server
            		if ( m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_b_siteEnabled ) {
            			// The list is saved before connecting, so the new settings persist even if
            			// the connection fails; the activity finishes later from the handler, not
            			// here.
            			m_u_application.m_u_serverSiteMgr.saveServers();
            			connectServer();
                   		// Notify the event receiver service about the new server site
                  		Intent serviceIntent = new Intent(getApplicationContext(), SvSMSEventRecverService.class);
                  		serviceIntent.setAction("test.action.newServer");
                		startService(serviceIntent);
            		}
            		else {
        	            // A disabled site is still saved, then message 1 ends the screen through
        	            // the same handler path as a finished connection.
        	            m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].disableSite();
        	            m_u_application.m_u_serverSiteMgr.saveServers();
        	            m_u_updateVideoPageHandler.obtainMessage(1).sendToTarget();
            		}
        		}
            });
		
        }
	
        // Cancel finishes without setResult, so the caller receives RESULT_CANCELED and nothing
        // from this screen's form is stored.
        Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        
        if (cancelButton != null) {
        	cancelButton.setOnClickListener(new View.OnClickListener() {
        		@Override public void onClick(View v) {
        			finish();
        		}
        	});
        }
        //Sets filter for text view to accept valid IP address
        ip.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Only insertions are checked; a deletion has end equal to start and falls through
                // to null, which keeps it as typed.
                if (end > start) {

                    String destTxt = dest.toString();
                    // Builds the text the field would hold if this edit were accepted.
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    // Accepts one to four dot-separated groups of one to three digits, with a
                    // trailing dot allowed so partial input like "192.168." can be typed; "192..1"
                    // or "1.2.3.4.5" fails.
                    if (!resultingTxt.matches ("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) { 
                        return ""; 
                    } else { 
                        // String.split drops trailing empty strings, so "192.168." splits into
                        // "192" and "168" and the trailing dot needs no range check.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i=0; i<splits.length; i++) { 
                            // A group such as "256" rejects the whole edit; returning an empty
                            // string discards the typed characters.
                            if (Integer.valueOf(splits[i]) > 255) { 
                            	return ""; 
                            }
                        } 
                    } 
                }
                // Null tells the framework to keep the edit unchanged.
                return null; 
            } 
        }}); 
        
        final CheckBox portFwdCheckBox = (CheckBox) findViewById(R.id.enablePortFwd);
        // The same checkbox is fetched as a Button; the cast works because CheckBox extends
        // Button.
        Button portFwdButton = (Button) findViewById(R.id.enablePortFwd);
    	// Done returns to the login panel and shows the edit-ports button only while forwarding is
    	// checked.
    	Button buttonDone = (Button) findViewById(R.id.ButtonPortFwdDone);
    	buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				hidePortFwdLayout();
	    		if (((CheckBox) findViewById(R.id.enablePortFwd)).isChecked()) {
	        		findViewById(R.id.ButtonEditPorts).setVisibility(View.VISIBLE);
	    		}
	    		else {
	        		findViewById(R.id.ButtonEditPorts).setVisibility(View.GONE);
	    		}
			}
    	});
        
		// Checking forwarding opens the port panel and enables the port fields; unchecking hides
		// the edit-ports button and disables them, so their values can no longer be changed.
		portFwdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (portFwdCheckBox.isChecked()) {
					showPortForwardLayout();
					findViewById(R.id.EditRTCPPort).setEnabled(true);
					findViewById(R.id.EditHTTPPort).setEnabled(true);
					findViewById(R.id.EditRTPPort).setEnabled(true);
					findViewById(R.id.EditRTSPPort).setEnabled(true);
					findViewById(R.id.EditTCPPort1).setEnabled(true);
	        		
				}
				else {
					findViewById(R.id.ButtonEditPorts).setVisibility(View.GONE);
					findViewById(R.id.EditRTCPPort).setEnabled(false);
					findViewById(R.id.EditHTTPPort).setEnabled(false);
					findViewById(R.id.EditRTPPort).setEnabled(false);
					findViewById(R.id.EditRTSPPort).setEnabled(false);
					findViewById(R.id.EditTCPPort1).setEnabled(false);
				}
			}
        });

		Button buttonEditPorts = (Button) findViewById(R.id.ButtonEditPorts);
		// Reopens the port panel for an already enabled forwarding setting.
		buttonEditPorts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPortForwardLayout();	
	    		if (((CheckBox) findViewById(R.id.enablePortFwd)).isChecked()) {
	    		        	findViewById(R.id.ButtonEditPorts).setVisibility(View.VISIBLE);
	    		}
	    		else {
	    		        	findViewById(R.id.ButtonEditPorts).setVisibility(View.GONE);
	    		}

			}
        });
	}
    
	/**
	 * Creates an array of the same element type through reflection and copies the first min(old,
	 * new) elements; shrinking 5 elements to 3 keeps elements 0 to 2, and growing leaves the extra
	 * slots null.
	 */
	private static Object resizeArray(Object oldArray, int newSize) {
	    int oldSize = Array.getLength(oldArray);
	    Class elementType = oldArray.getClass().getComponentType();
	    Object newArray = Array.newInstance(elementType,newSize);
	    int preserveLength = Math.min(oldSize,newSize);
	    if (preserveLength > 0)
	    {
	            System.arraycopy (oldArray, 0, newArray, 0, preserveLength);
	    }
			return newArray;
	}

    /**
     * Keeps the first entry for each channel ID, in input order. For IDs A, B, A, C the result
     * holds A, B, C. Any exception is logged and whatever was built so far is returned: null if it
     * failed before allocation, otherwise the full-length array that was not yet shrunk.
     */
    public static SvSMSServerStreamInfo[] removeDuplicates(SvSMSServerStreamInfo[] videoChannelList) {
    	SvSMSServerStreamInfo[] processedVideoChannelList = null;
    	boolean b_foundTheSameHashEntry = false;
		try {
	    	// An empty input array skips this block, so null is returned.
	    	if (videoChannelList.length > 0) {
	    		processedVideoChannelList = new SvSMSServerStreamInfo[videoChannelList.length];
	    		processedVideoChannelList[0] = videoChannelList[0];
	    		int k = 1;

	    		// The first element is already seeded, so at i = 0 it matches itself and is not
	    		// copied twice.
	    		for (int i=0; i<videoChannelList.length; i++) {
	    			b_foundTheSameHashEntry = false;
	    			for (int j=0; j<k; j++) {
	    				if (processedVideoChannelList[j].m_c_channelID.compareTo(videoChannelList[i].m_c_channelID) == 0) {
	    					b_foundTheSameHashEntry = true;
	    				}
	    			}
	    			if (!b_foundTheSameHashEntry) {
	    				// not matched, copy it
	    				processedVideoChannelList[k] = videoChannelList[i];
	    				k++;
	    			}
	    		}
	    		// Cuts the array to the k unique entries so callers see no trailing nulls.
	    		processedVideoChannelList = (SvSMSServerStreamInfo[]) resizeArray(processedVideoChannelList, k);
	    	}
		}
		catch (Exception e) {
			Log.v("smsclient", e.toString());
		}
		return processedVideoChannelList;
	}
    
	private Animation inFromLeftAnimation() {
	    // Slides a view in from one parent width to the left to its own position over 200 ms,
	    // speeding up as it goes.
	    Animation inFromLeft = new TranslateAnimation(
	        Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	    );
	    inFromLeft.setDuration(200);
	    inFromLeft.setInterpolator(new AccelerateInterpolator());
	    return inFromLeft;
	}
	private Animation outToRightAnimation() {
	    // Slides a view from its own position to one parent width to the right over 200 ms.
	    Animation outtoLeft = new TranslateAnimation(
	        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
	        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	    );
	    outtoLeft.setDuration(200);
	    outtoLeft.setInterpolator(new AccelerateInterpolator());
	    return outtoLeft;
	}	
	private void showPortForwardLayout() {
		LinearLayout buttons = (LinearLayout) findViewById(R.id.layoutLoginButtons);
		LinearLayout loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		LinearLayout portFwdLayout = (LinearLayout) findViewById(R.id.PortFrwdLayout);
		
		// The visibility checks stop the slide animations from replaying when the port panel is
		// already showing.
		if ( loginLayout.getVisibility() != View.GONE) {
			
		    loginLayout.setAnimation(outToRightAnimation());
		    buttons.setAnimation(outToRightAnimation());
		    loginLayout.setVisibility(View.GONE);
		    buttons.setVisibility(View.GONE);
		}
		
		if ( portFwdLayout.getVisibility() != View.VISIBLE) {
		    portFwdLayout.setAnimation(inFromLeftAnimation());
		    portFwdLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Runs its animations on every call, including the first one in onCreate.
	 */
	private void hidePortFwdLayout() {
		LinearLayout buttons = (LinearLayout) findViewById(R.id.layoutLoginButtons);
		LinearLayout loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		LinearLayout portFwdLayout = (LinearLayout) findViewById(R.id.PortFrwdLayout);
		
	    loginLayout.setAnimation(inFromLeftAnimation());
	    buttons.setAnimation(inFromLeftAnimation());
	    loginLayout.setVisibility(View.VISIBLE);
	    buttons.setVisibility(View.VISIBLE);
	
	    portFwdLayout.setAnimation(outToRightAnimation());
	    portFwdLayout.setVisibility(View.GONE);
	}
	
    // Called when the server connection attempt is done; closes the dialog and returns the result
    public Handler m_u_updateVideoPageHandler = new Handler() {
        // The handler is created during construction on the main thread, so messages sent from the
        // connection thread run on the UI thread. The message content and the connection outcome
        // are ignored; the result is always OK with status 1.
        @Override
        public void handleMessage(Message msg) {        	

        	if (m_u_connectingDlg != null) {
        		m_u_connectingDlg.dismiss();
        	}
        	Intent i = new Intent();
        	i.putExtra(SvSMSAndroidClientApplicationData.ADD_SITE_STATUS, 1); 
        	setResult(RESULT_OK, i);
        	finish();
        }
    }; 
    
       /**
        * The thread calls manageServerConnection and sets the shared at-least-one-connected flag
        * only when that returns more than 0. It then posts message 1 on success or failure alike.
        */
       void connectServer() {
    	   Thread serverItemConnThread = new Thread() {
    		    public void run() {
    				if (m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].manageServerConnection() > 0) {	// success
    					m_u_application.m_b_atleastOneServerConnected = true;
    				}
    				m_u_updateVideoPageHandler.obtainMessage(1).sendToTarget();
    		    }
    		};

    		// The OK handler calls this only for enabled sites, so the check repeats a condition
    		// already met there.
    		if (m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_b_siteEnabled) {
        		// The thread starts before the dialog is shown, but the handler cannot run until
        		// this UI-thread call returns, so the dialog is always shown before it is
        		// dismissed.
        		serverItemConnThread.start();	// start manage server connection thread
        		// One dialog is kept and reused for later attempts in this activity.
        		if (m_u_connectingDlg == null) {
        				m_u_connectingDlg = new ProgressDialog(this);
        		}
        		m_u_connectingDlg.setMessage("Connecting to server site "+ m_u_application.m_u_serverSiteMgr.m_u_serverSite[m_i_currentSiteIndex].m_s_siteName);
        		m_u_connectingDlg.setIndeterminate(true);
        		m_u_connectingDlg.setCancelable(false);
        		m_u_connectingDlg.show();
    		}
			
    	}

	// the port typed in that field, or the given one when the field holds no number
	int parsePort(EditText portText, int defaultPort) {
		// Integer.parseInt rejects empty text and surrounding spaces, so "" or " 80" give the
		// default while "80" gives 80.
		try {
			return Integer.parseInt(portText.getText().toString());
		}
		catch (NumberFormatException e) {
			return defaultPort;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass handles the key first; Back or Home then also finishes the screen, and
		// the superclass's answer is returned.
		boolean b_handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		}
		return b_handled;
	}	
}
