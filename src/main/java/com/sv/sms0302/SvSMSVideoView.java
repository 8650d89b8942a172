/*
 * A FrameLayout that inflates a video layout and places the video windows kept in the application
 * object in a grid. It also runs the site and camera spinners, a snapshot button and pan/tilt/zoom
 * buttons. createSiteCameraSpinners and updateCameraList fill the spinners from the server site
 * manager. createVideoGrid lays out a title and a video window for each tile, then calls
 * updateVideoView to sync the spinners and title with the current server and channel. A user pick
 * in a spinner reaches the main activity through changeVideoSourceFullScreen. All methods read the
 * shared state in the application object (current server and channel index, rows, columns, window
 * array), and createVideoGrid must run before updateVideoView does anything.
 */
package com.sv.sms0302;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SvSMSVideoView extends FrameLayout {
	
	public int m_i_pageIndex = 0; // 0 is the first page, 1 is the second page - this is useful only when displaying
									// more than 1x1 videos on the screen
	public int m_i_displayStartIndex = 0;
	/**
	 * Application-wide object, fetched in init, that holds the server sites, the current server
	 * and channel indexes, the grid size and the array of video windows.
	 */
	SvSMSAndroidClientApplicationData m_u_appData = null;
	
	public int VIDEO_VIEW_WIDTH = 320;
	public int VIDEO_VIEW_HEIGHT = 240;
	
	/**
	 * Gap in pixels that createVideoGrid uses between tiles both across and down the grid.
	 */
	public int HORIZONTAL_MARGIN=5;
	
	public int PAGE_TITLE_ID = 1000;
	public int SNAPSHOT_IMAGE_ID = 1001;
	public int VIDEO_TITLE_ID = 1001;
	/**
	 * Filled in by createVideoGrid from the PTZ panel and spinner row, so the 1x1 layout can leave
	 * room for them.
	 */
	public int ptzButtonsHeight = 0;
	public int spinnerHeight = 0;
	
	TextView m_u_textviewTitle = null;
	RelativeLayout m_u_container = null, m_u_ptzView = null;
	LinearLayout m_u_spinnerLayout = null;
	ImageButton m_u_snapshotButton = null, m_u_ptzLeft = null, m_u_ptzRight = null, m_u_ptzUp = null, m_u_ptzDown = null,
			m_u_ptzZoomIn = null, m_u_ptzZoomOut = null;
	
	FrameLayout m_u_parentFrameLayout = null;
	Spinner m_u_siteSelectSpin = null, m_u_cameraSelectSpin = null;
	/**
	 * The two spin flags are set by a touch on their spinner and cleared after the matching
	 * selection is handled. m_b_viewCreated makes createVideoGrid build the grid once and gates
	 * updateVideoView.
	 */
	boolean m_b_cameraSpinSelected = false, m_b_siteSpinSelected = false, m_b_viewCreated = false;
	
	/**
	 * Placeholder entries put in the camera spinner or a tile title when a site has no usable
	 * channels; they are sorted along with real names.
	 */
	String NOT_CONNECTED_STRING = "Not Connected", NOT_ENABLED_STRING = "Not Enabled", NO_CHANNELS = "No Channels", 
			NO_VIDEOS = "No Video";
	
	Context 	m_u_context = null;		
	View 		root = null;

    /**
     * The context is kept before init because init needs it to reach the application object, the
     * inflater and the system services.
     */
    public SvSMSVideoView(Context context){
    	super(context);
    	
    	m_u_context = context;
        init();
    }
    
    /**
     * Inflates the layout, looks up every child view and wires all listeners, then adds the
     * inflated root as this view's only child.
     */
    private void init(){
    	m_u_appData = (SvSMSAndroidClientApplicationData)m_u_context.getApplicationContext();
    	
    	LayoutInflater inflater =     
                (LayoutInflater)m_u_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    	root = inflater.inflate(R.layout.video_layout, null);
    	m_u_parentFrameLayout = (FrameLayout)root.findViewById(R.id.videoParentFrameLayout);
    	m_u_container = (RelativeLayout)root.findViewById(R.id.videoLayout);										
		m_u_ptzView = (RelativeLayout)root.findViewById(R.id.ptzLayout);
		m_u_spinnerLayout = (LinearLayout)root.findViewById(R.id.spinnerLayout);
		m_u_ptzRight = (ImageButton)root.findViewById(R.id.ptzright);
		m_u_ptzUp = (ImageButton)root.findViewById(R.id.ptzup);
		m_u_ptzDown = (ImageButton)root.findViewById(R.id.ptzdown);
		m_u_ptzZoomIn = (ImageButton)root.findViewById(R.id.ptzzoomin);
		m_u_ptzZoomOut = (ImageButton)root.findViewById(R.id.ptzzoomout);
		m_u_ptzLeft = (ImageButton)root.findViewById(R.id.ptzleft);
		m_u_snapshotButton = (ImageButton)root.findViewById(R.id.snapshotButton);
		m_u_cameraSelectSpin = (Spinner)root.findViewById(R.id.spinnerChannel);
		m_u_siteSelectSpin = (Spinner)root.findViewById(R.id.spinnerSite);

		// The listener removes itself on its first call, so its body runs after the first layout
		// pass only.
		ViewTreeObserver vto = root.getViewTreeObserver();
	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	        @Override
	        public void onGlobalLayout() {
	            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

	            int height = root.getHeight();
	        }
	    });
	  
	    // Returning false leaves the touch to the spinner so its dropdown still opens; the flag
	    // marks the next selection as made by the user.
	    m_u_siteSelectSpin.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	m_b_siteSpinSelected = true;
		        return false;
		    }
		});
	    
	    m_u_siteSelectSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				
				// setAdapter and setSelection also fire onItemSelected, so without this check a
				// refresh done in code would switch the video source.
				if(m_b_siteSpinSelected){

			    	String siteName = m_u_siteSelectSpin.getSelectedItem().toString();
					// A negative index means the spinner text matches no known site, as with a
					// placeholder entry; the method then stops before changing any state.
					int indx = m_u_appData.m_u_serverSiteMgr.getSiteIndexFromName(siteName);
					
					if(indx < 0)
		    			return;
					
					m_u_appData.m_i_currServerIndx = indx;
					
					List<String> list = new ArrayList<String>();

					// Builds the camera list for the chosen site: its channel names when
					// connected, otherwise a single placeholder telling why no channels are
					// listed.
					if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[indx].m_b_connectionSuccess){
						if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[indx].m_i_numChannels == 0)
							list.add(NO_CHANNELS);
						else {
							for(int i=0;i<m_u_appData.m_u_serverSiteMgr.m_u_serverSite[indx].m_i_numChannels;i++){
								list.add(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[indx].m_u_videoStreamsInfo[i].m_c_channelName);
							}
						}
					}
					else {
						if(!m_u_appData.m_u_serverSiteMgr.m_u_serverSite[indx].m_b_siteEnabled){
							list.add(NOT_ENABLED_STRING);
				            showHidePTZButtons();
						}
						else {
							list.add(NOT_CONNECTED_STRING);
				            showHidePTZButtons();
						}
					}
					
					// Names are sorted, so a spinner position is not a channel index; that is why
					// the camera index is looked up by name below.
					Collections.sort(list);

		            ArrayAdapter<String> adapter = new ArrayAdapter<String> (m_u_context, android.R.layout.simple_spinner_item, list);
		            m_u_cameraSelectSpin.setAdapter(adapter);
		            adapter.notifyDataSetChanged();

		            // When the site has channels, the first entry of the new sorted list is shown
		            // full screen and the video area is made visible; otherwise the video area and
		            // snapshot button are hidden.
		            if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[indx].m_b_connectionSuccess &&
		            		m_u_appData.m_u_serverSiteMgr.m_u_serverSite[indx].m_i_numChannels > 0){
		            	//display the currently selected channel of this site
				            	int cameraIndx = m_u_appData.m_u_serverSiteMgr.getCameraIndexFromSiteNameCamName(siteName, m_u_cameraSelectSpin.getSelectedItem().toString());
				            	SvSMSMainActivity act = (SvSMSMainActivity) (m_u_context);
				            	act.changeVideoSourceFullScreen(siteName, cameraIndx);
				            	m_u_container.setVisibility(View.VISIBLE);
				            	m_u_snapshotButton.setVisibility(View.VISIBLE);
                        } else {
	            			m_u_container.setVisibility(View.INVISIBLE);
	            			m_u_snapshotButton.setVisibility(View.INVISIBLE);
                        }
					
                    // Cleared here so the next selection done in code, with no touch first, is
                    // ignored.
                    m_b_siteSpinSelected = false;
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	    });
	    
	    m_u_cameraSelectSpin.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	m_b_cameraSpinSelected = true;
		        return false;
		    }
		});
	    
	    m_u_cameraSelectSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int pos, long arg3) {
				
				// Same touch-flag check as the site spinner, so only a user pick changes the
				// displayed camera.
				if(m_b_cameraSpinSelected){
					
						String siteName = m_u_siteSelectSpin.getSelectedItem().toString();
		    	    	String cameraName = m_u_cameraSelectSpin.getSelectedItem().toString();
		    	    	SvSMSMainActivity act = (SvSMSMainActivity) (m_u_context);
		    	    	// The sorted spinner order differs from the channel order, so the camera
		    	    	// index comes from the site and camera names; a negative result leaves the
		    	    	// source as it was.
		    	    	int indx = m_u_appData.m_u_serverSiteMgr.getCameraIndexFromSiteNameCamName(
		    	    			siteName,
		    	    			cameraName);
		    	    	
		    	    	if(indx >= 0){
		    	    		//put this camera in the main display
		    	    		act.changeVideoSourceFullScreen(siteName, indx);
		    	    	}
		    	    	
		    	    	m_b_cameraSpinSelected = false;
		    	    }
				}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	    });
	    
	    m_u_snapshotButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                      
                  // Flag in the application object; when false the user gets a toast and no
                  // snapshot is tried.
                  if(m_u_appData.m_b_snapshot == false){
                        Toast.makeText(getContext(), "Snapshot cannot be saved. Please make sure write permission is granted to the application.", Toast.LENGTH_LONG).show();
                        
                        return;
                  }
                  
                  // The snapshot is taken from the first tile of the current page, and the shutter
                  // sound plays only when takeSnapshot reports success.
                  if(m_u_appData.m_u_windowArray[m_i_displayStartIndex].takeSnapshot()){
                        AudioManager mgr = (AudioManager)m_u_context.getSystemService(Context.AUDIO_SERVICE);

                        MediaActionSound sound = new MediaActionSound();
                        sound.play(MediaActionSound.SHUTTER_CLICK);
                  }
            }
            
      });
	    
	    // Each PTZ button starts a motion on finger down and sends ptzStop on finger up, so the
	    // camera moves only while the button is held.
	    m_u_ptzZoomOut.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        // Returning true consumes ACTION_DOWN; a listener that does not consume the down
		        // event receives no ACTION_UP for that gesture, and the stop would never be sent.
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		            	// PTZ commands always go to the window at m_i_displayStartIndex, the first
		            	// tile of the current page.
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzZoomOut();
		                break;
		            }	            	
		            case MotionEvent.ACTION_UP: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzStop();
		            	break;
		            }             
		            default:
		                break;
		        }
		        return true;
		    }
		});
	    
	    m_u_ptzZoomIn.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzZoomIn();
		                break;
		            }	            	
		            case MotionEvent.ACTION_UP: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzStop();
		            	break;
		            }             
		            default:
		                break;
		        }
		        return true;
		    }
		});
	    
	    m_u_ptzRight.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzRight();
		                break;
		            }	            	
		            case MotionEvent.ACTION_UP: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzStop();
		            	break;
		            }             
		            default:
		                break;
		        }
		        return true;
		    }
		});
	    
	    m_u_ptzLeft.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzLeft();
		                break;
		            }	            	
		            case MotionEvent.ACTION_UP: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzStop();
		            	break;
		            }             
		            default:
		                break;
		        }
		        return true;
		    }
		});
	    
	    m_u_ptzUp.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzUp();
		                break;
		            }	            	
		            case MotionEvent.ACTION_UP: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzStop();
		            	break;
		            }             
		            default:
		                break;
		        }
		        return true;
		    }
		});
	    
	    m_u_ptzDown.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzDown();
		                break;
		            }	            	
		            case MotionEvent.ACTION_UP: {
		            	m_u_appData.m_u_windowArray[m_i_displayStartIndex].ptzStop();
		            	break;
		            }             
		            default:
		                break;
		        }
		        return true;
		    }
		});
		
    	addView(root);
    }
    
    /**
     * Builds the tile grid in m_u_container from the rows and columns in the application object;
     * runs once per view because it returns early once m_b_viewCreated is set.
     */
    void createVideoGrid(){
		try {
			if(m_u_container == null)
				return;
			
			if(m_b_viewCreated){
				return;
			}
			
			// measure a sample text view to get the title height
			TextView txt = new TextView(m_u_context);
			txt.setText("bla");
	        // Measure specs of zero mean unspecified, so the measured height is the natural height
	        // of one line of text, used as the title bar height.
	        txt.measure(0, 0);

		int titleHeight = txt.getMeasuredHeight();
		
		// First window index on the current page: for a 2x2 grid, page 0 starts at 0 and page 1 at
		// 4.
		m_i_displayStartIndex = m_i_pageIndex * (m_u_appData.m_i_numRows * m_u_appData.m_i_numCols);
		
		m_u_container.removeAllViewsInLayout();
		
		WindowManager wm = (WindowManager) m_u_context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		int screenHeight = m_u_appData.m_i_screenHeight;
		
		// getHeight is zero until the PTZ panel has been laid out, so these values depend on
		// whether a layout pass has already happened.
		ptzButtonsHeight = m_u_ptzView.getHeight();
	    spinnerHeight = m_u_spinnerLayout.getMeasuredHeight();
		
		// Only the 1x1 layout shows the spinner row and PTZ panel, so only then is their height
		// taken from the usable screen height.
		if(m_u_appData.m_i_numRows == 1 && m_u_appData.m_i_numCols == 1)
			screenHeight = screenHeight - ptzButtonsHeight - spinnerHeight;
		
		// Takes one margin plus one title height per row, plus one extra. For a 2x2 grid, a screen
		// height of 800, titleHeight 30 and margin 5 give 800 - 3*35 = 695.
		int totalVideoHeight = (screenHeight - (m_u_appData.m_i_numRows+1)*(HORIZONTAL_MARGIN + titleHeight));
				
		int videoTileHeight = totalVideoHeight/m_u_appData.m_i_numRows;
		// Each tile gets a 4:3 width from its height: 695/2 = 347 high gives 347*4/3 = 462 wide.
		int videoTileWidth = videoTileHeight * 4/3;
		int videoTileWidthMax = ((display.getWidth() - 
			(m_u_appData.m_i_numCols+1)*(HORIZONTAL_MARGIN)))
			/(m_u_appData.m_i_numCols);
		
		// If the 4:3 width does not fit the screen width, width wins and height becomes 3/4 of it.
		// With a display width of 720 and two columns, the maximum is (720 - 15)/2 = 352, so the
		// tile becomes 352 by 264.
		if(videoTileWidth > videoTileWidthMax){
			videoTileWidth = videoTileWidthMax;
			videoTileHeight = (int)(videoTileWidth * 0.75);
		}
		
		// Spreads the width left over by the tiles evenly over the gaps: (720 - 2*352)/3 = 5
		// pixels in the example.
		int MARGIN = (display.getWidth() - 
						m_u_appData.m_i_numCols*(videoTileWidth)) 
						/(m_u_appData.m_i_numCols + 1);
		
		int indx = m_i_displayStartIndex;

		if(m_u_appData.m_i_numRows == 1 && m_u_appData.m_i_numCols == 1){
			m_u_spinnerLayout.setVisibility(View.VISIBLE);
			showHidePTZButtons();
		}
		else {
			m_u_spinnerLayout.setVisibility(View.INVISIBLE);
				m_u_ptzView.setVisibility(View.INVISIBLE);
			}
			
		for(int rows=0;rows<m_u_appData.m_i_numRows;rows++)
		{
			for(int cols=0;cols<m_u_appData.m_i_numCols;cols++)
		    {
				RelativeLayout.LayoutParams lp = null;
				lp = new RelativeLayout.LayoutParams(videoTileWidth,
		    		titleHeight);
				
				int horzOffset = MARGIN + (cols)*(videoTileWidth + MARGIN);
				int vertOffset;
				
				// The single tile sits just under the spinner row. In a larger grid, each row
				// moves down by a title, a tile and a margin: row 1 of the example starts at 5 +
				// 30 + 264 + 5 = 304.
				if(m_u_appData.m_i_numRows == 1 && m_u_appData.m_i_numCols == 1) vertOffset = 10 + spinnerHeight;
					else vertOffset = HORIZONTAL_MARGIN + (rows)*(titleHeight + videoTileHeight + HORIZONTAL_MARGIN);
				
				lp.setMargins(horzOffset, vertOffset, 0, 0);
				lp.height = titleHeight;
				lp.width = videoTileWidth;
				
				m_u_textviewTitle = new TextView(m_u_context);
				m_u_textviewTitle.setId(VIDEO_TITLE_ID);
				m_u_textviewTitle.setTextColor(Color.WHITE);
				m_u_textviewTitle.setBackgroundColor(Color.rgb(0, 128, 255));
				// The id is replaced with one offset by the window index, so each title gets its
				// own id.
				m_u_textviewTitle.setId(VIDEO_TITLE_ID + indx);
				
				// Every tile gets the same title, built from the current server and, when
				// connected, its current channel name. m_u_textviewTitle ends up pointing at the
				// last title made, which is the one updateVideoView rewrites.
				if(m_u_appData.m_u_serverSiteMgr.m_i_numSites > 0){
					if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_i_numChannels > 0){
						String siteName = m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_s_siteName;
							if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_b_connectionSuccess)
						siteName += "-" + m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_u_videoStreamsInfo[m_u_appData.m_i_currChannelIndx].m_c_channelName;
						 m_u_textviewTitle.setText(siteName);
					}
					else { m_u_textviewTitle.setText(NO_CHANNELS); }
				}
				else { m_u_textviewTitle.setText(NO_VIDEOS); }
				
				m_u_container.addView(m_u_textviewTitle, lp);
				
				RelativeLayout.LayoutParams snapshotLp = null;
				snapshotLp = new RelativeLayout.LayoutParams(videoTileWidth,
							videoTileHeight);
				
				snapshotLp.setMargins(horzOffset, vertOffset + titleHeight, 
					0, 0);
				
				// With no window array only the titles are laid out.
				if(m_u_appData.m_u_windowArray == null)
					continue;
				
				// A missing window ends the build before m_b_viewCreated is set, so a later call
				// builds the grid again.
				if(m_u_appData.m_u_windowArray[indx] == null){
					return;
				}
		    		
				// A view can have only one parent and addView throws if it already has one, so the
				// window is detached from any earlier container first.
				if( m_u_appData.m_u_windowArray[indx].getParent() != null)
		    	{
					( (ViewGroup)(m_u_appData.m_u_windowArray[indx].getParent() ) ).removeView(m_u_appData.m_u_windowArray[indx]);
		    	}
		    		
		    	m_u_appData.m_u_windowArray[indx].setBackgroundColor(Color.BLACK);
				
				m_u_container.addView(m_u_appData.m_u_windowArray[indx], snapshotLp);
				indx++;
		    }
		}
		
		
		// Set only after every tile is placed; updateVideoView depends on it and would return at
		// once without it.
		m_b_viewCreated = true;
		
		updateVideoView();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
    }
    
    /**
     * Syncs the controls with the current server and channel in the application object: selects
     * the matching site, rebuilds the camera list, sets visibility and rewrites the title.
     */
    void updateVideoView(){
    	try{
	    	if(m_b_viewCreated == false)
	    		return;

	    	if(m_u_appData == null){ return; }
	    	
	    	String siteName = m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_s_siteName;
	    	
	    	// Site names are matched ignoring case. The selection is made in code with the touch
	    	// flag clear, so the site listener ignores it.
	    	for(int i=0;i<m_u_siteSelectSpin.getCount();i++){
	    		String site = m_u_siteSelectSpin.getItemAtPosition(i).toString();
	    		if(site.compareToIgnoreCase(siteName) == 0){
	    			m_u_siteSelectSpin.setSelection(i);
	    			updateCameraList();
	    			break;
	    		}
	    	}
	    	
	    	// The video area and snapshot button are shown only for a connected site that has at
	    	// least one channel.
	    	if((m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_i_numChannels == 0) ||
	    			(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_b_connectionSuccess == false)
	    		)
	    	{
	        	m_u_container.setVisibility(View.INVISIBLE);
	        	m_u_snapshotButton.setVisibility(View.INVISIBLE);
	    	}
	    	else {
	        	m_u_container.setVisibility(View.VISIBLE);
	        	m_u_snapshotButton.setVisibility(View.VISIBLE);
	    	}

	        // PTZ buttons belong to the 1x1 layout only; other layouts leave them as
	        // createVideoGrid set them.
	        if(m_u_appData.m_i_numRows == 1 && m_u_appData.m_i_numCols == 1){
	        	showHidePTZButtons();
	        }
	    	
	    	if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_i_numChannels > 0){
				 String sName = siteName;
					if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_b_connectionSuccess)
			 sName += "-" + m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_u_videoStreamsInfo[m_u_appData.m_i_currChannelIndx].m_c_channelName;
					 m_u_textviewTitle.setText(sName);
	    	} else { m_u_textviewTitle.setText(NO_VIDEOS); }
    	}
		catch(Exception ex){
			ex.printStackTrace();
		}
    }

    
    /**
     * Fills the site spinner with sorted site names, or a single "No Server" entry, selects the
     * first entry and then rebuilds the camera list for it.
     */
    public void createSiteCameraSpinners(){
	    try{
	    	List<String> list = new ArrayList<String>();
	    	if(m_u_appData.m_u_serverSiteMgr.m_i_numSites == 0)
	    		list.add("No Server");
	    	else
	    		for(int i=0;i<m_u_appData.m_u_serverSiteMgr.m_i_numSites;i++){
	    			list.add(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i].m_s_siteName);
	    		}
	    	
	    	Collections.sort(list);

	        ArrayAdapter<String> adapter = new ArrayAdapter<String> (m_u_context, android.R.layout.simple_spinner_item, list);
	        m_u_siteSelectSpin.setAdapter(adapter);
	        m_u_siteSelectSpin.setSelection(0);
	        updateCameraList();
	        
        	// With no sites neither branch runs, and the container keeps its current visibility.
        	if(m_u_appData.m_u_serverSiteMgr.m_i_numSites > 0 && m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_b_connectionSuccess == false){
 	        	m_u_container.setVisibility(View.INVISIBLE);
        	}
        	else if(m_u_appData.m_u_serverSiteMgr.m_i_numSites > 0 && m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_b_connectionSuccess){
	        	m_u_container.setVisibility(View.VISIBLE);
    		}
        }
        catch(Exception ex){
			ex.printStackTrace();
		}
        
    }
    
    /**
     * Finds the site whose name matches the site spinner text, ignoring case, and lists its
     * channel names, or a placeholder that tells whether it has no channels, is not connected or
     * is not enabled.
     */
    private void updateCameraList(){
    try{
    	List<String> cameraNameList = new ArrayList<String>();
    	if(m_u_appData.m_u_serverSiteMgr.m_i_numSites == 0)
    		cameraNameList.add("No Cameras");
    	else {
    		String selectedSite = m_u_siteSelectSpin.getSelectedItem().toString();
    		
        	for(int i=0;i<m_u_appData.m_u_serverSiteMgr.m_i_numSites;i++){
        		if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i].m_s_siteName.compareToIgnoreCase(selectedSite) == 0){
        			if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i].m_b_connectionSuccess){
        				if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i].m_i_numChannels == 0)
    	        			cameraNameList.add(NO_CHANNELS);
        				else {
    	            		for(int j=0;j<m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i].m_i_numChannels;j++){
	        					cameraNameList.add(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i].m_u_videoStreamsInfo[j].m_c_channelName);
	        				}
    	    			
    	    				break;
        				}
    				}
    				else {
    					if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i].m_b_siteEnabled){
		        			cameraNameList.add(NOT_CONNECTED_STRING);
    					}
    					else {
		        			cameraNameList.add(NOT_ENABLED_STRING);
    					}
    				}
    			}
    		}
    	}
    	
    	// After sorting, the current channel is found by name rather than by position; when
    	// several entries match, the last match is the one selected.
    	Collections.sort(cameraNameList);

        ArrayAdapter<String> adapter = new ArrayAdapter<String> (m_u_context, android.R.layout.simple_spinner_item, cameraNameList);
        m_u_cameraSelectSpin.setAdapter(adapter);
        
        int indx = m_u_appData.m_i_currChannelIndx;

        // The name searched for is taken from the current server and channel indexes in the
        // application object, not from the site spinner.
        if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_i_numChannels > 0) {
			for(int j=0;j<m_u_cameraSelectSpin.getCount();j++){
	        	if(m_u_cameraSelectSpin.getItemAtPosition(j).toString().compareToIgnoreCase(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_u_videoStreamsInfo[indx].m_c_channelName) == 0){
	        		m_u_cameraSelectSpin.setSelection(j);
	        	}   
	    	}
        }
    }
    catch(Exception ex){
		ex.printStackTrace();
	}
    }
    
    /**
     * The PTZ panel is shown only when the current server is connected, has channels, its current
     * channel is a PTZ camera, and the user has PTZ access; in every other case it is hidden.
     */
    private void showHidePTZButtons(){
    	try {
			if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_b_connectionSuccess){
				if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_i_numChannels > 0) {
					if(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[m_u_appData.m_i_currServerIndx].m_u_videoStreamsInfo[m_u_appData.m_i_currChannelIndx].m_b_ptzCamera &&
							m_u_appData.m_u_privileges.m_b_PTZAccess){ m_u_ptzView.setVisibility(View.VISIBLE); }
					else { m_u_ptzView.setVisibility(View.INVISIBLE); }
				}
				else { m_u_ptzView.setVisibility(View.INVISIBLE); }
			}
			else { m_u_ptzView.setVisibility(View.INVISIBLE); }
		}
    	catch(Exception ex){
			ex.printStackTrace();
		}
    }
}
