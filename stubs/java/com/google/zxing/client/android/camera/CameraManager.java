// Stand-in for the device camera: its frame is the image file named by the system property "camera.frame".
package com.google.zxing.client.android.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CameraManager {

	/** The current frame, or null when the camera gives none. */
	public Bitmap takeFrame() {
		// Frames come from an image file named by a system property, read on each call; ZXing's
		// CameraManager delivers preview frames from the Android camera to a handler instead.
		String path = System.getProperty("camera.frame");
		if (path == null)
			return null;
		try {
			byte[] image = Files.readAllBytes(new File(path).toPath());
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		} catch (IOException e) {
			return null;
		}
	}
}
