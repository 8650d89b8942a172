/*
 * Builds the client's main screen. On creation it loads the saved sites once into the shared
 * application object, reads the alarm preferences, builds the five pages with their tab buttons,
 * and connects the enabled sites on a worker thread. When that thread ends, a main-thread handler
 * merges the privileges of the connected sites and creates the shared grid of live windows if none
 * exists. It then points the first shown window at the camera of an event or at the current
 * camera. Page switches, pause and resume start or stop frame delivery to the live windows, and
 * destruction closes them and drops the array so the next instance rebuilds it.
 */
package com.sv.sms0302;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Main screen: creates the application's parts, connects the saved sites and shows
 * the video, playback, alarms, record and settings pages.
 */
public class SvSMSMainActivity extends Activity
{
	/**
	 * Indexes into m_u_pages and into the tab button order; index 4, the settings page, has no
	 * constant.
	 */
	public static final int VIDEO_PAGE = 0;
	public static final int PLAYBACK_PAGE = 1;
	public static final int ALARMS_PAGE = 2;
	public static final int RECORD_PAGE = 3;

	/**
	 * Shared application object that holds the sites manager, the live window array, the current
	 * site and camera and the alert flags, so they outlast this screen.
	 */
	SvSMSAndroidClientApplicationData m_u_application = null;

	/**
	 * Made anew each time a recording stops, with a 0 to 100 bar, just before the upload task is
	 * given this screen; this class does not show it itself.
	 */
	public ProgressDialog m_u_progressDlg = null;

	SvSMSVideoView m_u_videoView = null;
	SvSMSPlaybackViewWindow m_u_playbackView = null;
	SvSMSEventsCustomView m_u_eventsView = null;
	SvSMSVideoCapture m_u_videoCapture = null;

	/**
	 * Pages in tab order; after showPage exactly one of them is visible.
	 */
	View m_u_pages[] = null;
	View m_u_noSiteLayout = null;
	/**
	 * Page last passed to showPage; onResume and sitesConnected use it to decide whether live
	 * frames should flow.
	 */
	int m_i_currentPage = VIDEO_PAGE;

	Button m_u_recordStartButton = null, m_u_recordStopButton = null;
	TextView m_u_recordTimeText = null;
	/**
	 * Path of the recording in progress, which the stop button hands to the upload task.
	 */
	String m_s_recordFile = null;
	/**
	 * Elapsed-realtime start of the recording, which the timer handler counts from.
	 */
	long m_l_recordStartTime = 0;

	/**
	 * Only one alert dialog is kept; a new event dismisses the previous one before it shows its
	 * own.
	 */
	Dialog m_u_eventAlertDlg = null;

	/**
	 * Set in onDestroy so that a connection result, which comes from a thread that can outlive
	 * this screen, is not applied to a destroyed activity.
	 */
	boolean m_b_destroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate; the cast holds only if the manifest names that class as the
		// application.
		m_u_application = (SvSMSAndroidClientApplicationData) getApplicationContext();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The sites manager lives in the application object, so a recreated main screen reuses it
		// instead of loading the servers again.
		if (m_u_application.m_u_serverSiteMgr == null)
		{
			m_u_application.m_u_serverSiteMgr = new SvSMSServerSitesManager(m_u_application);
			m_u_application.m_u_serverSiteMgr.loadServers();
		}

		SharedPreferences alarmSettings = getSharedPreferences(SvSMSAndroidClientApplicationData.PREFS_ALARMS_NAME, MODE_PRIVATE);
		// A stored preference wins; when the key is absent, the value the application already
		// holds is kept as the default.
		m_u_application.m_b_showAlert = alarmSettings.getBoolean("ShowAlert", m_u_application.m_b_showAlert);
		m_u_application.m_b_playSound = alarmSettings.getBoolean("PlaySound", m_u_application.m_b_playSound);

		m_u_application.m_u_eventsReceiver = new SvSMSEventsReceiver(this);

		createPages();

