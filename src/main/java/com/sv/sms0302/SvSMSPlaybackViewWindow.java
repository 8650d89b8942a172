/*
 * Builds the playback screen: it inflates the playback layout, sizes and inserts a
 * SvSMSPlaybackVideoWindow below the title bar, and drives it from a row of transport buttons. The
 * constructor runs init, which calls createPlaybackCtrlButtons first, because that step measures
 * the title height and creates the video window that init then lays out. Each button handler
 * forwards its action to the video window, then enables or greys out buttons to show the new mode.
 * disableButton and enableButton toggle both the enabled flag and a grey tint. The transport
 * buttons start disabled, and within this class opening the settings dialog is the first step that
 * enables them.
 */
package com.sv.sms0302;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SvSMSPlaybackViewWindow extends RelativeLayout
{
	
	
	ImageButton m_u_settingsButton = null;
	
	
	
	/**
	 * Speed and frame-step controls. The next/prev frame pair is enabled only by the pause
	 * handler, and enableAllButtons leaves it untouched.
	 */
	ImageButton m_u_buttonFwd1x = null;
	ImageButton m_u_buttonFwd4x = null;
	ImageButton m_u_buttonFwd16x = null;
	ImageButton m_u_buttonRewind1x = null;
	ImageButton m_u_buttonRewind4x = null;
	ImageButton m_u_buttonRewind16x = null;
	ImageButton m_u_buttonPlayNext = null;
	ImageButton m_u_buttonPlayPrev = null;
	ImageButton m_u_buttonPause = null;
	ImageButton m_u_buttonSnapshot = null;
	
	/**
	 * Pixel height reserved at the bottom for the button row when the video area is sized in init.
	 */
	int PLAYBACK_BUTTON_HEIGHT = 135;
	/**
	 * Starts at 0 and is overwritten in createPlaybackCtrlButtons with twice a measured text line
	 * height; init reads it only after that call.
	 */
	int PLAYBACK_TITLE_HEIGHT = 0;
	
	TextView m_u_currentTime = null;
	TextView m_u_videoTime = null;
	TextView m_u_playbackTitle = null;
	
	Animation  m_u_buttonAnimation = null;
	
	boolean m_b_eventPlayback = false;
	
	/**
	 * Created in createPlaybackCtrlButtons; every button handler and the stopPlayback and
	 * isDisconnected delegates dereference it.
	 */
	SvSMSPlaybackVideoWindow m_u_playbackWindow = null;
	
	Context m_u_context = null;
	SvSMSAndroidClientApplicationData m_u_appData = null;
	View root = null;
	FrameLayout m_u_parentFrameLayout = null;
	
	
	RelativeLayout m_u_container = null;
	
	public SvSMSPlaybackViewWindow(Context context) {
        super(context);
        m_u_context = context;
        
        init();
        
	}
    
    
    private void init()
    {
    	try
    	{
    		// The application object is cast to the app data class, which supplies the screen
    		// width and height used to size the video area below.
    		m_u_appData = (SvSMSAndroidClientApplicationData)m_u_context.getApplicationContext();
    		
    		LayoutInflater inflater = (LayoutInflater) m_u_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	root = inflater.inflate(R.layout.playback_layout, null);
	    	
	    	m_u_parentFrameLayout = (FrameLayout) root.findViewById(R.id.plbkParentFrameLayout);
	    	m_u_container = (RelativeLayout)root.findViewById(R.id.playbackVideo);
	    	
	    	// Must run before the sizing below, since it sets PLAYBACK_TITLE_HEIGHT and creates
	    	// m_u_playbackWindow; otherwise those would still be 0 and null.
	    	createPlaybackCtrlButtons();
	    	
	    	WindowManager wm = (WindowManager) m_u_context.getSystemService(Context.WINDOW_SERVICE);
	        wm.getDefaultDisplay();
	    	
		        // Video area fills what is left below the title and above the buttons, at most 4:3
		        int viewHeight = m_u_appData.m_i_screenHeight - PLAYBACK_BUTTON_HEIGHT - PLAYBACK_TITLE_HEIGHT;
		        // Example with a 720x1280 portrait screen and a 76 px title: 1280-135-76 = 1069,
		        // which exceeds 720, so the height becomes 720*3/4 = 540. On a 1280x720 landscape
		        // screen, 720-135-76 = 509 is kept as is.
		        if(viewHeight > m_u_appData.m_i_screenWidth)viewHeight = ((m_u_appData.m_i_screenWidth*3)/4);
		        
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(m_u_appData.m_i_screenWidth, viewHeight);
		        // Places the video container under the title view, and topMargin offsets it
		        // further by the title height.
		        params.addRule(RelativeLayout.BELOW,R.id.playbkTitle);
		        params.leftMargin = 0;
		        params.topMargin = PLAYBACK_TITLE_HEIGHT;
		        params.width=m_u_appData.m_i_screenWidth;
		        params.height=viewHeight;
		        m_u_container.addView(m_u_playbackWindow, params);
	        // The inflated tree, including the video window just added, is attached as a child of
	        // this view.
	        addView(root);
	        
	        System.gc();
	        
	    	// Leaves the transport controls greyed out until the settings dialog is used.
	    	disableAllButtons();
	    		
    	}catch(Exception e){e.printStackTrace();}
   	}
    
    /**
     * Delegates to the video window, which createPlaybackCtrlButtons must already have created.
     */
    void stopPlayback()
    {
    	m_u_playbackWindow.stopPlayback();
    }
    
    boolean isDisconnected()
    {
    	return m_u_playbackWindow.m_b_disconnected;
    }
    
    private void createPlaybackCtrlButtons()
	{
    	try
    	{
    		// Title bar is twice the height of a single line of text
    		TextView sampleTextView = new TextView(m_u_context);
    		// Any non-empty text works here. measure(0,0) passes unspecified size limits, so the
    		// view reports its natural single-line height.
    		sampleTextView.setText("bla");
    		sampleTextView.measure(0,0);
    		PLAYBACK_TITLE_HEIGHT = sampleTextView.getMeasuredHeight()*2;
    		
    		m_u_buttonFwd1x = (ImageButton) root.findViewById(R.id.playbackFFwd);
    		m_u_buttonFwd4x = (ImageButton) root.findViewById(R.id.playbackFFwd4x);
    		m_u_buttonFwd16x = (ImageButton) root.findViewById(R.id.playbackFFwd16x);
    		m_u_buttonRewind1x = (ImageButton) root.findViewById(R.id.playbackRwnd);
    		m_u_buttonRewind4x = (ImageButton) root.findViewById(R.id.playbackRwnd4x);
    		m_u_buttonRewind16x = (ImageButton) root.findViewById(R.id.playbackRwnd16x);
    		m_u_buttonPlayNext = (ImageButton) root.findViewById(R.id.playbackNextFrame);
    		m_u_buttonPlayPrev = (ImageButton) root.findViewById(R.id.playbackPrevFrame);
    		m_u_buttonPause = (ImageButton) root.findViewById(R.id.playbackPause);
    		m_u_buttonSnapshot = (ImageButton) root.findViewById(R.id.buttonSnapshot);
    		
    		// Shake animation played on the snapshot button as click feedback.
    		m_u_buttonAnimation = AnimationUtils.loadAnimation(m_u_context, R.anim.shake);
    		
    		m_u_playbackTitle = (TextView) root.findViewById(R.id.playbkTitle);
    		
    		m_u_playbackTitle.setBackgroundColor(Color.rgb(255, 150, 150));
    		m_u_playbackTitle.setTextColor(Color.WHITE);
    		m_u_playbackTitle.setHeight(PLAYBACK_TITLE_HEIGHT);
    		
    		m_u_settingsButton = (ImageButton) root.findViewById(R.id.buttonSettings);
    		
    		
    		m_u_playbackTitle.setText("No Video");
    		
    		m_u_settingsButton.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				
    				// Playback is stopped before the dialog opens, and the dialog is given the
    				// video window.
    				m_u_playbackWindow.stopPlayback();
    				
    				SvSMSPlaybackSettingsDialog settingsDialog = new SvSMSPlaybackSettingsDialog(m_u_context, m_u_playbackWindow);
	            	settingsDialog.setContentView(R.layout.plaback_setting_layout);
	            	settingsDialog.setTitle("Playback Settings");
	            	settingsDialog.show();
	            	
	            	// After settings, every speed control and pause is enabled except 1x forward,
	            	// which marks normal forward play as the current mode. Next/prev frame stay
	            	// disabled because enableAllButtons does not touch them.
	            	enableAllButtons();
    				m_u_buttonFwd1x.setEnabled(false);
    				
    			}   		
    		});
    		
    		m_u_buttonPause.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				m_u_playbackWindow.pausePlayback();
    		
    				// Paused state: only resume at 1x and the single-frame steps can be used.
    				disableAllButtons();
    				enableButton(m_u_buttonFwd1x);
    				disableButton(m_u_buttonPause);
    				enableButton(m_u_buttonPlayNext);
    				enableButton(m_u_buttonPlayPrev);
    			}   		
    		});
    		
    		m_u_buttonFwd1x.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				// Pattern shared by all six speed handlers: enable everything, grey out the
    				// chosen speed so it reads as the current mode, and disable frame stepping,
    				// which only the pause handler re-enables.
    				enableAllButtons();
    				disableButton(m_u_buttonFwd1x);
    				disableButton(m_u_buttonPlayNext);
    				disableButton(m_u_buttonPlayPrev);
    				
    				m_u_playbackWindow.fwd1x();
    			}   		
    		});
    		
    		
    		m_u_buttonFwd4x.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				enableAllButtons();
    				disableButton(m_u_buttonFwd4x);
    				disableButton(m_u_buttonPlayNext);
    				disableButton(m_u_buttonPlayPrev);
    				
    				m_u_playbackWindow.fwd4x();
    			}   		
    		});
    		
    		m_u_buttonFwd16x.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				enableAllButtons();
    				disableButton(m_u_buttonFwd16x);
    				disableButton(m_u_buttonPlayNext);
    				disableButton(m_u_buttonPlayPrev);
    				
    				m_u_playbackWindow.fwd16x();
    			}   		
    		});
    		
    		m_u_buttonRewind1x.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				enableAllButtons();
    				disableButton(m_u_buttonRewind1x);
    				disableButton(m_u_buttonPlayNext);
    				disableButton(m_u_buttonPlayPrev);
    				m_u_playbackWindow.rewind1x();
    			}   		
    		});
    		
    		m_u_buttonRewind4x.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				enableAllButtons();
    				disableButton(m_u_buttonRewind4x);
    				disableButton(m_u_buttonPlayNext);
    				disableButton(m_u_buttonPlayPrev);
    				m_u_playbackWindow.rewind4x();
    			}   		
    		});
    		
    		m_u_buttonRewind16x.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				enableAllButtons();
    				disableButton(m_u_buttonRewind16x);
    				disableButton(m_u_buttonPlayNext);
    				disableButton(m_u_buttonPlayPrev);
    				m_u_playbackWindow.rewind16x();
    			}   		
    		});
    		
    		m_u_buttonPlayNext.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				
    				
    				// Frame stepping changes no button state, so the paused layout stays in place.
    				m_u_playbackWindow.playNextFrame();
    			}   		
    		});
    		
    		m_u_buttonPlayPrev.setOnClickListener(new View.OnClickListener()
    		{

    			@Override
    			public void onClick(View arg0) 
    			{
    				
    				
    				m_u_playbackWindow.playPrevFrame();
    			}   		
    		});
    		
    		
    		
    		m_u_buttonSnapshot.setOnClickListener(new View.OnClickListener()
    		{		
				@Override
				public void onClick(View arg0) 
				{
					arg0.startAnimation(m_u_buttonAnimation);
					// A static flag on the app data class gates snapshots. When it is false, the
					// user is shown the write-permission message and no save is attempted.
					if(SvSMSAndroidClientApplicationData.m_b_snapshot)
					{
						// The shutter sound plays only when takeSnapshot reports success.
						if(m_u_playbackWindow.takeSnapshot())
						{
							AudioManager mgr = (AudioManager) m_u_context.getSystemService(Context.AUDIO_SERVICE);
							MediaActionSound sound = new MediaActionSound();  
							sound.play(MediaActionSound.SHUTTER_CLICK);
						}
					}else
					{
						Toast toast = Toast.makeText(getContext(), "Snapshot cannot be saved. Please make sure write permission is granted to the application.", Toast.LENGTH_LONG);
			 			toast.show();
					}  
				}
			});
    		
    		m_u_playbackTitle.setText("No Video");
    		// The listeners read this field only when clicked, so it can be created after they are
    		// attached. It is handed the title view.
    		m_u_playbackWindow = new SvSMSPlaybackVideoWindow(m_u_context, false, m_u_playbackTitle);
    		
    		System.gc();
	        
    		disableAllButtons();
    		
    	}catch(Exception e){e.printStackTrace();}
	
	}
    
    /**
     * Enables the six speed buttons and pause. The frame-step buttons are left as they are, so
     * callers must enable them separately.
     */
    void enableAllButtons()
	{
		try
		{
			enableButton(m_u_buttonFwd1x);
			enableButton(m_u_buttonFwd4x);
			enableButton(m_u_buttonFwd16x);
			enableButton(m_u_buttonRewind1x);
			enableButton(m_u_buttonRewind4x);
			enableButton(m_u_buttonRewind16x);
			enableButton(m_u_buttonPause);
			
		}catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Disables all nine transport buttons, including frame stepping; the settings and snapshot
	 * buttons stay active.
	 */
	void disableAllButtons()
	{
		try
		{
			disableButton(m_u_buttonFwd1x);
			disableButton(m_u_buttonFwd4x);
			disableButton(m_u_buttonFwd16x);
			disableButton(m_u_buttonRewind1x);
			disableButton(m_u_buttonRewind4x);
			disableButton(m_u_buttonRewind16x);
			disableButton(m_u_buttonPause);
			
			disableButton(m_u_buttonPlayNext);
			disableButton(m_u_buttonPlayPrev);
			
		}catch(Exception e){e.printStackTrace();}
	}
    
    
    /**
     * Greys the icon with an opaque mid-grey color filter as well as disabling input, so the state
     * is visible; enableButton reverses both.
     */
    void disableButton(ImageButton u_button)
	{
		u_button.setEnabled(false);
		u_button.setColorFilter(Color.argb(255, 128, 128, 128));
	}
	void enableButton(ImageButton u_button)
	{
		u_button.setEnabled(true);
		u_button.clearColorFilter();
	}
    
    void playbackComplete()
    {
    }

    
}
