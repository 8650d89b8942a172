package com.sv.sms0302;

import static com.sv.sms0302.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EventServiceTest
{
	private static ServiceController<SvSMSEventRecverService> stopCommand()
	{
		return Robolectric.buildService(SvSMSEventRecverService.class, new Intent("test.action.stop")).create().startCommand(0, 1);
	}

	// started as the main screen starts it, once it has made the sites manager
	private static ServiceController<SvSMSEventRecverService> startCommand()
	{
		// A new sites manager, which the service needs when it starts.
		app().m_u_serverSiteMgr = new SvSMSServerSitesManager(app());
		return Robolectric.buildService(SvSMSEventRecverService.class, new Intent("test.action.start")).create().startCommand(0, 1);
	}

	@Test
	public void stopStopsItAndTheRestarterBringsItBackInBackground()
	{
		ServiceController<SvSMSEventRecverService> service = stopCommand();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// destroyed in the foreground: stays stopped
		app().m_b_applicationInBG = false;
		service.destroy();
		// Runs the main looper, so any broadcast sent from destroy reaches the restarter before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedService());

		// stopped from the notification in background soon after its start: stays stopped, out of the foreground
		app().m_b_applicationInBG = true;
		service = startCommand();
		service.withIntent(new Intent("test.action.stop")).startCommand(0, 2).destroy();
		// Idles 11 s, so a delayed restart would also have been seen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(shadowOf(app()).getNextStartedService());
		assertTrue(shadowOf(service.get()).isForegroundStopped());

		// ended by the system in background: the restarter brings it back
		startCommand().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(app()).getNextStartedService();
		assertEquals(SvSMSEventRecverService.class.getName(), restart.getComponent().getClassName());
		assertEquals("test.action.start", restart.getAction());
	}
}
