/*
 * Follows the camera test screen from the settings screen. The test saves orientation 1, clicks
 * Test and builds TestCamera from the started intent. It then calls the surface callbacks by hand,
 * feeds a bright and a dark frame, and pauses the screen. It checks the preview target, the title
 * after each frame, the bitmap size that reached FaceShadow, and that pausing frees the camera.
 */
package com.welvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/* Job 4: the camera test screen, opened from the settings screen's Test button */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceShadow.class)
public class TestCameraTest
{
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showsThePreviewAndWhetherAFaceIsSeenWithTheSavedOrientation()
	{
		ISeeYou_PROActivity settings = Robolectric.setupActivity(ISeeYou_PROActivity.class);
		// Orientation 1 is saved in field 7, which TestCamera reads when its surface is created.
		settings.cmbOrientation.setSelection(1);
		ShadowLooper.idleMainLooper();
		settings.btnTest.performClick();
		ActivityController<TestCamera> controller = Robolectric.buildActivity(TestCamera.class, shadowOf(app).getNextStartedActivity()).setup();
		TestCamera test = controller.get();
		SurfaceHolder holder = ((SurfaceView) test.findViewById(R.id.surfaceView1)).getHolder();
		// TestCamera opens the camera in surfaceCreated, so each registered callback is called
		// here before the camera is used.
		for(SurfaceHolder.Callback callback : shadowOf((SurfaceView) test.findViewById(R.id.surfaceView1)).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		Camera camera = test.camera;
		assertSame(holder, shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());

		shadowOf(camera).invokePreviewCallback(FaceShadow.frame(true));
		assertEquals("face", test.getTitle().toString());
		// Orientation 1 turns the 640x480 frame by 90 degrees
		assertEquals(480, FaceShadow.width);
		assertEquals(640, FaceShadow.height);
		shadowOf(camera).invokePreviewCallback(FaceShadow.frame(false));
		assertEquals("no face", test.getTitle().toString());

		// Pausing runs onPause, which frees the camera; the check uses the local because
		// test.camera is null by then.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}
}
