/*
 * Checks the launch path. The package's launcher intent opens the password screen, a wrong
 * password shows the error view, and the default password opens the main screen. It then checks
 * that the saved password differs from the plain default yet matches it through the encryption
 * manager. Finally it checks that the main screen, with no saved sites, shows the no-site layout.
 */
package com.sv.sms0302;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launcherOpensAndDefaultPasswordUnlocks()
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start, resume and visible on the password screen.
		Activity activity = Robolectric.buildActivity(SvSMSAppPasswordActivity.class, launch).setup().get();

		((EditText) activity.findViewById(R.id.AppPassword)).setText("wrong");
		activity.findViewById(R.id.buttonStart).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.appPasswordError).getVisibility());

		((EditText) activity.findViewById(R.id.AppPassword)).setText(app.getString(R.string.default_app_password));
		activity.findViewById(R.id.buttonStart).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SvSMSMainActivity.class.getName(), next.getComponent().getClassName());

		SharedPreferences prefs = app.getSharedPreferences(SvSMSAndroidClientApplicationData.PWD_PREFS_NAME, 0);
		String stored = prefs.getString("AppPassword", "");
		// The stored value is not the plain text, but matchPassword accepts the default against
		// it.
		assertNotEquals(app.getString(R.string.default_app_password), stored);
		SvSMSEncryptionManager encryption = new SvSMSEncryptionManager();
		encryption.initialize();
		assertTrue(encryption.matchPassword(stored, app.getString(R.string.default_app_password)));

		SvSMSMainActivity main = Robolectric.buildActivity(SvSMSMainActivity.class, next).setup().get();
		// Nothing has been saved, so showNoSiteText makes the no-site layout visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.noSiteLayout).getVisibility());
	}
}
