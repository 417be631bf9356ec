package com.welvobex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/* Test stand-in for the phone's face detector, whose native part is empty under Robolectric: it
 * sees a face when the middle of the bitmap is bright, and keeps the size of the last bitmap. */
@Implements(FaceDetector.class)
public class FaceShadow
{
	/**
	 * Static, so a test can read the size after the service or the test screen calls the detector.
	 */
	static int width, height;

	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces)
	{
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// A grey pixel's red equals its luma, so 200 counts as a face and 20 does not.
		return Color.red(bitmap.getPixel(width / 2, height / 2)) > 128 ? 1 : 0;
	}

	// An NV21 640x480 frame, bright (a face) or dark (none)
	static byte[] frame(boolean face)
	{
		byte[] frame = new byte[640 * 480 * 3 / 2];
		java.util.Arrays.fill(frame, (byte) (face ? 200 : 20));
		return frame;
	}
}
