/*
 * Robolectric tests of the main screen with no server. The bottom buttons switch between five
 * pages, and the settings page opens six screens in a fixed order. The record page records a clip,
 * copies it with a progress dialog, and can be cancelled partway. Each test starts the screen with
 * TestApp.startMain and drives it only by clicks, by main-looper idling, and by files written
 * where the recorder would write.
 */
package com.sv.sms0302;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	@Test
	public void pageButtonsShowTheirPagesAndSettingsOpenTheirScreens() throws Exception
	{
		SvSMSMainActivity main = TestApp.startMain();
		int buttons[] = { R.id.imageButtonVideo, R.id.imageButtonPlayback, R.id.imageButtonAlarms, R.id.imageButtonRecord, R.id.imageButtonSettings };
		int pages[] = { R.id.videoPageLayout, R.id.playbackPager, R.id.alarmsPageLayout, R.id.recordPageLayout, R.id.settingsPageLayout };
		// The loop walks from the last button back to the first, so each click must hide the page
		// the click before it showed. Exactly one page is VISIBLE at a time, and the others are
		// GONE rather than INVISIBLE.
		for (int i = buttons.length - 1; i >= 0; i--)
		{
			main.findViewById(buttons[i]).performClick();
			for (int j = 0; j < pages.length; j++)
				assertEquals(i == j ? View.VISIBLE : View.GONE, main.findViewById(pages[j]).getVisibility());
		}

		Class<?> screens[] = { SvSMSEditServerActivity.class, SvSMSAddServerActivity.class, SvSMSEventsSettingsActivity.class,
				SvSMSChangePasswordActivity.class, SvSMSSnapshotActivity.class, SvSMSAboutApplicationActivity.class };
		// Setting index i must start screens[i]; TestApp.openSetting answers the intent started
		// for that index.
		for (int i = 0; i < screens.length; i++)
			assertEquals(screens[i].getName(), TestApp.openSetting(main, i).getComponent().getClassName());
	}

	@Test
	public void recordedClipIsUploadedWithProgress() throws Exception
	{
		final SvSMSMainActivity main = TestApp.startMain();
		main.findViewById(R.id.imageButtonRecord).performClick();
		main.findViewById(R.id.buttonRecordStart).performClick();
		assertFalse(main.findViewById(R.id.buttonRecordStart).isEnabled());

		// Idling the main looper for 3500 ms of clock time drives the record timer. The timer
		// shows whole seconds, so it reads 00:03.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("00:03", ((TextView) main.findViewById(R.id.textRecordTime)).getText().toString());

		// what the camera would have written
		byte clip[] = new byte[3000];
		// The bytes run 0 to 255 and then wrap around, so a copy that drops, reorders or cuts
		// bytes fails the array compare.
		for (int i = 0; i < clip.length; i++)
			clip[i] = (byte) i;
		File recorded = new File(main.m_s_recordFile);
		// The recording is written under the app's external files folder.
		assertTrue(recorded.getPath().startsWith(main.getExternalFilesDir(null).getPath()));
		Files.write(recorded.toPath(), clip);

		main.findViewById(R.id.buttonRecordStop).performClick();
		// Stop opens a progress dialog with a maximum of 100. Once it closes, the bar stands at
		// 100, CopyFile.mp4 matches the clip byte for byte, the recording is deleted and Start is
		// enabled again.
		final ProgressDialog progress = main.m_u_progressDlg;
		assertTrue(progress.isShowing());
		assertEquals(100, progress.getMax());
		TestApp.waitUntil(() -> !progress.isShowing());
		assertEquals(100, progress.getProgress());
		final File copy = new File(Environment.getExternalStorageDirectory(), "CopyFile.mp4");
		assertArrayEquals(clip, Files.readAllBytes(copy.toPath()));
		assertFalse(recorded.exists());
		assertTrue(main.findViewById(R.id.buttonRecordStart).isEnabled());

		// an upload cancelled on its way keeps the recording
		main.findViewById(R.id.buttonRecordStart).performClick();
		final File second = new File(main.m_s_recordFile);
		// This second recording is 100 KB, larger than the 3000-byte first one.
		Files.write(second.toPath(), new byte[100 * 1024]);
		main.findViewById(R.id.buttonRecordStop).performClick();
		main.m_u_progressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After the negative button is clicked, the partial copy goes away. The short sleep lets
		// any later delete happen before the check that the recording is still there.
		TestApp.waitUntil(() -> !copy.exists());
		Thread.sleep(200);
		assertTrue(second.exists());
	}
}
