/*
 * A composite view that lists received events newest first and, when one is tapped, swaps the list
 * for a video area that replays that event from its timestamp. State lives in the application
 * object: a ring buffer of received events, the list the adapter shows, the user's privileges and
 * the site and camera table. Tapping an event or Replay schedules a one-shot timer task. That task
 * asks SvSMSPlaybackVideoWindow to start playback, while the speed, pause, frame-step and snapshot
 * buttons forward to that window and enable or disable each other to reflect the play mode.
 */
package com.sv.sms0302;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SvSMSEventsCustomView extends FrameLayout {

    /**
     * Shared application state: read for events, privileges and site and camera names, and written
     * when updateList refills the displayed list.
     */
    SvSMSAndroidClientApplicationData m_u_application = null;

    public  ListView m_u_alarmsView          = null;
    public  TextView m_u_noEventsView        = null;
    public  LinearLayout m_u_videoLayout     = null;

    /**
     * Backed by m_u_application.m_displayEvents itself, so updateList refills that list in place
     * and only needs to notify the adapter.
     */
    SvSMSEventDetailsAdapter m_u_alarmsAdapter = null;

    private SvSMSPlaybackVideoWindow m_u_playbackWindow = null;

    private ImageButton m_u_backButton      = null;
    private ImageButton m_u_replayButton    = null;
    public boolean m_b_eventsUpdate         = false;
    /**
     * Position of the tapped event in m_displayEvents; -1 means none, and displayPlayback then
     * does nothing.
     */
    private int m_i_selectedEvtIndx         = -1;

    /**
     * Each tap or Replay replaces both. The task cancels the timer on its first run, so each
     * schedule starts playback at most once.
     */
    private svEventTimerTask m_u_timerTask      = null;
    private Timer            m_u_playBackTimer  = null;

    private TextView m_u_playbackTitle      = null;

    /**
     * Bound to the looper of the thread that constructs the view, so playbackComplete can be
     * called from another thread and still touch the buttons there.
     */
    private Handler m_u_replayButtonHandler = new Handler();

    /**
     * Pixels subtracted from the display height to size the video window; PLAYBACK_TITLE_HEIGHT is
     * recomputed in createPlaybackControls.
     */
    int PLAYBACK_BUTTON_HEIGHT = 50;
    int PLAYBACK_TITLE_HEIGHT  = 30;
    int TOP_BUTTONS_HEIGHT     = 100;

    ImageButton m_u_buttonFwd1x;
    ImageButton m_u_buttonFwd4x;
    ImageButton m_u_buttonFwd16x;
    ImageButton m_u_buttonFwdHalfx;
    ImageButton m_u_buttonFwdQuarterx;
    ImageButton m_u_buttonRewind1x;
    ImageButton m_u_buttonRewind4x;
    ImageButton m_u_buttonRewind16x;
    ImageButton m_u_buttonRewindHalfx;
    ImageButton m_u_buttonRewindQuarterx;
    ImageButton m_u_buttonPlayNext;
    ImageButton m_u_buttonPlayPrev;
    ImageButton m_u_buttonPause;
    ImageButton m_u_buttonSnapshot;

    Context m_u_context = null;

    View m_u_eventView = null;

    public SvSMSEventsCustomView(final Context context)
    {
        super(context);

        m_u_context = context;

        init();

    }

    // Initialization
    private void init()
    {
        try
        {
            // Requires the application class to be SvSMSAndroidClientApplicationData, otherwise
            // the cast throws and the catch below skips the rest of init.
            this.m_u_application = (SvSMSAndroidClientApplicationData) m_u_context.getApplicationContext();

            LayoutInflater li = (LayoutInflater) m_u_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_u_eventView    = li.inflate(R.layout.alarms_layout, null);

            // Must run before the height calculation and before the window is created, because it
            // sets PLAYBACK_TITLE_HEIGHT and m_u_playbackTitle, which is handed to the window.
            createPlaybackControls( m_u_context, m_u_eventView );

            m_u_videoLayout  = (LinearLayout) m_u_eventView.findViewById(R.id.eventVideoPlayback);

            m_u_playbackWindow = new SvSMSPlaybackVideoWindow( m_u_context, true, this, m_u_playbackTitle );
            WindowManager wm   = (WindowManager) m_u_context.getSystemService(Context.WINDOW_SERVICE);
            Display display    = wm.getDefaultDisplay();

            int w = display.getWidth();
            int h = display.getHeight();

            // Example: a display 1280 high with a measured title of 40 gives 1280 - 50 - 40 - 100
            // = 1090 for the video window.
            h = h - PLAYBACK_BUTTON_HEIGHT - PLAYBACK_TITLE_HEIGHT - TOP_BUTTONS_HEIGHT;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( w, h );
            m_u_playbackWindow.setLayoutParams( layoutParams );

            m_u_videoLayout.addView( m_u_playbackWindow );

            m_u_backButton   = (ImageButton) m_u_eventView.findViewById(R.id.buttonBack);
            m_u_replayButton = (ImageButton) m_u_eventView.findViewById(R.id.buttonReplay);
            // Stays disabled until an event is tapped or playbackComplete reports the end of
            // playback.
            m_u_replayButton.setEnabled(false);

            m_u_alarmsView   = (ListView)   m_u_eventView.findViewById(R.id.eventsList);
            m_u_noEventsView = (TextView)   m_u_eventView.findViewById(R.id.noeventstext);
            m_u_alarmsAdapter = new SvSMSEventDetailsAdapter(m_u_context, R.layout.row, m_u_application.m_displayEvents);

            m_u_alarmsView.setAdapter(m_u_alarmsAdapter);
            updateList();

            m_u_alarmsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                        // Without playback access the tap is ignored and the list stays visible.
                        if( m_u_application.m_u_privileges.m_b_playbackAccess == false )
                        {
                            return;
                        }
                        m_u_alarmsView.setVisibility(View.INVISIBLE);
                        m_u_videoLayout.setVisibility(View.VISIBLE);
                        m_i_selectedEvtIndx = position;

                        // Cancels any earlier pending start so two taps in quick succession cannot
                        // both start playback.
                        if (m_u_playBackTimer != null)
                            m_u_playBackTimer.cancel();
                        m_u_timerTask     = new svEventTimerTask();
                        m_u_playBackTimer = new Timer(true);
                        // Delay 0 runs the task at once on the timer thread; the 500 ms period
                        // never matters because the task cancels the timer.
                        m_u_playBackTimer.scheduleAtFixedRate(m_u_timerTask, 0, 500);

                        // Starts in the normal-speed state: 1x is disabled because it is the
                        // current mode, and frame stepping is only enabled while paused.
                        m_u_buttonFwd1x.setEnabled(false);
                        m_u_replayButton.setEnabled(true);
                        m_u_backButton.setEnabled(true);
                        m_u_buttonFwd4x.setEnabled(true);
                        m_u_buttonFwd16x.setEnabled(true);
                        m_u_buttonRewind1x.setEnabled(true);
                        m_u_buttonRewind4x.setEnabled(true);
                        m_u_buttonRewind16x.setEnabled(true);
                        m_u_buttonPause.setEnabled(true);
                        m_u_buttonPlayNext.setEnabled(false);
                        m_u_buttonPlayPrev.setEnabled(false);
                    }
                });

            m_u_backButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Stops the stream before hiding the video area so nothing keeps playing
                        // behind the list.
                        m_u_playbackWindow.stopPlayback();

                        m_u_alarmsView.setVisibility(View.VISIBLE);
                        m_u_videoLayout.setVisibility(View.INVISIBLE);
                    }
                });

            m_u_replayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                            // Same one-shot scheduling as a tap, replaying m_i_selectedEvtIndx.
                            // The current playback is stopped first so the window restarts from
                            // the event time.
                            if (m_u_playBackTimer != null)
                                m_u_playBackTimer.cancel();
                            m_u_timerTask     = new svEventTimerTask();
                            m_u_playBackTimer = new Timer(true);

                            m_u_playbackWindow.stopPlayback();
                            m_u_playBackTimer.scheduleAtFixedRate(m_u_timerTask, 0, 2000);
                    }
                });
            // Adds the inflated layout only after everything is wired. If an exception is thrown
            // earlier, the view stays empty.
            addView( m_u_eventView );

            // Invoke Garbage Collection
            System.gc();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer's background thread, not the UI thread.
     */
    public class svEventTimerTask extends TimerTask
    {
        public void run()
        {
            // Cancels the timer that m_u_playBackTimer holds now, which makes the fixed-rate
            // schedule a single run.
            m_u_playBackTimer.cancel();
            displayPlayback();
        }
    }

    public void displayPlayback()
    {
        try
        {
            if( m_i_selectedEvtIndx >= 0 )
            {
                // The index is a list position, and the list is drawn from m_displayEvents, so
                // both refer to the same entry.
                SvSMSEventDetail evt = this.m_u_application.m_displayEvents.get(m_i_selectedEvtIndx);

                Date eventTimestamp = evt.getEventActualTimestamp();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(eventTimestamp);

                // An empty name means the site or camera was not found; it is still passed to
                // startPlayback.
                String camName = getCamName( evt.getSiteName(), evt.getCameraID());

                // Playback begins at the event's actual timestamp, converted to a Calendar in the
                // default time zone.
                m_u_playbackWindow.startPlayback( evt.getSiteName(), camName, calendar );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void stopEventsPlayback()
    {
        if( m_u_playbackWindow != null )
        {
            m_u_playbackWindow.stopPlayback();
        }
    }

    public void updateList()
    {
        try
        {
            if( m_u_application != null )
            {
                // With no received events the displayed list is not cleared, only the empty-state
                // text is shown.
                if( m_u_application.m_recvdEvents.size() > 0 )
                {
                    m_u_noEventsView.setVisibility(View.INVISIBLE);

                    // The received events form a ring buffer. The walk goes backwards from the
                    // newest slot and stops on reaching the oldest slot, which is itself not
                    // added.
                    int newestIndx = m_u_application.m_i_latestIndex;
                    int oldestIndx = m_u_application.m_i_oldestIndex;

                    m_u_application.m_displayEvents.clear();
                    // Example with MAX_EVENTS 5, latest 1, oldest 3 and five stored events: it
                    // adds slots 1 and 0, wraps to 4, adds it, then stops at 3, giving the order
                    // 1, 0, 4.
                    while(newestIndx != oldestIndx)
                    {
                        // Stops early when the index points past the stored events, e.g. before
                        // the buffer has filled up to the wrap point.
                        if(newestIndx >= m_u_application.m_recvdEvents.size() )
                        {
                            break;
                        }
                        m_u_application.m_displayEvents.add(m_u_application.m_recvdEvents.get(newestIndx));
                        newestIndx--;

                        if( newestIndx < 0 )
                        {
                            newestIndx = m_u_application.MAX_EVENTS-1;
                        }
                    }

                    // Only needed because the adapter's own list was changed in place.
                    m_u_alarmsAdapter.notifyDataSetChanged();

                    // Clears the pending-refresh flag; it is left set when there were no events.
                    m_b_eventsUpdate = false;
                }
                else
                {
                    m_u_noEventsView.setVisibility(View.VISIBLE);
                }
            }
        }
        catch(Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * May be called off the UI thread; the post moves the button update onto the handler's thread.
     */
    void playbackComplete()
    {
        m_u_replayButtonHandler.post(new Runnable() {
            public void run() {
                enablePlaybackButton();
            }
        });
    }

    /**
     * Lets the user replay or leave once playback has finished.
     */
    void enablePlaybackButton()
    {
        m_u_replayButton.setEnabled(true);
        m_u_backButton.setEnabled(true);
    }

    private void createPlaybackControls(Context context, View parentView)
    {
        try
        {
            // Measures one line of text in the default style, with no size limits, to size the
            // title bar.
            TextView textView = new TextView(context);
            textView.setText("bla");
            textView.measure(0,0);

            // Example: a measured line of 20 px gives a 40 px title bar.
            PLAYBACK_TITLE_HEIGHT = textView.getMeasuredHeight() * 2;

            m_u_buttonFwd1x         = (ImageButton) parentView.findViewById(R.id.playbackFFwd);
            m_u_buttonFwd4x         = (ImageButton) parentView.findViewById(R.id.playbackFFwd4x);
            m_u_buttonFwd16x        = (ImageButton) parentView.findViewById(R.id.playbackFFwd16x);

            m_u_buttonRewind1x      = (ImageButton) parentView.findViewById(R.id.playbackRwnd);
            m_u_buttonRewind4x      = (ImageButton) parentView.findViewById(R.id.playbackRwnd4x);
            m_u_buttonRewind16x     = (ImageButton) parentView.findViewById(R.id.playbackRwnd16x);

            m_u_buttonPlayNext      = (ImageButton) parentView.findViewById(R.id.playbackNextFrame);
            m_u_buttonPlayPrev      = (ImageButton) parentView.findViewById(R.id.playbackPrevFrame);

            m_u_buttonPause         = (ImageButton) parentView.findViewById(R.id.playbackPause);
            m_u_buttonSnapshot      = (ImageButton) parentView.findViewById(R.id.buttonSnapshot);

            m_u_playbackTitle       = (TextView)    parentView.findViewById(R.id.playbkTitle);
            m_u_playbackTitle.setBackgroundColor(Color.rgb(255,150,150));
            m_u_playbackTitle.setTextColor(Color.WHITE);
            m_u_playbackTitle.setHeight( PLAYBACK_TITLE_HEIGHT );

            // While paused only 1x (resume) and frame stepping stay usable. Pause itself is
            // disabled, so a second pause cannot be sent.
            m_u_buttonPause.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    m_u_playbackWindow.pausePlayback();

                    disableAllButtons();

                    m_u_buttonFwd1x.setEnabled(true);
                    m_u_buttonPause.setEnabled(false);
                    m_u_buttonPlayNext.setEnabled(true);
                    m_u_buttonPlayPrev.setEnabled(true);
                }
            });

            // Every speed button follows the same pattern: enable all modes, disable the one now
            // active, and turn off frame stepping, which only works while paused.
            m_u_buttonFwd1x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    enableAllButtons();
                    m_u_buttonFwd1x.setEnabled(false);
                    m_u_buttonPlayNext.setEnabled(false);
                    m_u_buttonPlayPrev.setEnabled(false);

                    m_u_playbackWindow.fwd1x();
                }
            });

            m_u_buttonFwd4x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    enableAllButtons();
                    m_u_buttonFwd4x.setEnabled(false);
                    m_u_buttonPlayNext.setEnabled(false);
                    m_u_buttonPlayPrev.setEnabled(false);

                    m_u_playbackWindow.fwd4x();
                }
            });

            m_u_buttonFwd16x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    enableAllButtons();
                    m_u_buttonFwd16x.setEnabled(false);
                    m_u_buttonPlayNext.setEnabled(false);
                    m_u_buttonPlayPrev.setEnabled(false);

                    m_u_playbackWindow.fwd16x();
                }
            });

            m_u_buttonRewind1x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    enableAllButtons();
                     m_u_buttonRewind1x.setEnabled(false);
                    m_u_buttonPlayNext.setEnabled(false);
                    m_u_buttonPlayPrev.setEnabled(false);

                    m_u_playbackWindow.rewind1x();
                }
            });

            m_u_buttonRewind4x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    enableAllButtons();
                     m_u_buttonRewind4x.setEnabled(false);
                    m_u_buttonPlayNext.setEnabled(false);
                    m_u_buttonPlayPrev.setEnabled(false);

                    m_u_playbackWindow.rewind4x();
                }
            });

            m_u_buttonRewind16x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    enableAllButtons();
                    m_u_buttonRewind16x.setEnabled(false);
                    m_u_buttonPlayNext.setEnabled(false);
                    m_u_buttonPlayPrev.setEnabled(false);

                    m_u_playbackWindow.rewind16x();
                }
            });

            // The frame-step buttons change no button state; they are enabled only in the paused
            // state set by Pause.
            m_u_buttonPlayNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_u_playbackWindow.playNextFrame();
                }
            });

            m_u_buttonPlayPrev.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_u_playbackWindow.playPrevFrame();
                }
            });

            m_u_buttonSnapshot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                        // The static flag gates saving; when it is false the user gets a toast and
                        // no snapshot is attempted.
                        if(!SvSMSAndroidClientApplicationData.m_b_snapshot)
                        {
                            Toast.makeText(getContext(), "Snapshot cannot be saved. Please make sure write permission is granted to the application.",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The shutter sound plays only when the window reports that the snapshot
                        // was taken.
                        if(m_u_playbackWindow.takeSnapshot())
                        {
                            AudioManager mgr = (AudioManager) m_u_context.getSystemService(Context.AUDIO_SERVICE);
                            MediaActionSound sound = new MediaActionSound();
                            sound.play(MediaActionSound.SHUTTER_CLICK);
                        }
                }
            });

            m_u_playbackTitle.setText("No Video");
        }
        catch(Exception e )
        {
            e.printStackTrace();
        }
    }
    /**
     * Does not touch the frame-step buttons, so callers disable those separately after calling it.
     */
    void enableAllButtons()
    {
        try
        {
            m_u_buttonFwd1x.setEnabled(true);
            m_u_buttonFwd4x.setEnabled(true);
            m_u_buttonFwd16x.setEnabled(true);

            m_u_buttonRewind1x.setEnabled(true);
            m_u_buttonRewind4x.setEnabled(true);
            m_u_buttonRewind16x.setEnabled(true);

            m_u_buttonPause.setEnabled(true);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Pause calls this first and then re-enables the few controls that work while paused.
     */
    void disableAllButtons()
    {
        try
        {
            m_u_buttonFwd1x.setEnabled(false);
            m_u_buttonFwd4x.setEnabled(false);
            m_u_buttonFwd16x.setEnabled(false);

            m_u_buttonRewind1x.setEnabled(false);
            m_u_buttonRewind4x.setEnabled(false);
            m_u_buttonRewind16x.setEnabled(false);

            m_u_buttonPause.setEnabled(false);
            m_u_buttonPlayNext.setEnabled(false);
            m_u_buttonPlayPrev.setEnabled(false);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    /**
     * Maps a site name and camera ID to the camera's display name by two linear scans, both
     * comparing case-insensitively. The first matching site and then the first matching channel
     * win.
     */
    public String getCamName( String siteName, String camID )
    {
        try
        {
            int siteIndex = -1;
            // Only the first m_i_numSites entries of the site array are checked.
            for( int i = 0; i < m_u_application.m_u_serverSiteMgr.m_i_numSites; i++ )
            {
                if( (m_u_application.m_u_serverSiteMgr.m_u_serverSite[i].m_s_siteName).compareToIgnoreCase(siteName) == 0 )
                {
                    siteIndex = i;
                    break;
                }
            }
            if( siteIndex >= 0 )
            {
                // Channels are scanned up to m_i_numMaxChannels for the matched site.
                for( int j = 0; j < m_u_application.m_u_serverSiteMgr.m_u_serverSite[siteIndex].m_i_numMaxChannels; j++ )
                {
                     if( (m_u_application.m_u_serverSiteMgr.m_u_serverSite[siteIndex].m_u_videoStreamsInfo[j].m_c_channelID).
                        compareToIgnoreCase(camID) == 0 )
                     {
                          return m_u_application.m_u_serverSiteMgr.m_u_serverSite[siteIndex].m_u_videoStreamsInfo[j].m_c_channelName;
                     }
                }
            }

        } catch(Exception e)
        {
            e.printStackTrace();
        }
        // Reached when either lookup finds nothing or an exception is caught, so callers get an
        // empty string rather than null.
        return "";
    }
}
