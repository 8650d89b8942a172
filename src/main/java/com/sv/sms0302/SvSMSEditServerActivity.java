/*
 * Lists the server sites held by the application's server site manager and lets the user delete,
 * edit or connect the selected one. The adapter wraps m_displayServers, which updateServerList
 * refills from the manager's array at creation and after a delete. m_i_selectedServer is the index
 * shared by every button. Connect runs manageServerConnection on a worker thread under a progress
 * dialog, then posts to m_u_updateVideoPageHandler, which closes the dialog and redraws the list
 * on the main thread. Deletes are saved through saveServers and then announced to
 * SvSMSEventRecverService.
 */
package com.sv.sms0302;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SvSMSEditServerActivity extends Activity {
	
	ListView m_u_serverList = null;
	ImageButton m_u_deleteServer = null, m_u_editServer = null, m_u_connectServer = null, m_u_backToMenu = null;
	/**
	 * -1 means nothing is selected yet; updateServerList sets it to 0 when sites exist and the
	 * ListView reports no selection.
	 */
	int m_i_selectedServer = -1;
	/**
	 * The adapter holds this same list, so clearing and refilling it followed by
	 * notifyDataSetChanged is enough to change the rows.
	 */
	ArrayList<SvSMSServerSite> m_displayServers = null; 
	SvSMSServerDetailsAdapter m_u_serverListAdapter = null;
	/**
	 * Created on the first connect and reused on later connects.
	 */
	ProgressDialog m_u_connectingDlg = null;
	SvSMSAndroidClientApplicationData m_u_application = null;

	TextView m_u_nositeText = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
    		super.onCreate(savedInstanceState);
    		        
	        setContentView(R.layout.server_list_layout);
	        
	        this.m_u_serverList = (ListView) findViewById(R.id.serverList);
	        this.m_u_deleteServer = (ImageButton) findViewById(R.id.imageDeleteSite);
	        this.m_u_editServer = (ImageButton) findViewById(R.id.imageEditSite);
	        this.m_u_connectServer = (ImageButton) findViewById(R.id.imageConnectSite);
	        this.m_u_backToMenu = (ImageButton) findViewById(R.id.imageBack);
	        this.m_u_application = (SvSMSAndroidClientApplicationData)getApplicationContext();
	        this.m_u_nositeText = (TextView)findViewById(R.id.noSiteText);
	        
	        //create items array of type SvSMServerSite
	        this.m_displayServers = new ArrayList<SvSMSServerSite>(SvSMSAndroidClientApplicationData.MAX_SITES);
 	        
	        //create SvSMSServerDetailsAdapter using above array
	        this.m_u_serverListAdapter = new SvSMSServerDetailsAdapter(this, R.layout.server_row_layout, this.m_displayServers);
	        
	        //set adapter
	        this.m_u_serverListAdapter.notifyDataSetChanged();
	    	this.m_u_serverList.setAdapter(this.m_u_serverListAdapter);
	    	
	    	// The buttons stay enabled; only their visibility changes, through showHideControls.
	    	this.m_u_deleteServer.setEnabled(true);
	        this.m_u_editServer.setEnabled(true);
	        this.m_u_connectServer.setEnabled(true);
	        
	        // This fills the list and may pre-select row 0 before any tap.
	        updateServerList();
	        
	        this.m_u_serverList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        this.m_u_serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) 
				{
					// The row position is used directly as an index into the manager's array,
					// because updateServerList fills the display list in the same order.
					SvSMSEditServerActivity.this.m_i_selectedServer = pos;
					
					SvSMSEditServerActivity.this.m_u_deleteServer.setEnabled(true);
					SvSMSEditServerActivity.this.m_u_editServer.setEnabled(true);
					SvSMSEditServerActivity.this.m_u_connectServer.setEnabled(true);
					SvSMSEditServerActivity.this.m_u_serverListAdapter.setSelectedIndex(pos);
					SvSMSEditServerActivity.this.m_u_serverListAdapter.notifyDataSetChanged();
				}
			});
	        
	        this.m_u_deleteServer.setOnClickListener(new View.OnClickListener() {
				
				// Only the Yes button deletes; No passes a null listener and simply closes the
				// dialog.
				DialogInterface.OnClickListener serverDeleteListener = new DialogInterface.OnClickListener() {
					
	    			public void onClick(DialogInterface dialog, int button) 
	    			{
	    				if( button == DialogInterface.BUTTON_POSITIVE )
	    				{
	    					deleteServer();
	    				}
	    			}
	    		};
	            
				public void onClick(View v) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setMessage("This will disconnect the server and delete it from your list."+
										"Do you want to continue?")
									.setPositiveButton("Yes", serverDeleteListener)
									.setNegativeButton("No", null)
									.show();
				}
	    	});
	    	
	    	this.m_u_editServer.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
							
					Intent i = new Intent(v.getContext(), SvSMSAddServerActivity.class);
					Bundle b = new Bundle();
					// The edit screen receives the manager index of the selected site. This button
					// is visible only when at least one site exists, and in that case the index
					// has been set to 0 or higher.
					b.putInt("serverIndex", m_i_selectedServer);

					i.putExtras(b);
					startActivityForResult(i, SvSMSAndroidClientApplicationData.EDIT_SITE_ACTIVITY_REQUEST);
				}
			});
	    	
	    	this.m_u_backToMenu.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{	    			
	    			finish();
	    		}
	    	});
	    	
	    	this.m_u_connectServer.setOnClickListener(new View.OnClickListener() {
				
				DialogInterface.OnClickListener serverConnectListener = new DialogInterface.OnClickListener() {
					
	    			public void onClick(DialogInterface dialog, int button) 
	    			{
	    				if( button == DialogInterface.BUTTON_POSITIVE )
	    				{
	    					connectServer();
	    				}
	    			}
	    		};
	            
				public void onClick(View v) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					
					// The prompt wording depends on whether the selected site last connected
					// successfully. Both prompts lead to the same connectServer call.
					if( SvSMSEditServerActivity.this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[SvSMSEditServerActivity.this.m_i_selectedServer].m_b_connectionSuccess == true ){
						builder.setMessage("This will disconnect from the site and reconnect."+
								"Do you want to continue?")
							.setPositiveButton("Yes", serverConnectListener)
							.setNegativeButton("No", null)
							.show();
					}
					else{
						builder.setMessage("This will connect to the selected site."+
								"Do you want to continue?")
							.setPositiveButton("Yes", serverConnectListener)
							.setNegativeButton("No", null)
							.show();
					}
				}
	    	});
	    	
	    	// Runs last so that the visibility matches the site count loaded above.
	    	showHideControls();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Compacts the manager's array around the selected site. For example, with sites s0, s1 and s2
     * and index 1 selected, the temporary array holds s0 and s2, these are copied into slots 0 and
     * 1, and the count drops from 3 to 2. Slot 2 still holds s2, but it lies past the count and is
     * not listed.
     */
    void deleteServer()
    {
    	try
    	{
    		if( m_i_selectedServer >= 0 )
	    	{
	    		//delete server and remove from list
	    		SvSMSServerSite[] sites = new SvSMSServerSite[SvSMSAndroidClientApplicationData.MAX_SITES];	    		
	    		int remaining = 0;
	    		
	    		for( int i = 0; i < this.m_u_application.m_u_serverSiteMgr.m_i_numSites; i++ )
	    		{
	    			if( i != m_i_selectedServer )
	    			{
	    				sites[remaining++] = this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[i];
	    			}
	    		}
	    		
	    		//move the remaining servers to the front of the list
	    		for( int i = 0; i < remaining; i++ )
	    		{
	    			this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[i] = sites[i];
	    		}
	    		
	    		// The count is lowered only after the copy, because the loop above reads the old
	    		// count.
	    		this.m_u_application.m_u_serverSiteMgr.m_i_numSites--;
				
				//update server list
	    		updateServerList();
	    		// Hides the list and the action buttons once the last site is removed.
	    		showHideControls();
	    		//save servers to pref
	    		this.m_u_application.m_u_serverSiteMgr.saveServers();
	    		
	    		// Starts the event receiver service with the deleteServer action after the new
	    		// list has been saved.
	    		Intent i = new Intent(getApplicationContext(), SvSMSEventRecverService.class);
				i.setAction("test.action.deleteServer");
				startService(i);
	    	}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Rebuilds the display list from the manager's first m_i_numSites entries. When the ListView
     * reports a negative selected position, the first row is marked and the index is reset to 0.
     */
    void updateServerList()
    {
    	try
    	{
    		int nCount;
		
    		//delete old list
    		for( nCount = this.m_displayServers.size()-1; nCount >= 0; nCount-- )
    		{
    			this.m_displayServers.remove(nCount);
    		}
    		//load from server site manager into display server list
    		for( nCount = 0; nCount < this.m_u_application.m_u_serverSiteMgr.m_i_numSites; nCount++ )
    		{
    			this.m_displayServers.add(this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[nCount]);
    		}
	       	
        this.m_u_serverListAdapter.notifyDataSetChanged();
			
        if( this.m_u_application.m_u_serverSiteMgr.m_i_numSites > 0 && this.m_u_serverList.getSelectedItemPosition() < 0 )
        {
        	this.m_u_serverListAdapter.setSelectedIndex(0);
        	this.m_i_selectedServer = 0;
      		this.m_u_serverListAdapter.notifyDataSetChanged();
        }
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there.
     * That lets the worker thread trigger view changes without touching views itself.
     */
    public Handler m_u_updateVideoPageHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) 
        {
        	if( SvSMSEditServerActivity.this.m_u_connectingDlg != null )
        		SvSMSEditServerActivity.this.m_u_connectingDlg.dismiss();
        	
        	SvSMSEditServerActivity.this.m_u_serverListAdapter.notifyDataSetChanged();
        	// Setting the adapter again makes the ListView rebuild its rows from the current site
        	// objects.
        	SvSMSEditServerActivity.this.m_u_serverList.setAdapter(SvSMSEditServerActivity.this.m_u_serverListAdapter);	    			
        }
    };
    
    void connectServer()
    {
    	try
    	{
    		Thread connectingThread = new Thread()
	     	{
	     		@Override
	     		public void run() 
	     		{
	     			// Bounds-checked against the current count before indexing, because the index
	     			// is read on another thread.
	     			if( SvSMSEditServerActivity.this.m_i_selectedServer >= 0 && 
	     					SvSMSEditServerActivity.this.m_i_selectedServer < SvSMSEditServerActivity.this.m_u_application.m_u_serverSiteMgr.m_i_numSites )
	    			{
	     			int ret = SvSMSEditServerActivity.this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[SvSMSEditServerActivity.this.m_i_selectedServer].manageServerConnection();
	     			
	     			// Only a positive return sets the application-wide flag; nothing here clears
	     			// it.
	     			if( ret > 0)
	        		{
	        			SvSMSEditServerActivity.this.m_u_application.m_b_atleastOneServerConnected = true;
	        		}
	        		
	    		}	     			
	     		// The message is posted whether or not a connection was attempted, so the
	     		// non-cancelable dialog is always dismissed.
	     		SvSMSEditServerActivity.this.m_u_updateVideoPageHandler.obtainMessage(1).sendToTarget();   
	     		}
	     	};
	     	
	     	connectingThread.start();
	     	
	     	if( m_u_connectingDlg == null )
	     		m_u_connectingDlg = new ProgressDialog(this);
	     	
	     	// The dialog text reads the site name on the UI thread using the same selected index.
	     	m_u_connectingDlg.setMessage("Connecting to server site " + this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[this.m_i_selectedServer].m_s_siteName);
	     	m_u_connectingDlg.setIndeterminate(true);
	     	m_u_connectingDlg.setCancelable(false);
	     	m_u_connectingDlg.show();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
     	
    }
    
    void showHideControls()
    {
    	try
    	{
	    	// With zero sites, the list and the three action buttons are hidden and the no-site
	    	// text is shown. The back button is left visible in both cases.
	    	if( this.m_u_application.m_u_serverSiteMgr.m_i_numSites == 0 )
	   		{
	    		m_u_serverList.setVisibility(View.INVISIBLE);
	    		m_u_deleteServer.setVisibility(View.INVISIBLE);
	    		m_u_editServer.setVisibility(View.INVISIBLE);
	    		m_u_connectServer.setVisibility(View.INVISIBLE);
	    		m_u_nositeText.setVisibility(View.VISIBLE);
	   		}
	   		else
	   		{
	   			m_u_serverList.setVisibility(View.VISIBLE);
	    		m_u_deleteServer.setVisibility(View.VISIBLE);
	    		m_u_editServer.setVisibility(View.VISIBLE);
	    		m_u_connectServer.setVisibility(View.VISIBLE);
	    		m_u_nositeText.setVisibility(View.INVISIBLE);
	   		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
             Intent data) {
    	
    	// Only the edit request is handled, and the result code is ignored. The handler redraws
    	// rows from m_displayServers without reloading it from the manager.
    	if( requestCode == SvSMSAndroidClientApplicationData.EDIT_SITE_ACTIVITY_REQUEST )
    	{
    		try
        	{
    			// Display list
        		m_u_updateVideoPageHandler.obtainMessage(1).sendToTarget();
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
		}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
    	// As in the other screens, Back or Home finishes the activity after the superclass sees
    	// the key.
    	boolean b_handled = super.onKeyDown(keyCode, msg);
		    	
    	if( (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME) )
    	{
    		finish();
    	}
    	
    	return b_handled;
    }
}
