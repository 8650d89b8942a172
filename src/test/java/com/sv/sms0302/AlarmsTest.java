/*
 * Robolectric tests of alarm handling, from a test server through the app. They check the events
 * list, the notification the event service builds, the alert dialog, notification clicks, event
 * playback, and how adding or deleting a site adds or removes an alarm client in the service. Each
 * test starts the server and the app through TestApp helpers and records them in fields, so that
 * stopApp can shut them down afterwards. Events arrive on other threads, so the tests wait by
 * polling with TestApp.waitUntil.
 */
package com.sv.sms0302;

import static com.sv.sms0302.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.VideoServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest
{
	VideoServerStandIn m_u_server = null;
	ServiceController<SvSMSEventRecverService> m_u_service = null;

	@After
	public void stopApp() throws Exception
	{
		TestApp.stopApp(m_u_server, m_u_service);
	}

	static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	// the server stand-in and the app logged in to it, with alerts as set, and its event service started
	private SvSMSMainActivity loggedIn(boolean b_showAlert) throws Exception
	{
		m_u_server = TestApp.startServer();
		// Written before the main screen starts, because its onCreate reads ShowAlert at that
		// point.
		app().getSharedPreferences(SvSMSAndroidClientApplicationData.PREFS_ALARMS_NAME, 0).edit().putBoolean("ShowAlert", b_showAlert).commit();
		SvSMSMainActivity main = TestApp.startMain();
		TestApp.addSite(main, "127.0.0.1", "admin", "admin", true, m_u_server.port());
		m_u_service = TestApp.startEventService();
		return main;
	}

	private void raise(final String camera, final String name, final int eventsAfter) throws Exception
	{
		// Polls until raiseAlarm returns more than zero, then until the app holds exactly
		// eventsAfter display events and the newest one has this name.
		TestApp.waitUntil(() -> m_u_server.raiseAlarm(camera, name) > 0);
		TestApp.waitUntil(() -> app().m_displayEvents.size() == eventsAfter && app().m_u_latestEvent.getEventType().equals(name));
	}

	@Test
	public void alarmIsListedNotifiedAndShown() throws Exception
	{
		final SvSMSMainActivity main = loggedIn(true);
		long raisedAt = System.currentTimeMillis();
		raise("2", "Motion", 1);
		SvSMSEventDetail event = app().m_u_latestEvent;
		assertEquals("Stand-in Site", event.getSiteName());
		assertEquals("2", event.getCameraID());
		// The event's actual time must be within five seconds of when the alarm was raised.
		assertTrue(Math.abs(event.getEventActualTimestamp().getTime() - raisedAt) < 5000);
		// The display string is the actual timestamp formatted as day-month-year:time with the
		// default locale.
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy:HH:mm:ss").format(event.getEventActualTimestamp()), event.getEventDisplayTimestamp());
		assertEquals(640, event.getBitmap().getWidth());

		// the alarms page lists it
		main.findViewById(R.id.imageButtonAlarms).performClick();
		// Row 0 is built straight from the adapter; on this server camera 2 is named Parking.
		ListView events = main.m_u_eventsView.m_u_alarmsView;
		View row = events.getAdapter().getView(0, null, events);
		assertEquals("Stand-in Site", text(row, R.id.siteNameText));
		assertEquals("Parking", text(row, R.id.toptext));
		assertEquals("Motion", text(row, R.id.middletext));
		assertEquals(event.getEventDisplayTimestamp(), text(row, R.id.bottomtext));
		assertNotNull(((ImageView) row.findViewById(R.id.eventImageView)).getDrawable());

		// its notification
		m_u_service.withIntent(TestApp.startedService("test.action.newEvent")).startCommand(0, 2);
		Notification notification = shadowOf(m_u_service.get()).getLastForegroundNotification();
		View lines = notification.contentView.apply(app(), null);
		assertEquals("Stand-in Site - Parking", text(lines, R.id.txtViewEventSiteCamera));
		assertEquals("Motion", text(lines, R.id.txtViewEventType));
		assertEquals(event.getEventDisplayTimestamp(), text(lines, R.id.txtViewEventTime));

		// the alert dialog, and its camera on the video page
		TestApp.waitUntil(() -> main.m_u_eventAlertDlg != null && main.m_u_eventAlertDlg.isShowing());
		Dialog dialog = main.m_u_eventAlertDlg;
		assertEquals("Stand-in Site", ((TextView) dialog.findViewById(R.id.txtViewSite)).getText().toString());
		assertEquals("Parking", ((TextView) dialog.findViewById(R.id.txtViewEventCamId)).getText().toString());
		// Show video closes the dialog, switches to the video page and points the first window at
		// the event's camera.
		dialog.findViewById(R.id.buttonShowVideo).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.videoPageLayout).getVisibility());
		assertEquals("Parking", app().m_u_windowArray[0].m_u_streamInfo.m_c_channelName);

		// the same alarm twice is listed once; the notification of a camera opens it
		TestApp.waitUntil(() -> System.currentTimeMillis() % 1000 < 300);
		m_u_server.raiseAlarm("1", "Line crossing");
		m_u_server.raiseAlarm("1", "Line crossing");
		// Two events received: the earlier Motion and a single Line crossing.
		TestApp.waitUntil(() -> app().m_recvdEvents.size() == 2);
		m_u_service.withIntent(TestApp.startedService("test.action.newEvent")).startCommand(0, 3);
		// The notification's content intent is read back and delivered to the running main screen
		// as a new intent, as a tap would deliver it.
		Intent click = shadowOf(shadowOf(m_u_service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
		TestApp.s_mainController.newIntent(click);
		// Camera 1 is named Entrance.
		assertEquals("Entrance", app().m_u_windowArray[0].m_u_streamInfo.m_c_channelName);

		// alerts off: listed, without notification or dialog
		main.m_u_eventAlertDlg.dismiss();
		// Kept to prove that no new dialog replaces it.
		Dialog shownBefore = main.m_u_eventAlertDlg;
		// Consumes an earlier start with this action, so the null check below sees only new
		// starts.
		TestApp.startedService("test.action.newEvent");
		app().m_b_showAlert = false;
		raise("2", "Tamper", 3);
		// Runs the main looper for 200 ms, so that any dialog or service start would already have
		// happened.
		shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertNull(TestApp.startedService("test.action.newEvent"));
		assertSame(shownBefore, main.m_u_eventAlertDlg);
		assertFalse(shownBefore.isShowing());
		assertEquals(3, main.m_u_eventsView.m_u_alarmsView.getAdapter().getCount());

		// an alert still shown when the main screen closes is closed with it
		app().m_b_showAlert = true;
		raise("1", "Tamper", 4);
		TestApp.waitUntil(() -> main.m_u_eventAlertDlg.isShowing());
		// Stopping the app destroys the main screen, and its onDestroy dismisses the dialog.
		TestApp.stopApp(null, null);
		assertFalse(main.m_u_eventAlertDlg.isShowing());
	}

	/**
	 * Builds the intent a notification tap sends: the click action plus the site and camera names.
	 */
	private static Intent notificationClick(String cameraName)
	{
		return new Intent(app(), SvSMSMainActivity.class).setAction("test.action.click")
				.putExtra(SvSMSAndroidClientApplicationData.PARAM_CAMERA_ID, cameraName)
				.putExtra(SvSMSAndroidClientApplicationData.PARAM_SITE_NAME, "Stand-in Site");
	}

	@Test
	public void notificationOpensTheMainScreenOnItsCamera() throws Exception
	{
		loggedIn(false);
		TestApp.stopApp(null, m_u_service);
		m_u_service = null;

		SvSMSMainActivity main = TestApp.startMain(notificationClick("Parking"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.videoPageLayout).getVisibility());
		// Parking is the second camera, index 1.
		assertEquals(1, app().m_i_currChannelIndx);
		assertEquals("Parking", app().m_u_windowArray[0].m_u_streamInfo.m_c_channelName);

		// clicked while the sites still connect, its camera is shown once they have connected
		TestApp.stopApp(null, null);
		// Cleared so the loop below can see when the new screen's connection thread finishes.
		app().m_b_atleastOneServerConnected = false;
		// Only created, not resumed, so the click arrives later through onNewIntent.
		TestApp.s_mainController = Robolectric.buildActivity(SvSMSMainActivity.class).create();
		// Waits up to about 10 seconds: 500 times 20 ms.
		for (int i = 0; i < 500 && !app().m_b_atleastOneServerConnected; i++)
			Thread.sleep(20);
		// The previous screen's onDestroy dropped the windows, and the new screen has not yet
		// handled its connection result on the main looper.
		assertNull(app().m_u_windowArray);
		// Resuming runs the queued connection result, whose sitesConnected reads the stored click.
		TestApp.s_mainController.newIntent(notificationClick("Entrance")).start().resume().visible();
		assertEquals("Entrance", app().m_u_windowArray[0].m_u_streamInfo.m_c_channelName);
	}

	@Test
	public void eventIsPlayedBackFromItsTime() throws Exception
	{
		SvSMSMainActivity main = loggedIn(false);
		raise("1", "Motion", 1);
		// Truncated to whole seconds, so 12345678 ms gives 12345000.
		final long eventTime = app().m_u_latestEvent.getEventActualTimestamp().getTime() / 1000 * 1000;
		main.findViewById(R.id.imageButtonAlarms).performClick();
		final SvSMSEventsCustomView eventsView = main.m_u_eventsView;
		shadowOf(eventsView.m_u_alarmsView).performItemClick(0);
		assertEquals(View.VISIBLE, eventsView.m_u_videoLayout.getVisibility());

		LinearLayout videoLayout = eventsView.m_u_videoLayout;
		final SvSMSPlaybackVideoWindow window = (SvSMSPlaybackVideoWindow) videoLayout.getChildAt(videoLayout.getChildCount() - 1);
		final TextView title = (TextView) eventsView.findViewById(R.id.playbkTitle);
		// Playback must start at the event's second.
		assertEquals(eventTime, PlaybackTest.playedUntil(window, title, t -> t >= eventTime));
		assertTrue(title.getText().toString().startsWith("Stand-in Site:Entrance "));
		PlaybackTest.playedUntil(window, title, t -> t >= eventTime + 1000);

		eventsView.findViewById(R.id.buttonReplay).performClick();
		// Replay returns to the event's time.
		assertEquals(eventTime, PlaybackTest.playedUntil(window, title, t -> t < eventTime + 1000));

		eventsView.findViewById(R.id.buttonBack).performClick();
		assertEquals(View.VISIBLE, eventsView.m_u_alarmsView.getVisibility());
		assertEquals(View.INVISIBLE, eventsView.m_u_videoLayout.getVisibility());
		// Going back disconnects the playback window.
		assertTrue(window.m_b_disconnected);
	}

	@Test
	public void addedSiteConnectsItsAlarmClientAndDeletedOneDisconnects() throws Exception
	{
		m_u_server = TestApp.startServer();
		SvSMSMainActivity main = TestApp.startMain();
		m_u_service = TestApp.startEventService();
		// No alarm client exists before any site is added.
		assertEquals(0, m_u_service.get().m_u_eventVector.size());

		// a user name of more bytes than characters
		TestApp.addSite(main, "127.0.0.1", "jörg", "jörg", true, m_u_server.port());
		// Delivers the new-server start that the add screen sent, so the service makes one client.
		m_u_service.withIntent(TestApp.startedService("test.action.newServer")).startCommand(0, 2);
		assertEquals(1, m_u_service.get().m_u_eventVector.size());
		TestApp.waitUntil(() -> m_u_server.raiseAlarm("1", "Motion") > 0);

		Activity list = TestApp.start(SvSMSEditServerActivity.class, TestApp.openSetting(main, 0));
		shadowOf((ListView) list.findViewById(R.id.serverList)).performItemClick(0);
		list.findViewById(R.id.imageDeleteSite).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitUntil(() -> app().m_u_serverSiteMgr.m_i_numSites == 0);
		m_u_service.withIntent(TestApp.startedService("test.action.deleteServer")).startCommand(0, 3);
		assertEquals(0, m_u_service.get().m_u_eventVector.size());
		// After deletion, polls until raiseAlarm returns 0.
		TestApp.waitUntil(() -> m_u_server.raiseAlarm("1", "Motion") == 0);
	}
}
