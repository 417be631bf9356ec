/*
 * Tests the settings screen, the comma-separated "Settings" file it keeps, and the start at boot.
 * The read and write helpers touch app-private files through getFileStreamPath. The other test
 * classes also use them to seed or check "Settings" and "Exceptions1". Each test opens the screen
 * with setupActivity, which creates, starts and resumes it. It then compares either widget state
 * or the exact file text.
 */
package com.welvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/* Jobs 1, 2 and 5: the settings screen, its service switch and the start at boot */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest
{
	Application app = RuntimeEnvironment.getApplication();

	static String read(Application app, String name) throws Exception
	{
		// Reads the whole file as raw text, so comparisons include every character: any trailing
		// comma or newline would fail them.
		return new String(Files.readAllBytes(app.getFileStreamPath(name).toPath()));
	}

	static void write(Application app, String name, String text) throws Exception
	{
		// Replaces the file's whole content before a screen or the service reads it.
		Files.write(app.getFileStreamPath(name).toPath(), text.getBytes());
	}

	ISeeYou_PROActivity open()
	{
		return Robolectric.setupActivity(ISeeYou_PROActivity.class);
	}

	@Test
	public void freshInstallWritesAndShowsTheDefaults() throws Exception
	{
		ISeeYou_PROActivity a = open();
		// The screen shows times in seconds while the file keeps milliseconds: 5000 shows as "5"
		// and 10000 as "10".
		assertEquals("0,5000,10000,10000,1,0,1,0", read(app, "Settings"));
		assertEquals("Screen timeout is set to 15 seconds", a.lblScreenTimeout.getText().toString());
		assertEquals("10", a.txtScreenTimeoutBefore.getText().toString());
		assertEquals("10", a.txtPollingRate.getText().toString());
		assertEquals("5", a.txtScanRate.getText().toString());
		assertFalse(a.btnStartBoot.isChecked());
		assertTrue(a.btnNotifications.isChecked());
		assertFalse(a.chkKeepOn.isChecked());
		assertTrue(a.chkSmartTimeout.isChecked());
		assertEquals(0, a.cmbOrientation.getSelectedItemPosition());
	}

	@Test
	public void eachControlSavesItsOwnField() throws Exception
	{
		ISeeYou_PROActivity a = open();
		// Traced into the expected text: boot 0→1, scan 3 s → 3000, polling 20 s → 20000,
		// before-timeout 12 s → 12000, notifications 1→0, keep on 0→1, smart timeout unchanged at
		// 1, orientation 2.
		a.txtScanRate.setText("3");
		a.txtPollingRate.setText("20");
		a.txtScreenTimeoutBefore.setText("12");
		a.btnStartBoot.performClick();
		a.btnNotifications.performClick();
		a.chkKeepOn.performClick();
		a.cmbOrientation.setSelection(2);
		// A Spinner reports its new selection through the main looper, so the looper is idled
		// before the file is read.
		ShadowLooper.idleMainLooper();
		assertEquals("1,3000,20000,12000,0,1,1,2", read(app, "Settings"));
	}

	@Test
	public void emptyOrNonNumericTimeKeepsTheLastValue() throws Exception
	{
		ISeeYou_PROActivity a = open();
		// Neither empty nor non-numeric text changes the file, so it still holds the defaults.
		a.txtPollingRate.setText("");
		a.txtPollingRate.setText("abc");
		assertEquals("0,5000,10000,10000,1,0,1,0", read(app, "Settings"));
	}

	@Test
	public void smartTimeoutSwapsTheEnabledGroup() throws Exception
	{
		ISeeYou_PROActivity a = open();
		assertTrue(a.txtScreenTimeoutBefore.isEnabled());
		assertFalse(a.txtPollingRate.isEnabled());
		// Unchecking smart timeout turns off the before-timeout label and field, turns on polling
		// and scan, and saves field 6 as "0".
		a.chkSmartTimeout.performClick();
		assertFalse(a.txtScreenTimeoutBefore.isEnabled());
		assertFalse(a.lblScreenTimeoutBefore.isEnabled());
		assertTrue(a.txtPollingRate.isEnabled());
		assertTrue(a.txtScanRate.isEnabled());
		assertEquals("0", read(app, "Settings").split(",")[6]);
	}

	@Test
	public void settingsWithFewerThanEightFieldsAreReset() throws Exception
	{
		// Only three fields are saved, so opening the screen rewrites the full default string and
		// shows its scan time.
		write(app, "Settings", "1,2000,3000");
		ISeeYou_PROActivity a = open();
		assertEquals("0,5000,10000,10000,1,0,1,0", read(app, "Settings"));
		assertEquals("5", a.txtScanRate.getText().toString());
	}

	@Test
	public void serviceSwitchStartsAndStopsTheService() throws Exception
	{
		ISeeYou_PROActivity a = open();
		assertFalse(a.btnStartService.isChecked());
		// The first click starts the service and the second stops it with a toast.
		a.btnStartService.performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ISeeYouService_PRO.class.getName(), started.getComponent().getClassName());
		a.btnStartService.performClick();
		assertEquals(ISeeYouService_PRO.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("ISeeYouService_PRO Stopped!", ShadowToast.getTextOfLatestToast());

		// On resume the switch shows a running service
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ISeeYouService_PRO.class);
		// Makes ActivityManager report the service as running, so a newly resumed screen turns its
		// switch on.
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
		assertTrue(open().btnStartService.isChecked());
	}

	@Test
	public void bootStartsTheServiceWhenStartAtBootIsOn() throws Exception
	{
		// Field 0 is "1", so a boot broadcast is expected to start the service.
		write(app, "Settings", "1,5000,10000,10000,1,0,1,0");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(ISeeYouService_PRO.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootWithNoSettingsWritesTheDefaultsAndStartsNothing() throws Exception
	{
		// With no Settings file, boot writes the defaults, whose field 0 is "0", and starts
		// nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals("0,5000,10000,10000,1,0,1,0", read(app, "Settings"));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
