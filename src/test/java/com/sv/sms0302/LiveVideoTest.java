/*
 * Robolectric tests that start a VideoServerStandIn through TestApp, add it as a site from the
 * main screen, and check what the app learns from it and shows. They cover site and camera data,
 * log-in errors on the server sites list, camera switching, snapshots and PTZ moves. Each test
 * keeps its server in m_u_server so that the @After method can hand it to TestApp.stopApp. App
 * state is read through TestApp.app(), the application object the activities share. Work done on
 * other threads is awaited with TestApp.waitUntil, and the main looper is idled where results are
 * posted back to it.
 */
package com.sv.sms0302;

import static com.sv.sms0302.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.VideoServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest
{
	/**
	 * Set by each test that starts a server; it stays null in a test that starts none, and either
	 * way it is passed to TestApp.stopApp.
	 */
	VideoServerStandIn m_u_server = null;

	@After
	public void stopServer() throws Exception
	{
		// Runs after every test, whether it passed or failed, so a server started by one test is
		// handed back before the next test begins.
		TestApp.stopApp(m_u_server, null);
	}

	/**
	 * Builds the first row of the server sites list through the adapter, without any layout pass,
	 * and answers the text of the view with the given id. The tests that call it have one site, so
	 * row 0 is that site.
	 */
	private static String siteRow(Activity list, int id)
	{
		ListView servers = (ListView) list.findViewById(R.id.serverList);
		return ((TextView) servers.getAdapter().getView(0, null, servers).findViewById(id)).getText().toString();
	}

	@Test
	public void siteLogsInWithTheServersData() throws Exception
	{
		m_u_server = TestApp.startServer();
		SvSMSMainActivity main = TestApp.startMain();
		// The boolean is true and the port is the server's own, so the app logs in to the server
		// this test just started.
		TestApp.addSite(main, "127.0.0.1", "admin", "admin", true, m_u_server.port());

		// The values checked below are the ones the server sent at log-in. The stream at index 1
		// is the second camera, which is a PTZ camera; the camera at index 0 is not.
		SvSMSServerSite site = app().m_u_serverSiteMgr.m_u_serverSite[0];
		assertTrue(site.m_b_connectionSuccess);
		assertEquals("Stand-in Site", site.m_s_siteName);
		assertEquals(2, site.m_i_numChannels);
		SvSMSServerStreamInfo parking = site.m_u_videoStreamsInfo[1];
		assertEquals("Parking", parking.m_c_channelName);
		assertEquals("Parking lot dome", parking.m_c_channelDescr);
		assertEquals(640, parking.m_i_width);
		assertEquals(480, parking.m_i_height);
		assertTrue(parking.m_b_ptzCamera);
		assertFalse(site.m_u_videoStreamsInfo[0].m_b_ptzCamera);
		// The logged-in user must hold all three rights: playback, event notification and PTZ.
		assertTrue(app().m_u_privileges.m_b_playbackAccess && app().m_u_privileges.m_b_eventsNotifAccess && app().m_u_privileges.m_b_PTZAccess);

		// After log-in, the about screen shows the company name that came from the server.
		Activity about = Robolectric.buildActivity(SvSMSAboutApplicationActivity.class).setup().get();
		assertEquals("Stand-in Security", ((TextView) about.findViewById(R.id.companyName)).getText().toString());
		Activity list = TestApp.start(SvSMSEditServerActivity.class, TestApp.openSetting(main, 0));
		// With its one site connected, the row reads Connected and counts the site's two cameras.
		assertEquals("Connected", siteRow(list, R.id.siteStatus));
		assertEquals("Available Cameras : 2", siteRow(list, R.id.siteConnectStatus));

		// a main screen closed before its sites have connected is left alone, and no windows are kept for it
		TestApp.stopApp(null, null);
		// The flag is cleared so that the wait below ends only when a site of the new main screen
		// connects again.
		app().m_b_atleastOneServerConnected = false;
		// Created and destroyed at once, before any site could finish connecting.
		Robolectric.buildActivity(SvSMSMainActivity.class).create().destroy();
		TestApp.waitUntil(() -> app().m_b_atleastOneServerConnected);
		// The pause and the idle let whatever the finished connection posts to the main thread
		// run, so a window array made for the destroyed screen would show up in the assert.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app().m_u_windowArray);
	}

	// edits the one site on the server sites list and connects it again
	private static void editSite(Activity list, String user, String password, int port) throws Exception
	{
		list.findViewById(R.id.imageEditSite).performClick();
		// The edit screen is started from the intent the list recorded, and that same intent is
		// passed back in receiveResult, so the list gets the RESULT_OK it would get from that
		// screen.
		Intent intent = shadowOf(list).getNextStartedActivity();
		final Activity edit = TestApp.start(SvSMSAddServerActivity.class, intent);
		TestApp.typeSite(edit, "127.0.0.1", user, password, true, port);
		// its connecting dialog is its own, not that of an earlier site screen
		assertSame(edit, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// The edit screen finishes after its log-in attempt whether or not the attempt succeeds.
		// Waiting for that makes the list refresh only once the outcome is known.
		TestApp.waitUntil(() -> edit.isFinishing());
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
	}

	@Test
	public void choosingASiteShowsTheCameraItsListShows() throws Exception
	{
		// camera names that the server does not list in their order
		m_u_server = TestApp.startServer("camera.1.name", "Yard");
		SvSMSMainActivity main = TestApp.startMain();
		TestApp.addSite(main, "127.0.0.1", "admin", "admin", true, m_u_server.port());
		// The second site points at a free port where nothing listens, so it never connects.
		// Choosing it first and then the connected site checks that the channel spinner and the
		// live window follow the site chosen last.
		TestApp.addSite(main, "127.0.0.2", "admin", "admin", true, TestApp.freePort());

		Spinner sites = (Spinner) main.findViewById(R.id.spinnerSite);
		TestApp.choose(sites, "127.0.0.2");
		TestApp.choose(sites, "Stand-in Site");
		// The channel spinner and live window 0 must both name the same camera, Parking.
		assertEquals("Parking", ((Spinner) main.findViewById(R.id.spinnerChannel)).getSelectedItem().toString());
		assertEquals("Parking", app().m_u_windowArray[0].m_u_streamInfo.m_c_channelName);
	}

	@Test
	public void logInErrorsShowOnTheSiteList() throws Exception
	{
		m_u_server = TestApp.startServer("user.desktop.password", "désktop");
		VideoServerStandIn olderServer = TestApp.startServer("version", "MobileClient-03-01-00");
		// The second server is not kept in m_u_server, so the finally block stops it here.
		try
		{
			SvSMSMainActivity main = TestApp.startMain();
			TestApp.addSite(main, "127.0.0.1", "admin", "admin", true, m_u_server.port());
			Activity list = TestApp.start(SvSMSEditServerActivity.class, TestApp.openSetting(main, 0));
			assertEquals("Connected", siteRow(list, R.id.siteStatus));

			// a site that had connected is no longer connected once its log-in fails
			editSite(list, "admin", "wrong", m_u_server.port());
			// The error text replaces the camera count in the row, and the site's success flag is
			// cleared as well.
			assertEquals("Invalid username or password.", siteRow(list, R.id.siteConnectStatus));
			assertEquals("Not Connected", siteRow(list, R.id.siteStatus));
			assertFalse(app().m_u_serverSiteMgr.m_u_serverSite[0].m_b_connectionSuccess);

			// a password of more bytes than characters is sent whole
			editSite(list, "desktop", "désktop", m_u_server.port());
			// The log-in gets past the password and fails only on the missing privilege. That
			// shows the multi-byte password reached the server whole.
			assertEquals("Username does not have 'Smartphone Client' privilege.", siteRow(list, R.id.siteConnectStatus));

			// The same site, pointed at the second server, fails on its version string and falls
			// back to Not Connected.
			editSite(list, "admin", "admin", olderServer.port());
			assertEquals("Version Mismatch Error.", siteRow(list, R.id.siteConnectStatus));
			assertEquals("Not Connected", siteRow(list, R.id.siteStatus));
		}
		finally
		{
			olderServer.stop();
		}
	}

	@Test
	public void liveVideoSwitchesCamerasTakesSnapshotsAndMovesPTZ() throws Exception
	{
		m_u_server = TestApp.startServer();
		// The permissions are granted before the main screen starts, because that screen sets the
		// snapshot folder at start (see SettingsScreensTest).
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SvSMSMainActivity main = TestApp.startMain();
		// a user name of more bytes than characters
		TestApp.addSite(main, "127.0.0.1", "jörg", "jörg", true, m_u_server.port());

		final SvSMSLiveVideoWindow window = app().m_u_windowArray[0];
		// The original size is read only after a frame has arrived. The first camera sends 320 by
		// 240 frames.
		TestApp.waitUntil(() -> window.m_u_currBitmap != null);
		assertEquals(320, window.m_i_origWidth);
		assertEquals(240, window.m_i_origHeight);
		View ptz = main.findViewById(R.id.ptzLayout);
		// The PTZ pad stays hidden while the non-PTZ first camera is shown.
		assertEquals(View.INVISIBLE, ptz.getVisibility());

		main.findViewById(R.id.snapshotButton).performClick();
		final File snapshots = new File(SvSMSAndroidClientApplicationData.m_u_snapshotDir);
		TestApp.waitUntil(() -> snapshots.list().length == 1);
		// A live snapshot file is named Live_, then the camera name, then a 14-digit stamp, then
		// .png.
		assertTrue(snapshots.list()[0].matches("Live_Entrance_\\d{14}\\.png"));

		TestApp.choose((Spinner) main.findViewById(R.id.spinnerChannel), "Parking");
		// Draw is called on every poll so that the window takes in the new camera's frames; the
		// wait ends once their width is 640.
		TestApp.waitUntil(() -> { TestApp.draw(window); return window.m_i_origWidth == 640; });
		assertEquals(480, window.m_i_origHeight);
		assertEquals(View.VISIBLE, ptz.getVisibility());

		final VideoServerStandIn.Camera camera = m_u_server.camera("2");
		// Holding the left button down starts the pan and releasing it stops it. The 300 ms hold
		// between the two lets the camera's pan position end below zero.
		TestApp.touch(main.findViewById(R.id.ptzleft), MotionEvent.ACTION_DOWN);
		TestApp.waitUntil(() -> camera.moving());
		Thread.sleep(300);
		TestApp.touch(main.findViewById(R.id.ptzleft), MotionEvent.ACTION_UP);
		TestApp.waitUntil(() -> !camera.moving());
		assertTrue(camera.position()[0] < 0);

		// With the static flag cleared, the snapshot click writes nothing and only shows the
		// permission toast.
		SvSMSAndroidClientApplicationData.m_b_snapshot = false;
		main.findViewById(R.id.snapshotButton).performClick();
		assertEquals("Snapshot cannot be saved. Please make sure write permission is granted to the application.", ShadowToast.getTextOfLatestToast());

		// Switching back to the first camera hides the PTZ pad again.
		TestApp.choose((Spinner) main.findViewById(R.id.spinnerChannel), "Entrance");
		assertEquals(View.INVISIBLE, ptz.getVisibility());
	}
}
