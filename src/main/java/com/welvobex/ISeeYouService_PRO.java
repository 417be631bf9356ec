package com.welvobex;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/* ISeeYouService_PRO keeps the screen on while the front camera sees a face. Each check reads
 * "Settings" and "Exceptions1", looks for a face on the preview frames for a while and holds a wake
 * lock when it sees one. The checks pause while the screen is off. */
public class ISeeYouService_PRO extends Service implements MyHandlerInterface, Camera.PreviewCallback
{
	static final int NOTIFICATION_ID = 1;

	// The Settings fields, indexed as in ISeeYou_PROActivity
	String[] settings;
	Handler handler = new Handler();
	ScreenReceiver screenReceiver;
	PowerManager.WakeLock wakeLock;
	Camera camera;
	int orientation;

	Runnable check = new Runnable() {
		@Override
		public void run() {
			startLook();
		}
	};

	Runnable lookTimeUp = new Runnable() {
		@Override
		public void run() {
			endLook(false);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Bright screen lock. ON_AFTER_RELEASE makes each release count as user activity, so the
		// screen's timeout starts over instead of the screen going off at once.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "welvobex:face");
		// The lock is not reference counted, so one release undoes any number of acquires. The
		// releases in stopChecks and endLook(false) also don't throw when nothing is held.
		wakeLock.setReferenceCounted(false);
		screenReceiver = new ScreenReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
		scheduleCheck();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(screenReceiver);
		stopChecks();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	// "spento" (screen off) frees the camera and the wake lock until "acceso" (screen on)
	@Override
	public void onScreenState(final String message)
	{
		if(message.equals("spento")) {
			stopChecks();
			showNotification(R.drawable.ic_stat_ceye, "Waiting for the screen");
		} else if(message.equals("acceso")) {
			scheduleCheck();
		}
	}

	// The next check starts field 3 ms before the screen's timeout with smart timeout, else
	// field 2 ms from now
	void scheduleCheck()
	{
		settings = readFields(this, "Settings");
		// Example: with a 30000 ms screen timeout and field 3 at 8000, the look starts 22000 ms
		// from now. With no timeout set, 15000 is assumed.
		long delay = Long.valueOf(settings[2]);
		if(settings[6].equals("1"))
			delay = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000) - Long.valueOf(settings[3]);
		// At most one check is pending, so a screen on that arrives while one is queued does not
		// start two looks.
		handler.removeCallbacks(check);
		handler.postDelayed(check, delay);
	}

	// Opens the camera and looks for field 3 ms (smart timeout) or field 1 ms (polling), unless an
	// excepted app is in the foreground
	void startLook()
	{
		// Settings are read again on each look, so saved changes apply without restarting the
		// service.
		settings = readFields(this, "Settings");
		List<String> exceptions = Arrays.asList(readFields(this, "Exceptions1"));
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Any foreground process whose name is in Exceptions1 skips this look and waits for the
		// next one.
		for(RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if(process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && exceptions.contains(process.processName)) {
				scheduleCheck();
				return;
			}
		}
		orientation = Integer.valueOf(settings[7]);
		camera = Camera.open(frontCamera());
		try {
			// The preview needs a target and the service has no view, so frames go to a texture
			// nobody shows.
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch(IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
		handler.postDelayed(lookTimeUp, Long.valueOf(settings[settings[6].equals("1") ? 3 : 1]));
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam)
	{
		// The first frame with a face ends the look. release clears the callback, so no later
		// frame of this look arrives.
		if(hasFace(data, cam, orientation))
			endLook(true);
	}

	// A face holds the screen on: with keep on until a look sees none, else the lock is released
	// at once and ON_AFTER_RELEASE starts the screen's timeout over
	void endLook(boolean face)
	{
		// The timer is cancelled first, so a look ended by a face is not ended again as faceless.
		handler.removeCallbacks(lookTimeUp);
		camera = release(camera);
		if(face) {
			wakeLock.acquire();
			if(!settings[5].equals("1"))
				wakeLock.release();
			showNotification(R.drawable.ic_stat_eye, "Face seen");
		} else {
			wakeLock.release();
			showNotification(R.drawable.ic_stat_blind, "No face seen");
		}
		// Every look, with or without a face, schedules the next one.
		scheduleCheck();
	}

	void stopChecks()
	{
		handler.removeCallbacks(check);
		handler.removeCallbacks(lookTimeUp);
		camera = release(camera);
		wakeLock.release();
	}

	void showNotification(int icon, String text)
	{
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Field 4 other than "1" turns notifications off and also removes one already shown.
		if(!settings[4].equals("1")) {
			nm.cancel(NOTIFICATION_ID);
			return;
		}
		RemoteViews content = new RemoteViews(getPackageName(), R.layout.contentlayout);
		content.setImageViewResource(R.id.image, icon);
		content.setTextViewText(R.id.text, text);
		Intent intent = new Intent(this, ISeeYou_PROActivity.class);
		nm.notify(NOTIFICATION_ID, new Notification.Builder(this)
				.setSmallIcon(icon)
				.setContent(content)
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
				.build());
	}

	// The front camera, or the first camera when there is none
	static int frontCamera()
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return i;
		}
		return 0;
	}

	// Stops the preview and frees the camera; gives null to store in place of it
	static Camera release(Camera camera)
	{
		if(camera != null) {
			// The callback is cleared before stopping, so no frame reaches a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		}
		return null;
	}

	// Frame to face, for the service and TestCamera: the luma plane of the NV21 frame as a grey
	// bitmap, turned by orientation x 90 degrees, into FaceDetector as RGB_565
	static boolean hasFace(byte[] data, Camera camera, int orientation)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The first width x height bytes of NV21 are luma. The & 0xff undoes Java's signed byte,
		// so byte 200 (-56) gives the grey 0xffc8c8c8.
		int[] pixels = new int[size.width * size.height];
		for(int i = 0; i < pixels.length; i++)
			pixels[i] = 0xff000000 | (data[i] & 0xff) * 0x010101;
		Matrix matrix = new Matrix();
		// Example: orientation 1 turns a 640x480 frame into 480x640.
		matrix.postRotate(orientation * 90);
		Bitmap frame = Bitmap.createBitmap(Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.RGB_565), 0, 0, size.width, size.height, matrix, false);
		return new FaceDetector(frame.getWidth(), frame.getHeight(), 1).findFaces(frame, new FaceDetector.Face[1]) > 0;
	}

	// Reads a file of comma separated fields the way the settings screen does; a missing file
	// gives one empty field
	static String[] readFields(Context context, String name)
	{
		String res = "";
		try {
			FileInputStream fin = context.openFileInput(name);
			InputStreamReader input = new InputStreamReader(fin);
			BufferedReader buffreader = new BufferedReader(input);
			String line;
			while((line=buffreader.readLine()) != null)
				res = res + line;
			fin.close();
		}catch( FileNotFoundException e) {
			// nothing saved yet
		}catch( IOException e) {
			e.printStackTrace();
		}
		// split drops trailing empty fields, so "0,5000," gives two fields.
		return res.split(",");
	}
}