		// Snapshots are turned on here only if the check reports the permissions granted;
		// otherwise the answer to the request arrives in onRequestPermissionsResult.
		if (SvSMSAppPermissionUtils.checkAndRequestPermissions(this))
		{
			enableSnapshots();
		}

		startService(new Intent(this, SvSMSAndroidClientService.class));

		// Runs last so the pages and the video view exist when the connection result reaches
		// sitesConnected.
		connectServers();
	}

	private void createPages()
	{
		// The order must match VIDEO_PAGE to RECORD_PAGE and the button order below, because
		// button i opens page i.
		m_u_pages = new View[] { findViewById(R.id.videoPageLayout), findViewById(R.id.playbackPager),
				findViewById(R.id.alarmsPageLayout), findViewById(R.id.recordPageLayout), findViewById(R.id.settingsPageLayout) };

		int pageButtons[] = { R.id.imageButtonVideo, R.id.imageButtonPlayback, R.id.imageButtonAlarms,
				R.id.imageButtonRecord, R.id.imageButtonSettings };

		for (int i = 0; i < pageButtons.length; i++)
		{
			// Copied into a final local so that each listener keeps its own index.
			final int i_page = i;
			findViewById(pageButtons[i]).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showPage(i_page);
				}
			});
		}

		m_u_noSiteLayout = findViewById(R.id.noSiteLayout);
		// The custom views are added in code to the layout placeholders, so those placeholders
		// must be FrameLayouts, and a LinearLayout for the record page.
		m_u_videoView = new SvSMSVideoView(this);
		((FrameLayout) m_u_pages[VIDEO_PAGE]).addView(m_u_videoView);

		m_u_playbackView = new SvSMSPlaybackViewWindow(this);
		((FrameLayout) m_u_pages[PLAYBACK_PAGE]).addView(m_u_playbackView);

		m_u_eventsView = new SvSMSEventsCustomView(this);
		((FrameLayout) m_u_pages[ALARMS_PAGE]).addView(m_u_eventsView);

		createRecordPage();

		ListView settingsList = (ListView) findViewById(R.id.settingsList);
		settingsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.settings_array)));
		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				openSettings(position);
			}
		});

		// No site is connected yet at this point, so this shows the no-site text only when the
		// saved list is empty.
		showNoSiteText();
		showPage(VIDEO_PAGE);
	}

	private void createRecordPage()
	{
		// Zero height with weight 1 lets the capture view fill whatever the buttons leave of the
		// record page.
		m_u_videoCapture = new SvSMSVideoCapture(this);
		((LinearLayout) m_u_pages[RECORD_PAGE]).addView(m_u_videoCapture, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		m_u_recordStartButton = (Button) findViewById(R.id.buttonRecordStart);
		m_u_recordStopButton = (Button) findViewById(R.id.buttonRecordStop);
		m_u_recordTimeText = (TextView) findViewById(R.id.textRecordTime);

		m_u_recordStartButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Names the file by the current day and time to the second, so two starts within
				// the same second produce the same path.
				String fileName = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US).format(new Date());
				m_s_recordFile = new File(getExternalFilesDir(null), "Record_" + fileName + ".mp4").getPath();
				// When the capture fails to start, the buttons and the timer stay as they were.
				if (!m_u_videoCapture.startCapturingVideo(m_s_recordFile))
					return;

				// elapsedRealtime keeps counting across wall-clock changes, so the shown duration
				// does not jump.
				m_l_recordStartTime = SystemClock.elapsedRealtime();
				// First tick now; each tick schedules the next one a second later.
				m_u_recordTimeHandler.sendEmptyMessage(0);
				m_u_recordStartButton.setEnabled(false);
				m_u_recordStopButton.setEnabled(true);
			}
		});

		m_u_recordStopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stops the self-rescheduling timer first, otherwise it keeps updating after the
				// recording ends.
				m_u_recordTimeHandler.removeMessages(0);
				m_u_videoCapture.stopCapturingVideo();
				m_u_recordStartButton.setEnabled(true);
				m_u_recordStopButton.setEnabled(false);

				m_u_progressDlg = new ProgressDialog(SvSMSMainActivity.this);
				m_u_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_u_progressDlg.setMax(100);
				m_u_progressDlg.setMessage("Uploading video...");
				m_u_progressDlg.setCancelable(false);

				// The upload task gets this screen and the finished file path, and runs
				// asynchronously.
				SvSMSFileUploadAsyncTask uploadTask = new SvSMSFileUploadAsyncTask(SvSMSMainActivity.this);
				uploadTask.setFileName(m_s_recordFile);
				uploadTask.execute();
			}
		});
	}

	// shows the time elapsed since the recording started, once a second
	Handler m_u_recordTimeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown as 02:05; minutes do
			// not wrap at 60.
			long l_seconds = (SystemClock.elapsedRealtime() - m_l_recordStartTime) / 1000;
			m_u_recordTimeText.setText(String.format(Locale.US, "%02d:%02d", l_seconds / 60, l_seconds % 60));
			// Reschedules itself; only removeMessages(0), in the stop button or in onDestroy, ends
			// the loop.
			sendEmptyMessageDelayed(0, 1000);
		}
	};

	/**
	 * Positions follow the settings string array: 0 edit site, 1 add site, 2 alarm settings, 3
	 * change password, 4 snapshots, 5 about; any other position does nothing, and only the two
	 * site screens return a result.
	 */
	void openSettings(int position)
	{
		switch (position)
		{
			case 0:
				startActivityForResult(new Intent(this, SvSMSEditServerActivity.class),
						SvSMSAndroidClientApplicationData.EDIT_SITE_ACTIVITY_REQUEST);
				break;
			case 1:
				startActivityForResult(new Intent(this, SvSMSAddServerActivity.class),
						SvSMSAndroidClientApplicationData.ADD_SITE_ACTIVITY_REQUEST);
				break;
			case 2:
				startActivity(new Intent(this, SvSMSEventsSettingsActivity.class));
				break;
			case 3:
				startActivity(new Intent(this, SvSMSChangePasswordActivity.class));
				break;
			case 4:
				startActivity(new Intent(this, SvSMSSnapshotActivity.class));
				break;
			case 5:
				startActivity(new Intent(this, SvSMSAboutApplicationActivity.class));
				break;
		}
	}

	/**
	 * Hides every page but the chosen one; live frames flow only while the video page is shown.
	 */
	void showPage(int i_page)
	{
		for (int i = 0; i < m_u_pages.length; i++)
		{
			m_u_pages[i].setVisibility(i == i_page ? View.VISIBLE : View.GONE);
		}
		m_i_currentPage = i_page;
		setReceivingFrames(i_page == VIDEO_PAGE);
	}

	// live windows only receive frames while they can be seen
	void setReceivingFrames(boolean b_receive)
	{
		// Before the sites have connected, or after onDestroy, there are no windows to start or
		// stop.
		if (m_u_application.m_u_windowArray == null)
			return;

		for (int i = 0; i < m_u_application.m_u_windowArray.length; i++)
		{
			if (b_receive)
				m_u_application.m_u_windowArray[i].startReceivingFrames();
			else
				m_u_application.m_u_windowArray[i].stopReceivingFrames();
		}
	}

	void showNoSiteText()
	{
		// Counts saved sites, not connected ones.
		boolean b_noSite = (m_u_application.m_u_serverSiteMgr.m_i_numSites == 0);
		m_u_noSiteLayout.setVisibility(b_noSite ? View.VISIBLE : View.GONE);
		m_u_videoView.setVisibility(b_noSite ? View.GONE : View.VISIBLE);
	}

	void enableSnapshots()
	{
		// The folder path and the flag are static on the application class, so every screen shares
		// them.
		File snapshotDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VMSClient");
		snapshotDir.mkdirs();
		SvSMSAndroidClientApplicationData.m_u_snapshotDir = snapshotDir.getPath();
		SvSMSAndroidClientApplicationData.m_b_snapshot = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the request made from onCreate counts, and snapshots need just the external storage
		// permission, not every one that was requested.
		if (requestCode == SvSMSAppPermissionUtils.REQUEST_PERMISSION_MULTIPLE
				&& SvSMSAppPermissionUtils.checkExternalStoragePermission(this))
		{
			enableSnapshots();
		}
	}

	void connectServers()
	{
		// Connecting does network work, so it runs off the main thread, and the handler brings the
		// result back.
		new Thread()
		{
			public void run()
			{
				SvSMSServerSitesManager siteMgr = m_u_application.m_u_serverSiteMgr;
				for (int i = 0; i < siteMgr.m_i_numSites; i++)
				{
					// Disabled sites are skipped; a positive return marks that at least one server
					// connected, and this loop only ever sets the flag, so a failing site does not
					// clear it.
					if (siteMgr.m_u_serverSite[i].m_b_siteEnabled && siteMgr.m_u_serverSite[i].manageServerConnection() > 0)
					{
						m_u_application.m_b_atleastOneServerConnected = true;
					}
				}
				// Posted even when no site connected, so the UI is refreshed after every pass.
				m_u_sitesConnectedHandler.obtainMessage(0).sendToTarget();
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so sitesConnected runs on that thread.
	 */
	Handler m_u_sitesConnectedHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// the sites may have been connected for a main screen that is gone
			if (!m_b_destroyed)
				sitesConnected();
		}
	};

	// UI part, once the sites have been connected
	void sitesConnected()
	{
		// Also called directly from onActivityResult after a site is added or edited, so it must
		// cope with windows that already exist.
		SvSMSServerSitesManager siteMgr = m_u_application.m_u_serverSiteMgr;

		// The merged privileges are the union over connected sites: a right held by any one of
		// them is granted; with no site connected, all of them keep the defaults of a new object.
		SvSMSUserPrivileges privileges = new SvSMSUserPrivileges();
		for (int i = 0; i < siteMgr.m_i_numSites; i++)
		{
			if (siteMgr.m_u_serverSite[i].m_b_connectionSuccess)
			{
				SvSMSUserPrivileges sitePrivileges = siteMgr.m_u_serverSite[i].m_u_serverPrivileges;
				privileges.m_b_playbackAccess |= sitePrivileges.m_b_playbackAccess;
				privileges.m_b_eventsListAccess |= sitePrivileges.m_b_eventsListAccess;
				privileges.m_b_eventsNotifAccess |= sitePrivileges.m_b_eventsNotifAccess;
				privileges.m_b_videoUploadAccess |= sitePrivileges.m_b_videoUploadAccess;
				privileges.m_b_PTZAccess |= sitePrivileges.m_b_PTZAccess;
			}
		}
		m_u_application.m_u_privileges = privileges;

		// A saved index past the end, for example after sites were deleted, falls back to the
		// first site and camera.
		if (m_u_application.m_i_currServerIndx >= siteMgr.m_i_numSites)
		{
			m_u_application.m_i_currServerIndx = 0;
			m_u_application.m_i_currChannelIndx = 0;
		}

		// The grid is made only when no array exists, with rows times columns windows, so 2 by 2
		// gives 4; later calls keep the existing windows.
		if (m_u_application.m_u_windowArray == null)
		{
			m_u_application.m_i_videoWindowArraySize = m_u_application.m_i_numRows * m_u_application.m_i_numCols;
			m_u_application.m_u_windowArray = new SvSMSLiveVideoWindow[m_u_application.m_i_videoWindowArraySize];
			for (int i = 0; i < m_u_application.m_i_videoWindowArraySize; i++)
			{
				m_u_application.m_u_windowArray[i] = new SvSMSLiveVideoWindow(this, i, this);
			}
		}

		// the camera of a clicked event notification, else the current one
		if (!showEventCamera(getIntent()) && !showSiteCamera(m_u_application.m_i_currServerIndx, m_u_application.m_i_currChannelIndx))
		{
			// Neither the event's camera nor the current one could be shown, so the first
			// displayed window is closed rather than left on its former camera.
			m_u_application.m_u_windowArray[m_u_videoView.m_i_displayStartIndex].close();
		}

		showNoSiteText();
		m_u_videoView.m_b_viewCreated = false;
		m_u_videoView.createSiteCameraSpinners();
		m_u_videoView.createVideoGrid();
		// Frames flow only when the video page is shown and the app is in the foreground.
		setReceivingFrames(m_i_currentPage == VIDEO_PAGE && !m_u_application.m_b_applicationInBG);

		// Started with the same start action that the restarter uses.
		Intent serviceIntent = new Intent(this, SvSMSEventRecverService.class);
		serviceIntent.setAction("test.action.start");
		startService(serviceIntent);
	}

	// answers whether that camera is now shown
	public boolean changeVideoSourceFullScreen(String siteName, int cameraIndex)
	{
		// The site name is turned into an index; showSiteCamera refuses an out-of-range index, and
		// then the view is left unchanged.
		if (!showSiteCamera(m_u_application.m_u_serverSiteMgr.getSiteIndexFromName(siteName), cameraIndex))
			return false;

		// The view is refreshed only after a camera was actually switched.
		m_u_videoView.updateVideoView();
		return true;
	}

	// connects the shown window to that camera when its site is connected; answers whether it did
	boolean showSiteCamera(int i_siteIndex, int cameraIndex)
	{
		SvSMSServerSitesManager siteMgr = m_u_application.m_u_serverSiteMgr;
		// Bounds are checked before any array access; without windows there is nothing to connect.
		if (i_siteIndex < 0 || i_siteIndex >= siteMgr.m_i_numSites || cameraIndex < 0 || m_u_application.m_u_windowArray == null)
			return false;

		SvSMSServerSite site = siteMgr.m_u_serverSite[i_siteIndex];
		// The channel count is trusted only for a connected site, so cameras of failed sites are
		// refused.
		if (!site.m_b_connectionSuccess || cameraIndex >= site.m_i_numChannels)
			return false;

		// Stored as current, so a later sitesConnected returns to this camera.
		m_u_application.m_i_currServerIndx = i_siteIndex;
		m_u_application.m_i_currChannelIndx = cameraIndex;
		// Only the window at the view's display start index is repointed; the other grid windows
		// keep their sources.
		m_u_application.m_u_windowArray[m_u_videoView.m_i_displayStartIndex].initialize(m_u_application, i_siteIndex, cameraIndex);
		return true;
	}

	// shows the camera of a clicked event notification on the video page
	boolean showEventCamera(Intent intent)
	{
		// while the sites connect, sitesConnected shows it once the windows exist
		if (intent == null || !"test.action.click".equals(intent.getAction()) || m_u_application.m_u_windowArray == null)
			return false;

		// Clearing the action marks the click as used, so later sitesConnected passes, which read
		// getIntent again, do not switch back to this camera.
		intent.setAction(null);
		String siteName = intent.getStringExtra(SvSMSAndroidClientApplicationData.PARAM_SITE_NAME);
		String cameraName = intent.getStringExtra(SvSMSAndroidClientApplicationData.PARAM_CAMERA_ID);
		return showCamera(siteName, cameraName);
	}

	boolean showCamera(String siteName, String cameraName)
	{
		showPage(VIDEO_PAGE);
		// The camera is looked up by its name within the site.
		return changeVideoSourceFullScreen(siteName,
				m_u_application.m_u_serverSiteMgr.getCameraIndexFromSiteNameCamName(siteName, cameraName));
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stored so that sitesConnected still sees this click when the windows do not exist yet.
		setIntent(intent);
		// The result is ignored: if the windows are missing, sitesConnected handles the stored
		// intent later.
		showEventCamera(intent);
	}

	public void handleEventsUpdate()
	{
		// The list is refreshed for every event, even when alerts are off.
		m_u_eventsView.updateList();

		final SvSMSEventDetail event = m_u_application.m_u_latestEvent;
		if (!m_u_application.m_b_showAlert || event == null)
			return;

		// The dialog shows the camera's name, looked up from the event's site name and camera ID.
		final String cameraName = m_u_application.m_u_serverSiteMgr.getCameraNameFromSiteNameCamID(event.getSiteName(), event.getCameraID());

		if (m_u_eventAlertDlg != null)
			m_u_eventAlertDlg.dismiss();

		m_u_eventAlertDlg = new Dialog(this);
		m_u_eventAlertDlg.setContentView(R.layout.event_alert_dialog);
		m_u_eventAlertDlg.setTitle("New Event: " + event.getEventType());

		ImageView alertImage = (ImageView) m_u_eventAlertDlg.findViewById(R.id.imgViewAlert);
		if (event.getBitmap() != null)
			alertImage.setImageBitmap(event.getBitmap());
		else
			alertImage.setImageResource(R.drawable.noimage);
		((TextView) m_u_eventAlertDlg.findViewById(R.id.txtViewSite)).setText(event.getSiteName());
		((TextView) m_u_eventAlertDlg.findViewById(R.id.txtViewEventCamId)).setText(cameraName);

		m_u_eventAlertDlg.findViewById(R.id.buttonDismiss).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_u_eventAlertDlg.dismiss();
			}
		});

		m_u_eventAlertDlg.findViewById(R.id.buttonShowVideo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_u_eventAlertDlg.dismiss();
				// Uses the event and name captured when the dialog was built, not whatever event
				// is newest at click time.
				showCamera(event.getSiteName(), cameraName);
			}
		});

		m_u_eventAlertDlg.show();

		if (m_u_application.m_b_playSound)
		{
			// The player is created once, kept in the application and restarted for each alert; if
			// creation returns null, no sound plays.
			if (m_u_application.m_u_mediaPlayer == null)
				m_u_application.m_u_mediaPlayer = MediaPlayer.create(this, R.raw.alertsound);
			if (m_u_application.m_u_mediaPlayer != null)
				m_u_application.m_u_mediaPlayer.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// the add and edit site screens connect the sites themselves
		if (requestCode == SvSMSAndroidClientApplicationData.ADD_SITE_ACTIVITY_REQUEST
				|| requestCode == SvSMSAndroidClientApplicationData.EDIT_SITE_ACTIVITY_REQUEST)
		{
			// Rebuilds the privileges, windows and spinners from the current site list.
			sitesConnected();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Cleared before frames restart, so a pending sitesConnected also sees the foreground
		// state.
		m_u_application.m_b_applicationInBG = false;
		m_u_eventsView.updateList();
		setReceivingFrames(m_i_currentPage == VIDEO_PAGE);
	}

	@Override
	protected void onPause()
	{
		// Set first, so a sitesConnected that runs while the screen is paused keeps frames
		// stopped.
		m_u_application.m_b_applicationInBG = true;
		setReceivingFrames(false);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		m_b_destroyed = true;
		// Stops the record timer, which would otherwise keep posting to a gone screen.
		m_u_recordTimeHandler.removeMessages(0);

		if (m_u_eventAlertDlg != null)
			m_u_eventAlertDlg.dismiss();

		if (m_u_application.m_u_windowArray != null)
		{
			for (int i = 0; i < m_u_application.m_u_windowArray.length; i++)
			{
				m_u_application.m_u_windowArray[i].close();
			}
			// Set to null so the next main screen's sitesConnected builds a fresh grid tied to
			// that screen.
			m_u_application.m_u_windowArray = null;
		}

		m_u_playbackView.stopPlayback();
		m_u_eventsView.stopEventsPlayback();

		super.onDestroy();
	}
}
