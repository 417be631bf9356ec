/*
 * Runs the face service with two cameras, the FaceShadow detector and a main looper that the tests
 * advance by hand. Each test writes an eight-field Settings string, starts the service and moves
 * time forward with after. It then checks the service's camera field, the wake lock and the
 * notification icon. The fields are, in order: start at boot, look time for polling (ms), polling
 * interval (ms), ms before the screen timeout, notifications, keep on, smart timeout and
 * orientation.
 */
package com.welvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/* Jobs 6 and 7: the service, its checks and the screen receiver */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceShadow.class)
public class ServiceTest
{
	Application app = RuntimeEnvironment.getApplication();
	NotificationManager notifications = app.getSystemService(NotificationManager.class);

	@Before
	public void cameras()
	{
		Camera.CameraInfo back = new Camera.CameraInfo();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The back camera is at id 0 and the front one at id 1, so an opened id of 1 shows that
		// frontCamera found the front one and did not fall back to 0.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	// Starts the service with these Settings, as the settings screen's switch does
	ServiceController<ISeeYouService_PRO> start(String settings) throws Exception
	{
		SettingsScreenTest.write(app, "Settings", settings);
		// create runs onCreate, which reads Settings and posts the first check, so a test's clock
		// starts here.
		return Robolectric.buildService(ISeeYouService_PRO.class).create().startCommand(0, 1);
	}

	static void after(long ms)
	{
		// Moves the looper clock forward by ms and runs every task that falls due. The moves add
		// up within a test.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	int icon()
	{
		return shadowOf(notifications).getNotification(ISeeYouService_PRO.NOTIFICATION_ID).icon;
	}

	@Test
	public void pollingLooksEveryField2MsForField1MsWithTheFrontCamera() throws Exception
	{
		// Polling with an interval of 10000 and a look of 5000: the camera opens at 10000 ms, is
		// freed at 15000 when the look times out, and opens again at 25000.
		ISeeYouService_PRO service = start("0,5000,10000,10000,1,0,0,0").get();
		after(9999);
		assertNull(service.camera);
		after(1);
		assertNotNull(service.camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera camera = service.camera;
		after(4999);
		assertTrue(shadowOf(camera).isPreviewing());
		after(1);
		// Uses the saved local, because endLook has already set service.camera to null.
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.ic_stat_blind, icon());
		after(9999);
		assertNull(service.camera);
		after(1);
		assertNotNull(service.camera);
	}

	@Test
	public void smartTimeoutLooksField3MsBeforeTheScreenTimeout() throws Exception
	{
		// Smart timeout gives a delay of 30000 − 8000 = 22000 ms, so the camera is still closed at
		// 21999 and open at 22000.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		ISeeYouService_PRO service = start("0,5000,10000,8000,1,0,1,0").get();
		after(21999);
		assertNull(service.camera);
		after(1);
		assertNotNull(service.camera);
	}

	@Test
	public void aFaceHoldsTheScreenOnWithKeepOn() throws Exception
	{
		// Keep on is set (field 5 = 1) and the interval is 1000. A bright frame ends the look at
		// 1000 and takes the lock.
		ISeeYouService_PRO service = start("0,5000,1000,10000,1,1,0,0").get();
		after(1000);
		Camera camera = service.camera;
		shadowOf(camera).invokePreviewCallback(FaceShadow.frame(true));
		assertTrue(shadowOf(camera).isReleased());
		// The service makes one wake lock in onCreate, so the latest one is the service's lock.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals(R.drawable.ic_stat_eye, icon());
		// Held until a look sees no face
		after(1000 + 5000);
		assertFalse(lock.isHeld());
		assertEquals(R.drawable.ic_stat_blind, icon());
	}

	@Test
	public void aFaceWithoutKeepOnReleasesTheLockAtOnce() throws Exception
	{
		// With keep on at 0, endLook acquires and at once releases the lock: it is held once and
		// is not held afterwards.
		ISeeYouService_PRO service = start("0,5000,1000,10000,1,0,0,0").get();
		after(1000);
		shadowOf(service.camera).invokePreviewCallback(FaceShadow.frame(true));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
	}

	@Test
	public void aFrameWithNoFaceHoldsNothing() throws Exception
	{
		ISeeYouService_PRO service = start("0,5000,1000,10000,1,1,0,0").get();
		after(1000);
		// A dark frame finds no face, so the camera stays open until the 5000 ms look ends and the
		// lock is never acquired.
		shadowOf(service.camera).invokePreviewCallback(FaceShadow.frame(false));
		assertNotNull(service.camera);
		after(5000);
		assertEquals(0, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
		assertEquals(R.drawable.ic_stat_blind, icon());
	}

	@Test
	public void screenOffFreesTheCameraUntilTheScreenIsOn() throws Exception
	{
		ISeeYouService_PRO service = start("0,5000,1000,10000,1,0,0,0").get();
		after(1000);
		Camera camera = service.camera;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// after(0) delivers the broadcast. Screen off runs stopChecks, which frees the camera and
		// removes the pending check, so even 60000 ms later no camera opens.
		after(0);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.ic_stat_ceye, icon());
		after(60000);
		assertNull(service.camera);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Screen on reschedules with the 1000 ms interval.
		after(1000);
		assertNotNull(service.camera);
	}

	@Test
	public void anExceptedAppInTheForegroundOpensNoCamera() throws Exception
	{
		// readFields splits this into two names. The foreground process "com.game" matches one of
		// them, so startLook reschedules without opening the camera.
		SettingsScreenTest.write(app, "Exceptions1", "com.other,com.game");
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.game", 1, new String[] {"com.game"});
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(game));
		ISeeYouService_PRO service = start("0,5000,1000,10000,1,0,0,0").get();
		after(1000);
		assertNull(service.camera);
	}

	@Test
	public void notificationsOffPostsNone() throws Exception
	{
		// Notifications off (field 4 = 0) makes showNotification cancel instead of post, even for
		// a face.
		ISeeYouService_PRO service = start("0,5000,1000,10000,0,0,0,0").get();
		after(1000);
		shadowOf(service.camera).invokePreviewCallback(FaceShadow.frame(true));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void stoppingUnregistersTheReceiverAndCancelsTheNotification() throws Exception
	{
		ServiceController<ISeeYouService_PRO> controller = start("0,5000,1000,10000,1,0,0,0");
		// By 6000 ms the first look has timed out and posted the one notification. destroy cancels
		// it and unregisters the screen receiver.
		after(1000 + 5000);
		assertEquals(1, shadowOf(notifications).size());
		controller.destroy();
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
	}
}
