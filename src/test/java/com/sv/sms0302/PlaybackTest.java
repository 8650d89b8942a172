/*
 * Robolectric tests of the playback page against a VideoServerStandIn. The settings dialog picks a
 * site, camera and start time, and the page then pauses, steps frames, plays fast forward and in
 * reverse, and takes snapshots. Each result is read back from the archive time at the end of the
 * title. The helpers turn that title into milliseconds and poll it, drawing the window on every
 * poll so that new frames are taken in. Speeds are checked by comparing how far the archive time
 * moves in one real second or from one frame to the next. A second test covers the dialog and the
 * controls when no site is connected.
 */
package com.sv.sms0302;

import static com.sv.sms0302.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.LongPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.VideoServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	/**
	 * Set by the test that starts a server and passed to TestApp.stopApp after every test; it
	 * stays null when no server is started.
	 */
	VideoServerStandIn m_u_server = null;

	@After
	public void stopApp() throws Exception
	{
		TestApp.stopApp(m_u_server, null);
	}

	/**
	 * Matches the date, time and milliseconds that end the title, with "::" between date and time
	 * and ":" before the milliseconds.
	 */
	static final Pattern FRAME_TIME = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}::\\d{2}:\\d{2}:\\d{2}:\\d{3})$");

	// the archive time of the frame shown in the title
	static long shownTime(TextView title) throws Exception
	{
		Matcher time = FRAME_TIME.matcher(title.getText().toString());
		// Answers -1 when the title holds no time yet, for example before the first frame. The
		// parse uses the default time zone, which is also the one Calendar.getInstance uses in the
		// test.
		return time.find() ? new SimpleDateFormat("yyyy-MM-dd::HH:mm:ss:SSS").parse(time.group(1)).getTime() : -1;
	}

	// draws the window frame after frame until the shown archive time is as asked, and answers it
	static long playedUntil(final SvSMSPlaybackVideoWindow window, final TextView title, final LongPredicate wanted) throws Exception
	{
		// A one-element array lets the lambda keep the last time it read. The test shown[0] > 0
		// skips titles that have no time yet.
		final long shown[] = { -1 };
		TestApp.waitUntil(() -> {
			TestApp.draw(window);
			shown[0] = shownTime(title);
			return shown[0] > 0 && wanted.test(shown[0]);
		});
		return shown[0];
	}

	// the archive time shown once that much real time has passed
	static long shownAfter(SvSMSPlaybackVideoWindow window, TextView title, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		// The first frame shown after millis of wall time have passed ends the wait, so the answer
		// is the archive time reached by then.
		return playedUntil(window, title, t -> System.currentTimeMillis() > end);
	}

	// archive time played during about a second
	static long playedInASecond(SvSMSPlaybackVideoWindow window, TextView title) throws Exception
	{
		long from = playedUntil(window, title, t -> true);
		// This is the archive time at the end of one real second minus the time at its start. At
		// normal speed it lands near 1000 ms.
		return shownAfter(window, title, 1000) - from;
	}

	// archive time from one frame to the next, once the frames sent before a change of speed have been shown
	static long frameStep(SvSMSPlaybackVideoWindow window, TextView title) throws Exception
	{
		final long from = shownAfter(window, title, 1000);
		// The answer is the step to the next different time, and it is negative when playing
		// backward.
		return playedUntil(window, title, t -> t != from) - from;
	}

	private static void playFrom(SvSMSPlaybackViewWindow page, String camera, Calendar start)
	{
		// The pickers take no seconds, so callers pass a start that falls on a whole minute. The
		// dialog must list the one connected site and put Entrance first before the camera is
		// chosen.
		page.m_u_settingsButton.performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		Spinner sites = (Spinner) settings.findViewById(R.id.spinnerSite);
		assertEquals(1, sites.getCount());
		assertEquals("Stand-in Site", sites.getItemAtPosition(0).toString());
		Spinner cameras = (Spinner) settings.findViewById(R.id.spinnerVideoCams);
		assertEquals("Entrance", cameras.getItemAtPosition(0).toString());
		TestApp.choose(cameras, camera);
		((DatePicker) settings.findViewById(R.id.startDate)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		((TimePicker) settings.findViewById(R.id.startTime)).setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
		((TimePicker) settings.findViewById(R.id.startTime)).setCurrentMinute(start.get(Calendar.MINUTE));
		settings.findViewById(R.id.buttonGo).performClick();
	}

	@Test
	public void playbackPageControlsRecordedVideo() throws Exception
	{
		m_u_server = TestApp.startServer();
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SvSMSMainActivity main = TestApp.startMain();
		TestApp.addSite(main, "127.0.0.1", "admin", "admin", true, m_u_server.port());
		main.findViewById(R.id.imageButtonPlayback).performClick();
		SvSMSPlaybackViewWindow page = main.m_u_playbackView;
		SvSMSPlaybackVideoWindow window = page.m_u_playbackWindow;
		TextView title = page.m_u_playbackTitle;

		// The start is two hours back, with seconds and milliseconds zeroed to match what the
		// pickers carry, so the first frame's time equals the start exactly.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, -2);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		playFrom(page, "Parking", start);
		assertEquals(start.getTimeInMillis(), playedUntil(window, title, t -> true));
		assertTrue(title.getText().toString().startsWith("Stand-in Site:Parking "));
		long oneX = playedInASecond(window, title);
		// The wide upper bound leaves room for polling and scheduling delays around the one-second
		// window.
		assertTrue(oneX > 0 && oneX < 2500);
		long oneXStep = frameStep(window, title);

		page.m_u_buttonPause.performClick();
		long paused = shownAfter(window, title, 1000);
		// While paused, the title stays on the same frame for another 700 ms.
		assertEquals(paused, shownAfter(window, title, 700));

		// Play next must step forward past the paused frame, and play previous must then step back
		// before that next frame.
		page.m_u_buttonPlayNext.performClick();
		final long pausedAt = paused;
		long next = playedUntil(window, title, t -> t > pausedAt);
		page.m_u_buttonPlayPrev.performClick();
		playedUntil(window, title, t -> t < next);

		page.m_u_buttonFwd4x.performClick();
		// At 4x, each frame step must be more than twice the 1x step.
		assertTrue(frameStep(window, title) > 2 * oneXStep);
		page.m_u_buttonRewind1x.performClick();
		assertTrue(frameStep(window, title) < 0);

		page.m_u_buttonSnapshot.performClick();
		final File snapshots = new File(SvSMSAndroidClientApplicationData.m_u_snapshotDir);
		TestApp.waitUntil(() -> snapshots.list().length == 1);
		// A playback snapshot file is named Playback_, then the camera, then a 14-digit stamp,
		// then .png.
		assertTrue(snapshots.list()[0].matches("Playback_Parking_\\d{14}\\.png"));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// This start is tomorrow, where the window ends with m_b_noFrame set. The 4x click, made
		// before any frame arrives, must leave that outcome unchanged.
		playFrom(page, "Entrance", tomorrow);
		// a speed chosen before the first frame has come
		page.m_u_buttonFwd4x.performClick();
		TestApp.waitUntil(() -> { TestApp.draw(window); return window.m_b_noFrame; });
		assertTrue(title.getText().toString().startsWith("Stand-in Site:Entrance "));

		// the stream's receiving thread ends when the server goes away
		final SvSMSPlaybackConnectionManager capture = window.m_u_videoPlayBkCapture;
		m_u_server.stop();
		TestApp.waitUntil(() -> !capture.m_b_threadRunning);
	}

	@Test
	public void playbackSettingsWithNoSiteConnected() throws Exception
	{
		SvSMSMainActivity main = TestApp.startMain();
		// The only site points at a free port, so no site is connected and the site spinner offers
		// No Server.
		TestApp.addSite(main, "127.0.0.1", "admin", "admin", true, TestApp.freePort());
		main.findViewById(R.id.imageButtonPlayback).performClick();
		main.m_u_playbackView.m_u_settingsButton.performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertEquals("No Server", ((Spinner) settings.findViewById(R.id.spinnerSite)).getSelectedItem().toString());
		// Pressing Go with No Server chosen marks the playback window disconnected.
		settings.findViewById(R.id.buttonGo).performClick();
		assertTrue(main.m_u_playbackView.m_u_playbackWindow.m_b_disconnected);

		// the playback controls laid out on their own
		SvSMSBasePlaybackPagerAdapter controls = new SvSMSBasePlaybackPagerAdapter(main);
		assertEquals("No Video", controls.m_u_playbackTitle.getText().toString());
		assertTrue(controls.m_u_buttonPause.hasOnClickListeners());
		assertFalse(controls.m_u_buttonPause.isEnabled());
	}
}
