/*
 * Opens the capture screen in landscape and calls the fake camera surface's callbacks by hand, as
 * a device would when the surface appears. Then it writes the drawn window to
 * target/capture-screen.png.
 */
package com.rallalor.levitationcam;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: opens LevitationCam in its host, Robolectric, and writes the capture screen to target/capture-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class LaunchApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SurfaceView cameraView = activity.findViewById(R.id.cameraView);
		for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(cameraView.getHolder());
		// Runs the main-thread work queued by the surface callbacks before drawing.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// setup has laid out the decor view, so its size is the window size.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/capture-screen.png")) {
			// PNG is lossless and ignores the quality value.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
