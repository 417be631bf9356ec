package com.welvobex;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/* TestCamera shows the front camera's preview and runs the service's face detection on its frames
 * with the orientation saved in "Settings", so the user can pick the orientation that works. The
 * title tells whether a face is seen. */
public class TestCamera extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	Camera camera;
	int orientation;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testcamera);
		((SurfaceView) findViewById(R.id.surfaceView1)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Orientation is read when the surface appears, so a new choice on the settings screen
		// applies the next time this screen opens.
		orientation = Integer.valueOf(ISeeYouService_PRO.readFields(this, "Settings")[7]);
		camera = Camera.open(ISeeYouService_PRO.frontCamera());
		try {
			// The preview shows on this screen's SurfaceView, unlike the service's unseen texture.
			camera.setPreviewDisplay(holder);
		} catch(IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam)
	{
		// Each frame overwrites the title, so it follows the latest frame.
		setTitle(ISeeYouService_PRO.hasFace(data, cam, orientation) ? "face" : "no face");
	}

	// The camera is freed when the user leaves
	@Override
	protected void onPause()
	{
		super.onPause();
		camera = ISeeYouService_PRO.release(camera);
	}
}
