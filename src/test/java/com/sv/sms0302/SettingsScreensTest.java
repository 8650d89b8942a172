/*
 * Robolectric tests of the settings screens that need no server: changing the app password, the
 * alarm options, the about screen and the snapshot folder screen. Each test builds its activity
 * directly, sets fields or checkboxes, and reads back error text, visibility, SharedPreferences,
 * or static fields of SvSMSAndroidClientApplicationData and SvSMSSocketManagerCommon. The password
 * test first stores an encrypted password under AppPassword, so both the change screen and the
 * unlock screen check against a known value.
 */
package com.sv.sms0302;

import static com.sv.sms0302.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest
{
	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh change screen, fills in its three fields and presses Change; callers read
	 * passwordError for the result.
	 */
	private static Activity changePassword(String oldPass, String newPass, String confirm)
	{
		Activity activity = Robolectric.buildActivity(SvSMSChangePasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.oldPassword)).setText(oldPass);
		((EditText) activity.findViewById(R.id.newPassword)).setText(newPass);
		((EditText) activity.findViewById(R.id.confirmPassword)).setText(confirm);
		activity.findViewById(R.id.buttonChange).performClick();
		return activity;
	}

	@Test
	public void changePasswordChecksBothPasswords()
	{
		SvSMSEncryptionManager encryption = new SvSMSEncryptionManager();
		encryption.initialize();
		SharedPreferences prefs = app().getSharedPreferences(SvSMSAndroidClientApplicationData.PWD_PREFS_NAME, 0);
		// Stored in the form SvSMSEncryptionManager.encryptPassword produces, under the key that
		// both password screens read in this test.
		prefs.edit().putString("AppPassword", encryption.encryptPassword("mop")).commit();

		// New and confirm passwords that differ, and a wrong old password, each give their own
		// message.
		assertEquals("Passwords do not match", text(changePassword("mop", "newpass", "newpas"), R.id.passwordError));
		assertEquals("Old Password is not correct.", text(changePassword("mopp", "newpass", "newpass"), R.id.passwordError));
		Activity changed = changePassword("mop", "newpass", "newpass");
		assertEquals("Passwords changed successfully", text(changed, R.id.passwordError));
		assertEquals(View.VISIBLE, changed.findViewById(R.id.passwordError).getVisibility());
		// a later failed attempt on the same screen shows its error in red again
		changed.findViewById(R.id.buttonChange).performClick();
		assertEquals("Old Password is not correct.", text(changed, R.id.passwordError));
		assertEquals(Color.RED, ((TextView) changed.findViewById(R.id.passwordError)).getCurrentTextColor());

		// the new password now unlocks the app, the old one does not
		Activity unlock = Robolectric.buildActivity(SvSMSAppPasswordActivity.class).setup().get();
		((EditText) unlock.findViewById(R.id.AppPassword)).setText("mop");
		unlock.findViewById(R.id.buttonStart).performClick();
		assertEquals(View.VISIBLE, unlock.findViewById(R.id.appPasswordError).getVisibility());
		((EditText) unlock.findViewById(R.id.AppPassword)).setText("newpass");
		unlock.findViewById(R.id.buttonStart).performClick();
		assertEquals(SvSMSMainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmSettingsAreSavedAndNeedTheAlarmViewRight()
	{
		// With the event notification right, the right-missing message is hidden. Checking each
		// box updates the app's fields at once.
		app().m_u_privileges.m_b_eventsNotifAccess = true;
		ActivityController<SvSMSEventsSettingsActivity> controller = Robolectric.buildActivity(SvSMSEventsSettingsActivity.class).setup();
		Activity settings = controller.get();
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.TextView_EventMsg).getVisibility());
		((CheckBox) settings.findViewById(R.id.CheckBox_ShowAlarm)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.CheckBox_PlaySound)).setChecked(true);
		assertTrue(app().m_b_showAlert && app().m_b_playSound);
		// The values are read back from the alarms preferences after the screen has been torn
		// down.
		controller.pause().stop().destroy();

		SharedPreferences prefs = app().getSharedPreferences(SvSMSAndroidClientApplicationData.PREFS_ALARMS_NAME, 0);
		assertTrue(prefs.getBoolean("ShowAlert", false));
		assertTrue(prefs.getBoolean("PlaySound", false));

		// turning alerts off also turns the sound off
		controller = Robolectric.buildActivity(SvSMSEventsSettingsActivity.class).setup();
		((CheckBox) controller.get().findViewById(R.id.CheckBox_ShowAlarm)).setChecked(false);
		assertFalse(app().m_b_playSound);
		controller.pause().stop().destroy();
		assertFalse(prefs.getBoolean("PlaySound", true));

		// Without the right, the message shows and both checkboxes are hidden.
		app().m_u_privileges.m_b_eventsNotifAccess = false;
		settings = Robolectric.buildActivity(SvSMSEventsSettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.TextView_EventMsg).getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.CheckBox_ShowAlarm).getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.CheckBox_PlaySound).getVisibility());
	}

	@Test
	public void aboutAndSnapshotFolderShowTheirValues() throws Exception
	{
		// The about screen shows these static fields. Log-in also sets the name, as LiveVideoTest
		// checks.
		SvSMSSocketManagerCommon.SV_SMS_COMPANY_NAME = "Example Security";
		SvSMSSocketManagerCommon.SV_SMS_COMPANY_WEBSITE = "www.example.com";
		SvSMSSocketManagerCommon.SV_SMS_SHOW_POWERED_BY = false;
		Activity about = Robolectric.buildActivity(SvSMSAboutApplicationActivity.class).setup().get();
		assertEquals("Example Security", text(about, R.id.companyName));
		assertEquals("www.example.com", text(about, R.id.companyWebsite));
		// SV_SMS_SHOW_POWERED_BY set to false leaves poweredBy INVISIBLE, and set to true shows
		// it.
		assertEquals(View.INVISIBLE, about.findViewById(R.id.poweredBy).getVisibility());
		SvSMSSocketManagerCommon.SV_SMS_SHOW_POWERED_BY = true;
		about = Robolectric.buildActivity(SvSMSAboutApplicationActivity.class).setup().get();
		assertEquals(View.VISIBLE, about.findViewById(R.id.poweredBy).getVisibility());

		// the main screen sets the snapshot folder once storage may be written
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TestApp.startMain();
		// Once storage may be written, starting the main screen turns m_b_snapshot on and sets a
		// folder ending in /VMSClient. The snapshot screen then shows that folder.
		assertTrue(SvSMSAndroidClientApplicationData.m_b_snapshot);
		assertTrue(SvSMSAndroidClientApplicationData.m_u_snapshotDir.endsWith("/VMSClient"));
		Activity snapshot = Robolectric.buildActivity(SvSMSSnapshotActivity.class).setup().get();
		assertTrue(text(snapshot, R.id.textSnapshotDir).contains(SvSMSAndroidClientApplicationData.m_u_snapshotDir));
	}
}
