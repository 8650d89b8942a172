/*
 * Shows recorded video from a server site in a custom-drawn view. startPlayback finds the site and
 * channel in the application's server list and passes this view to a new
 * SvSMSPlaybackConnectionManager. The manager then delivers frames to newFrameRecvd, which decodes
 * each frame, builds a scale-and-flip matrix from the first one, requests a redraw and waits until
 * onDraw sets m_b_displayDone. The volatile flags let onDraw and the frame caller hand off one
 * frame at a time. Each delivery re-arms a 10-second ReconnectHandler timeout, which restarts
 * playback only while the view is marked disconnected.
 */
package com.sv.sms0302;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class SvSMSPlaybackVideoWindow extends View implements SurfaceHolder.Callback
{
	SurfaceHolder surfaceHolder;
	
	private Canvas m_u_savedCanvas=null;
	private Bitmap m_u_savedBitmap=null;
	SvSMSAndroidClientApplicationData m_u_application=null;
	String m_u_connectionString="";
	SvSMSEventsCustomView m_pu_parent=null;
	Bitmap m_u_currBitmap=null;
	Bitmap m_u_settingsBitmap=null;	
	/**
	 * Handshake flag: newFrameRecvd clears it for a new frame and spins until onDraw sets it after
	 * painting.
	 */
	volatile boolean m_b_displayDone=false;
	
	String m_u_channelName,m_u_channelDescr,m_u_channelID;
	String m_u_currTimestamp;
	
	
	Calendar m_u_startTime;
	int m_i_viewWidth=0;
	int m_i_viewHeight=0;
	
	boolean m_b_reconnecting=false;
	/**
	 * Starts true, so onDraw shows the idle prompt until startPlayback succeeds.
	 */
	volatile boolean m_b_disconnected=true;
	boolean m_b_noFrame=false;
	boolean m_b_firstFrame=true;
	
	Rect m_u_bitmapRect=null;
	
	SvSMSPlaybackConnectionManager m_u_videoPlayBkCapture=null;
	
	int m_i_displayWidth=0;
	int m_i_displayHeight=0;
	int m_i_origWidth=0;
	int m_i_origHeight=0;
	/**
	 * Vertical offset that would centre the scaled frame: with a 640x480 view and a 352x288 frame
	 * the scaled height is 523, giving (480-523)/2 = -21.
	 */
	int m_i_videoY=0;
	
	boolean m_b_eventPlayback=false;
	Paint m_u_paint=null;
	/**
	 * Built once per playback from the first frame and reused for every later frame and for
	 * snapshots.
	 */
	Matrix m_u_matrix=null;
	
	Rect m_u_displayRect=null;
	TextView m_u_titleBar=null;
	boolean m_b_yFlip=false;
	
	MediaPlayer m_u_clickSoundPlayer=null;
	
	String m_s_noVideoText="Click  to start playback";
	String m_s_siteName="";
	
	/**
	 * Created in a field initializer, so it uses the Looper of the thread that constructs the
	 * view, and handleMessage runs there.
	 */
	private ReconnectHandler mReConnHandler = new ReconnectHandler(); 
	
	 /**
	  * Leaves m_pu_parent null, so playbackComplete must not be reached in event mode when this
	  * constructor is used.
	  */
	 public SvSMSPlaybackVideoWindow(Context context,boolean b_eventPlayback,TextView titleBar) 
	 {
		 super(context);		 			
		 
		 this.setBackgroundColor(0x00FFFFFF);
		 // Without this call, onDraw would not run for this View.
		 this.setWillNotDraw(false);
		
		 m_u_titleBar=titleBar;
		 
		 m_u_paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		 this.setDrawingCacheEnabled(true);
		 
		 m_u_application=(SvSMSAndroidClientApplicationData)context.getApplicationContext();
		 
		 m_u_matrix=new Matrix();
		 		 
		 m_b_eventPlayback=b_eventPlayback;
		 
		 
		 m_u_settingsBitmap=BitmapFactory.decodeResource(  getResources(),R.drawable.playsettings);
	 }
	 
	 public SvSMSPlaybackVideoWindow(Context context,boolean b_eventPlayback,SvSMSEventsCustomView parent,TextView titleBar) 
	 {
		 super(context);
		 
		 m_pu_parent=parent;
		 this.setBackgroundColor(0x00FFFFFF);
		 this.setWillNotDraw(false);
		
		 m_u_titleBar=titleBar;
		 
		 m_u_paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		 this.setDrawingCacheEnabled(true);
		 
		 m_u_application=(SvSMSAndroidClientApplicationData)context.getApplicationContext();
		 		 
		 m_u_matrix=new Matrix();
		 
		 		 
		 m_b_eventPlayback=b_eventPlayback;
		 
		 m_u_settingsBitmap=BitmapFactory.decodeResource(  getResources(),R.drawable.playsettings);
	 }
	
	/**
	 * Only acts while the disconnected flag is set. If the site is unknown, startPlayback returns
	 * early and the flag stays set, so the re-armed timer retries every 10 seconds. On success,
	 * onDraw shows the reconnecting text until the next frame clears m_b_reconnecting.
	 */
	public void reconnectToCamera()
	{
		if(m_b_disconnected)
		{
			startPlayback(m_s_siteName, m_u_channelName, m_u_startTime);
			m_b_reconnecting=true;
			postInvalidate();
			mReConnHandler.sleep(10000);
		}
	}
	    
	public void startPlayback(String a_s_siteName,String a_s_cameraName,Calendar startTime)
	{
		// Closes any earlier connection and resets the frame state before new values are stored.
		stopPlayback();
		
		m_u_channelName=a_s_cameraName;	
		
		m_u_startTime=startTime;
		
		m_s_siteName=a_s_siteName;
		
		int i_siteIndex=-1;
		for(int i=0;i<m_u_application.m_u_serverSiteMgr.m_i_numSites;i++)
		{
			// Exact, case-sensitive name match. If nothing matches, the method returns and leaves
			// the view disconnected.
			if(m_u_application.m_u_serverSiteMgr.m_u_serverSite[i].m_s_siteName.compareTo(a_s_siteName)==0)
			{
				i_siteIndex=i;
				break;
			}
		}
		
		if(i_siteIndex < 0)
			return;
		
		m_u_videoPlayBkCapture=new SvSMSPlaybackConnectionManager();
				
		
				
		
		String u_ipAddress=m_u_application.m_u_serverSiteMgr.m_u_serverSite[i_siteIndex].m_u_ipAddress;
		int i_portNumber=m_u_application.m_u_serverSiteMgr.m_u_serverSite[i_siteIndex].m_i_portNumber;
		
		
		m_u_videoPlayBkCapture.initialize(u_ipAddress, i_portNumber, this);
		for (int j = 0; j < m_u_application.m_u_serverSiteMgr.m_u_serverSite[i_siteIndex].m_i_numChannels; j++) 
		{								
			// If no channel name matches, m_u_channelID keeps whatever value it held before.
			if (m_u_application.m_u_serverSiteMgr.m_u_serverSite[i_siteIndex].m_u_videoStreamsInfo[j].m_c_channelName.compareTo(m_u_channelName)==0) 
			{
				m_u_channelID=m_u_application.m_u_serverSiteMgr.m_u_serverSite[i_siteIndex].m_u_videoStreamsInfo[j].m_c_channelID;
				m_u_channelDescr=m_u_application.m_u_serverSiteMgr.m_u_serverSite[i_siteIndex].m_u_videoStreamsInfo[j].m_c_channelDescr;
				break;
			}
		}
		
		m_u_videoPlayBkCapture.startPlayback(m_u_channelID,m_u_startTime);
		m_b_disconnected=false;
	}
	
	public void stopPlayback()
	{
		if((m_b_disconnected ==false) && (m_u_videoPlayBkCapture!=null))
		{
			m_u_videoPlayBkCapture.stopCapture();
			m_u_videoPlayBkCapture.disconnectVideoSocket();
			
			m_b_disconnected=true;
			postInvalidate();
			
			
			// Cancels the pending timeout so a deliberate stop does not lead to a reconnect.
			mReConnHandler.removeMessages(0);
		}
		
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture=null;
		
		recreateBitmaps();
		// Makes the next frame rebuild the display matrix.
		m_b_firstFrame=true;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Three display states are handled in turn: idle, showing a frame, and reconnecting.
		if(m_b_disconnected)
		{
			if(m_u_displayRect!=null)
			{
				m_u_paint.setColor(Color.LTGRAY);
				m_u_paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(m_u_displayRect, m_u_paint);
			}
			
            m_u_paint.setTextSize(20);
            m_u_paint.setColor(Color.rgb(0,0,0));
			
			m_u_paint.setTextAlign(Paint.Align.LEFT);
			if(m_b_eventPlayback==false)
			{
				canvas.drawText(m_s_noVideoText, 2, 35, m_u_paint);
				
				// Places the settings icon 5 pixels to the right of the measured prompt text.
				canvas.drawBitmap(m_u_settingsBitmap,m_u_paint.measureText(m_s_noVideoText) +5, 5,m_u_paint);
			}
			else
				canvas.drawText("Starting Playback....", 2, 25, m_u_paint);
		}
		else if(!m_b_reconnecting)
		{
			if(!m_b_displayDone)
			{
				if(m_b_noFrame)
				{
					m_u_paint.setColor(Color.BLACK);
					m_u_paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(m_u_displayRect, m_u_paint);
					
					m_u_paint.setTextSize(12);
					m_u_paint.setColor(Color.RED);
					canvas.drawText("No Video Available", 50, 100, m_u_paint);
							
					// Marking the frame drawn here releases a newFrameRecvd caller that is
					// waiting.
					m_b_displayDone=true;					
					
				}
				else
				{
					if(m_u_currBitmap!=null)
					{
						canvas.drawBitmap(m_u_currBitmap,m_u_matrix,m_u_paint);
							
						m_b_displayDone=true;
					}
				}
			}
			
			if(m_u_titleBar !=null)
				m_u_titleBar.setText(m_s_siteName+":"+m_u_channelName+" "+m_u_currTimestamp);
		}
		else
		{
			m_u_paint.setTextSize(12);
			m_u_paint.setColor(Color.WHITE);
			canvas.drawText("Reconnecting....", 10, 15, m_u_paint);
		}
		
	}
	
	/**
	 * Needs m_pu_parent, which only the four-argument constructor sets.
	 */
	public void playbackComplete()
	{
		if(m_b_eventPlayback==true)
		{
			m_pu_parent.playbackComplete();
			mReConnHandler.removeMessages(0);
		}
	}
	
	/**
	 * Must not be called on the UI thread: it waits for onDraw, which runs there. Exceptions are
	 * swallowed, so a bad frame is dropped silently.
	 */
	public void newFrameRecvd(byte p_cVideoBuf[],int p_iLength,String currTimestamp,boolean b_noFrame,boolean b_yFlip)
	{
		try
		{	
			m_u_currTimestamp=currTimestamp;	
			m_b_noFrame=b_noFrame;
			m_b_yFlip=b_yFlip;
			
			if(m_b_noFrame==false)	
			{				
				// A null result, meaning undecodable data, skips display, but the timeout below is
				// still re-armed.
				Bitmap newBitmap = BitmapFactory.decodeByteArray(p_cVideoBuf, 0, p_iLength);
								
				m_b_reconnecting=false;	
				if(newBitmap!=null)
				{					
					m_u_currBitmap=newBitmap;
					
					m_b_displayDone=false;
					
					m_i_origWidth=m_u_currBitmap.getWidth();
					m_i_origHeight=m_u_currBitmap.getHeight();
					
					int i_width=m_i_viewWidth;
					
					// Keeps the frame's aspect ratio at the full view width, e.g. a 352x288 frame
					// in a 640-wide view gives 288*640/352 = 523.
					int i_height=m_i_origHeight*i_width/m_i_origWidth;
					if((i_width !=m_i_displayWidth)||(i_height !=m_i_displayHeight))
					{
						m_i_displayHeight=i_height;
						m_i_displayWidth=i_width;
						m_i_videoY=(m_i_viewHeight-m_i_displayHeight)/2;
						
					}
					
					if(m_b_firstFrame)
					{
						m_u_matrix.reset();
						// Example: a 352x288 frame in a 640x480 view gives zoom 1.222, y 586.7
						// (scaled width at full height), x 53.3 (spare width), cx 26.7 and sy
						// 1.667, which equals 480/288.
						double dZoomFactor=(double)m_i_origWidth/m_i_origHeight;
						double y=dZoomFactor*m_i_viewHeight;
						double x=m_i_viewWidth - y;
						double cx=x/2;
						
						float sy=(float)y/m_i_origWidth;
						
						
						if(m_b_yFlip==false)
						{
							// mirror vertically, then shift back down by the view height
							m_u_matrix.setScale(1*sy, -1*sy);							
							m_u_matrix.postTranslate((int)cx, 0+m_i_viewHeight);
						}
						else
						{
							// Frame drawn upright, centred horizontally at the top.
							m_u_matrix.setScale(1*sy, 1*sy);
							m_u_matrix.postTranslate((int)cx, 0);
						}
						
						m_b_firstFrame=false;
					}
					
					postInvalidate();
							
					// wait until onDraw has shown this frame, or playback has stopped
					while(m_b_displayDone==false && m_b_disconnected==false)
					{
						try {Thread.sleep(5);} catch (InterruptedException e) {e.printStackTrace();}
					}
				}
			}
			else
			{
				
				// Clearing m_b_displayDone makes onDraw paint the "No Video Available" screen
				// once.
				m_b_reconnecting=false;
				m_b_displayDone=false;
				
				postInvalidate();
			}
			
			// Each call, with or without a frame, pushes the reconnect timeout 10 seconds further
			// out.
			mReConnHandler.sleep(10000);
			
		}
		catch(Exception e)
		{}
		
	}
	
	
	
	public void destroy()
	{
		// Only the off-screen bitmap is recycled; m_u_currBitmap is left as is.
		if(m_u_savedBitmap!=null)
			m_u_savedBitmap.recycle();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onVisibilityChanged (View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
	}
	
	
	/**
	 * Each trick-play method from here to pausePlayback does nothing when no connection manager
	 * exists.
	 */
	void fwd1x()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.fwd1x();
	}
	
	void fwd4x()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.fwd4x();
	}
	
	void fwd16x()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.fwd16x();
	}
	
	void fwdHalf()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.fwdHalf();
	}
	
	void fwdQuarter()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.fwdQuarter();
	}
	
	void rewind1x()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.rewind1x();
	}
	
	void rewind4x()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.rewind4x();
	}
	
	void rewind16x()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.rewind16x();
	}
	
	void rewindHalf()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.rewindHalf();
	}
	
	void rewindQuarter()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.rewindQuarter();
	}
	
	void playNextFrame()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.playNextFrame();
	}
	
	void playPrevFrame()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.playPreviousFrame();
	}
	
	void pausePlayback()
	{
		if(m_u_videoPlayBkCapture !=null)
			m_u_videoPlayBkCapture.pausePlayback();
	}
	
	/**
	 * The SurfaceHolder callbacks do nothing; all drawing goes through onDraw.
	 */
	@Override
	 public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) 
	 {
	 }
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
	}
	
	 
	
	/**
	 * Returns true once the save thread has started, not once the file is written; an error in the
	 * thread is only logged.
	 */
	public boolean takeSnapshot()
	{
		if(m_u_currBitmap!=null)
		{
			new Thread()
			{
				public void run()
				{
					// Checked again because recreateBitmaps can null the field before this thread
					// runs.
					if(m_u_currBitmap!=null)
					{
						SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
				        Date date = new Date();
				        
				        String localSnapshotDir="";
				        
				        File  dir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"VMSClient");
						if (!dir.exists())	
				        {
				        	dir.mkdir();
				        }
						
				        localSnapshotDir=SvSMSAndroidClientApplicationData.m_u_snapshotDir +"/"+"Playback_" +m_u_channelName+"_"+dateFormat.format(date)+".png";
					        
				        File imageFile = new File(localSnapshotDir);
				        OutputStream fout = null;
				        try 
				        {				            
				            fout = new FileOutputStream(imageFile);
				            // Rendered through the display matrix, so the saved image has the same
				            // scale and flip as the screen.
				            Bitmap.createBitmap(m_u_currBitmap,0,0,m_u_currBitmap.getWidth(),m_u_currBitmap.getHeight(),m_u_matrix,false).compress(Bitmap.CompressFormat.PNG, 100, fout);
				            fout.flush();
				            fout.close();
				            
				            
				            
				            // Registers the file so gallery apps can list it.
				            MediaScannerConnection.scanFile(getContext(),
				                      new String[] { imageFile.getPath() },
				                      new String[] { "image/png" }, null);
				        
				        } 
				        catch(Exception e)
				        {
				        	e.printStackTrace();
				        	try { if (fout != null) fout.close(); } catch (Exception ce) {}
				        }
					}
				}
			}.start();
			return true;
		}
		else
		{
			// Runs on the caller's thread, which must be able to show a Toast.
			Toast.makeText(getContext(), "Screenshot not saved.Video not available.", Toast.LENGTH_LONG).show();
		}
		
		return false;
	}
	
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		m_i_viewWidth=w;
		m_i_viewHeight=h;
		
		
		// May clamp the width just stored and force a 4:3 height.
		recreateBitmaps();		
	}
    
    
    private void recreateBitmaps()
	{    	
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		// Uses the size before clamping, so the background rectangle can be wider than the clamped
		// video area.
		m_u_displayRect=new Rect(0, 0, m_i_viewWidth,m_i_viewHeight);
    	
    	if(m_i_viewWidth>screenWidth)
			m_i_viewWidth=screenWidth;
		
		// Forces 4:3, e.g. an 800-wide view on a 720-wide screen becomes 720x540.
		m_i_viewHeight=m_i_viewWidth*3/4;
		
    	
    	if(m_u_savedBitmap!=null)
    	{
    		m_u_savedBitmap.recycle();
    		m_u_savedBitmap=null;
    	}
    	
    	if(m_u_currBitmap!=null)
    	{
    		// Drops the shown frame, so onDraw has nothing to draw until the next frame arrives.
    		m_u_currBitmap.recycle();
    		m_u_currBitmap=null;
    	}
    	
		// A zero size before the first layout skips the allocation.
		if((m_i_viewWidth>0)&&(m_i_viewHeight>0))
		{								
			m_u_savedCanvas=new Canvas();
			m_u_savedBitmap=Bitmap.createBitmap(m_i_viewWidth, m_i_viewHeight, Bitmap.Config.ARGB_8888);
			m_u_savedCanvas.setBitmap(m_u_savedBitmap);									 					    			
			
			m_u_bitmapRect=new Rect(0, 0, m_u_savedBitmap.getWidth(), m_u_savedBitmap.getHeight());
		}
	}

    // fires a reconnect attempt when no frame has arrived within the timeout
    class ReconnectHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			reconnectToCamera();
			
		}
		 
		 /**
		  * Removing pending messages first keeps at most one timeout queued, so each call resets
		  * the deadline.
		  */
		 public void sleep(long timeout)
		{
			 removeMessages(0);
			 sendMessageDelayed(obtainMessage(0), timeout);
		}
	 }  
	
	
}
