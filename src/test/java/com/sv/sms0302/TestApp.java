package com.sv.sms0302;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.VideoServerStandIn;

/* Drives the app's screens the way a user does, for the tests. */
class TestApp
{
	static SvSMSAndroidClientApplicationData app()
	{
		return (SvSMSAndroidClientApplicationData) RuntimeEnvironment.getApplication();
	}

	/**
	 * Polls for up to 15 s, then fails the test. Each round gives background threads real time and
	 * runs the main-looper tasks due within the next 20 ms.
	 */
	static void waitUntil(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static ActivityController<SvSMSMainActivity> s_mainController = null;

	// the main screen as the password screen opens it, once its sites are connected
	static SvSMSMainActivity startMain() throws Exception
	{
		return startMain(null);
	}

	static SvSMSMainActivity startMain(Intent intent) throws Exception
	{
		// Set before setup(), so the size is in place when onCreate runs.
		app().m_i_screenWidth = 480;
		app().m_i_screenHeight = 800;
		s_mainController = Robolectric.buildActivity(SvSMSMainActivity.class, intent).setup();
		waitUntil(() -> app().m_u_windowArray != null);
		return s_mainController.get();
	}

	// the event service as the main screen starts it, once its sites are connected
	static ServiceController<SvSMSEventRecverService> startEventService()
	{
		return Robolectric.buildService(SvSMSEventRecverService.class, startedService("test.action.start")).create().startCommand(0, 1);
	}

	// ends what a test started: the main screen, the event clients, the server stand-in
	static void stopApp(VideoServerStandIn server, ServiceController<SvSMSEventRecverService> eventService) throws Exception
	{
		if (s_mainController != null)
			s_mainController.pause().stop().destroy();
		// Cleared so a later test does not stop this screen again.
		s_mainController = null;
		if (eventService != null)
		{
			for (SvSMSEventsReceiveClient client : eventService.get().m_u_eventVector)
			{
				client.m_b_applicationClosing = true;
				client.disconnect();
			}
		}
		if (server != null)
			server.stop();
	}

	static Intent openSetting(Activity main, int position)
	{
		ListView settings = (ListView) main.findViewById(R.id.settingsList);
		shadowOf(settings).performItemClick(position);
		// Null when the click started no activity. The intent is taken off Robolectric's queue.
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> activityClass, Intent intent)
	{
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	// types a site into the add-site screen and presses OK; a null port leaves port forwarding off
	static void typeSite(Activity addSite, String ip, String user, String password, boolean enabled, Integer port)
	{
		((EditText) addSite.findViewById(R.id.EditTextIP)).setText(ip);
		((EditText) addSite.findViewById(R.id.EditUser)).setText(user);
		((EditText) addSite.findViewById(R.id.EditPassword)).setText(password);
		((CheckBox) addSite.findViewById(R.id.enableSite)).setChecked(enabled);
		((CheckBox) addSite.findViewById(R.id.enablePortFwd)).setChecked(port != null);
		if (port != null)
			((EditText) addSite.findViewById(R.id.EditTCPPort1)).setText("" + port);
		addSite.findViewById(R.id.buttonOK).performClick();
	}

	// adds a site from the main screen's settings and hands the result back to the main screen
	static void addSite(SvSMSMainActivity main, String ip, String user, String password, boolean enabled, Integer port) throws Exception
	{
		// Item 1 of the settings list opens the add-site screen.
		Intent intent = openSetting(main, 1);
		final Activity addSite = start(SvSMSAddServerActivity.class, intent);
		typeSite(addSite, ip, user, password, enabled, port);
		waitUntil(() -> addSite.isFinishing());
		// The two activities are built apart, so the add-site result is handed to the main screen
		// here.
		shadowOf(main).receiveResult(intent, shadowOf(addSite).getResultCode(), shadowOf(addSite).getResultIntent());
	}

	// the last service intent the app started with that action
	static Intent startedService(String action)
	{
		Intent last = null;
		// Drains the started-service queue. Intents of other actions are used up too, and a second
		// call finds none until the app starts another.
		for (Intent next = shadowOf(app()).getNextStartedService(); next != null; next = shadowOf(app()).getNextStartedService())
			if (action.equals(next.getAction()))
				last = next;
		return last;
	}

	// the video server stand-in on a free loopback port, with a setting of its data changed when asked
	static VideoServerStandIn startServer(String... changedSettings) throws Exception
	{
		Path settings = Paths.get("stubs/server/standin.properties");
		// Settings come as key, value pairs, so an odd count throws. Each key is a regex matched
		// to a whole line, and the changed text goes to a temp file, leaving the shared file as it
		// is.
		if (changedSettings.length > 0)
		{
			String text = new String(Files.readAllBytes(settings), "UTF-8");
			for (int i = 0; i < changedSettings.length; i += 2)
				text = text.replaceAll("(?m)^" + changedSettings[i] + "=.*$", changedSettings[i] + "=" + changedSettings[i + 1]);
			settings = Files.createTempFile("standin", ".properties");
			Files.write(settings, text.getBytes("UTF-8"));
		}
		VideoServerStandIn server = new VideoServerStandIn(settings, 0);
		server.start();
		return server;
	}

	// draws a view as the host's renderer would; the video windows wait for it before taking the next frame
	static void draw(View view)
	{
		// Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out is
		// skipped.
		if (view.getWidth() > 0 && view.getHeight() > 0)
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void touch(View view, int action)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	// picks an item of a spinner as a user does: a touch, then the choice
	static void choose(Spinner spinner, String item)
	{
		shadowOf(Looper.getMainLooper()).idle();
		touch(spinner, MotionEvent.ACTION_DOWN);
		// Every matching item is selected in turn, so the last one wins. No match leaves the
		// selection as it was.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(item))
				spinner.setSelection(i);
		// The main looper runs again so listeners see the new choice.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int freePort() throws Exception
	{
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
