/*
 * FrameLayout that inflates the playback controls and title bar and sends each button press to its
 * SvSMSPlaybackVideoWindow. It keeps the buttons' enabled and greyed states in line with the
 * playback mode. All buttons start disabled. Pause enables forward 1x and the frame-step buttons.
 * Each speed button enables every other speed button and pause, while keeping itself and the frame
 * steps disabled, so frame stepping is only offered while paused.
 */
package com.sv.sms0302;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class SvSMSBasePlaybackPagerAdapter extends FrameLayout
{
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
    
    int PLAYBACK_BUTTON_HEIGHT = 135;
    int PLAYBACK_TITLE_HEIGHT = 0;    
    TextView m_u_currentTime = null;
    TextView m_u_videoTime = null;
    TextView m_u_playbackTitle = null;
    
    /**
     * Static, so each new instance overwrites it; init inflates and builds views with this shared
     * context.
     */
    public static Context ctx = null;
    Animation m_u_buttonAnimation = null;
    Context m_u_context = null;
    
    SvSMSPlaybackVideoWindow m_u_playbackWindow = null;
           
    
    public SvSMSBasePlaybackPagerAdapter(Context context)
    {		
    	super(context);
    	m_u_context = context;      
    	ctx = context;
        init();
    }
           
    private void init()
    {
    	try
    	{
    		// Passing this as root attaches the inflated layout directly into this FrameLayout.
    		inflate(ctx, R.layout.playback_layout, this);
    		
    		// Measure a sample text line to size the title bar
    		TextView tmpTextView = new TextView(ctx);
    		tmpTextView.setText("bla");
    		tmpTextView.measure(0, 0);
    		int textViewHeight = tmpTextView.getMeasuredHeight();
    		// measure(0, 0) uses unspecified specs, giving the natural height of one text line;
    		// the title bar gets two lines, e.g. a 40 px line makes an 80 px title.
    		PLAYBACK_TITLE_HEIGHT = 2 * textViewHeight;
    		    		
    		m_u_buttonFwd1x = (ImageButton)findViewById(R.id.playbackFFwd);
    		m_u_buttonFwd4x = (ImageButton)findViewById(R.id.playbackFFwd4x);
    		m_u_buttonFwd16x = (ImageButton)findViewById(R.id.playbackFFwd16x);
    		
    		m_u_buttonRewind1x = (ImageButton)findViewById(R.id.playbackRwnd);
    		m_u_buttonRewind4x = (ImageButton)findViewById(R.id.playbackRwnd4x);
    		m_u_buttonRewind16x = (ImageButton)findViewById(R.id.playbackRwnd16x);
    		    		
    		m_u_buttonPlayNext = (ImageButton)findViewById(R.id.playbackNextFrame);
    		m_u_buttonPlayPrev = (ImageButton)findViewById(R.id.playbackPrevFrame);
    		
    		m_u_buttonPause = (ImageButton)findViewById(R.id.playbackPause);
    		m_u_buttonSnapshot =(ImageButton)findViewById(R.id.buttonSnapshot);
    		    		
    		m_u_buttonAnimation = AnimationUtils.loadAnimation(ctx, R.anim.shake);
    		
    		m_u_playbackTitle = (TextView)findViewById(R.id.playbkTitle);
    		m_u_playbackTitle.setBackgroundColor(Color.rgb(255, 150, 150));    		
    		m_u_playbackTitle.setTextColor(Color.WHITE);
    		m_u_playbackTitle.setHeight(PLAYBACK_TITLE_HEIGHT);
    		    		
    		// After pausing, every speed except forward 1x stays off, so playback resumes only at
    		// normal forward speed; single-frame steps become available.
    		m_u_buttonPause.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v) 
				{				
					m_u_playbackWindow.pausePlayback();
					disableAllButtons();
					
					enableButton(m_u_buttonFwd1x);					
					disableButton(m_u_buttonPause);
					enableButton(m_u_buttonPlayNext);
					enableButton(m_u_buttonPlayPrev);
				}
            });
    		
    		// Each speed button disables itself to mark the current mode and disables frame
    		// stepping, which is only allowed while paused.
    		m_u_buttonFwd1x.setOnClickListener(new View.OnClickListener()
            {            	
				@Override
				public void onClick(View v) 
				{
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
				public void onClick(View v) 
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
				public void onClick(View v) 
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
				public void onClick(View v) 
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
				public void onClick(View v) 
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
				public void onClick(View v) 
				{
					enableAllButtons();
					disableButton(m_u_buttonRewind16x);
					disableButton(m_u_buttonPlayNext);
					disableButton(m_u_buttonPlayPrev);
					m_u_playbackWindow.rewind16x();					
				}
            });
    		
    		// Frame steps change no button state; they stay available until a speed button is
    		// pressed.
    		m_u_buttonPlayNext.setOnClickListener(new View.OnClickListener()
            {            	
				@Override
				public void onClick(View v) 
				{	
					m_u_playbackWindow.playNextFrame();
					
				}
            });
    		
    		m_u_buttonPlayPrev.setOnClickListener(new View.OnClickListener()
            {            	
				@Override
				public void onClick(View v) 
				{
					m_u_playbackWindow.playPrevFrame();										
				}
            });
    		
    		
    		m_u_buttonSnapshot.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v) 
				{		
					
					// The shake animation gives visual feedback for the snapshot press.
					v.startAnimation(m_u_buttonAnimation);
					m_u_playbackWindow.takeSnapshot();										
				}
            });
    		
    		m_u_playbackTitle.setText("No Video");
    		
    		// The playback window receives the title view; listeners use m_u_playbackWindow only
    		// when clicked, after this assignment.
    		m_u_playbackWindow = new SvSMSPlaybackVideoWindow(ctx,false,m_u_playbackTitle);
    		    		
    		System.gc();
    		
    		// Nothing can be pressed until some state change enables the buttons.
    		disableAllButtons();
    	}   	
    	catch (Exception e)
    	{    		
    		e.printStackTrace();
    	}
    }
    
          
    /**
     * Enables the speed and pause buttons but leaves the frame-step buttons as they are.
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
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Unlike enableAllButtons, this also disables both frame-step buttons.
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
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Greys a button with an opaque mid-grey tint as well as disabling it; a null button raises an
     * exception that is caught and printed.
     */
    void disableButton(ImageButton m_u_button)
    {
    	try
    	{
	    	m_u_button.setEnabled(false);
	    	m_u_button.setColorFilter(Color.argb(255, 128, 128, 128));
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Removes the grey tint added by disableButton and enables the button again.
     */
    void enableButton(ImageButton m_u_button)
    {
    	try
    	{
	    	m_u_button.setEnabled(true);
	    	m_u_button.clearColorFilter();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();    		
    	}
    }
}
