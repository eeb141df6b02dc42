/*
 * Runs BlendActivity over camera-like shots written with Pictures, then decodes its saved
 * LevitationCam_100.jpg to check size and pixels. They also check that the touch-up screen is
 * started with the same shot count.
 */
package com.rallalor.levitationcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Native graphics mode gives real JPEG decoding and pixel drawing, which the colour checks rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlendActivityTest {

	@Test
	public void blendKeepsEverySubjectAndOpensTheTouchUpScreen() throws Exception {
		int gray = Color.rgb(128, 128, 128);
		// 600 x 400 makes two tiles across; the second subject stands in the second tile
		Pictures.saveShot(1, Pictures.picture(600, 400, gray, gray, 0, 0, 1));
		// Each subject square is 48 pixels wide, so the checks at (88, 88) and (552, 344) hit the
		// centres of the squares at (64, 64) and (528, 320).
		Pictures.saveShot(2, Pictures.picture(600, 400, gray, Color.RED, 64, 64, 2));
		Pictures.saveShot(3, Pictures.picture(600, 400, gray, Color.BLUE, 528, 320, 3));
		// Runs AsyncTask work inline on the calling thread, so the blend finishes while the screen
		// starts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Intent intent = new Intent("com.rallalor.levitationcam.BlendActivity").putExtra("NumberOfImages", 3);
		BlendActivity activity = Robolectric.buildActivity(BlendActivity.class, intent).setup().get();
		// Runs the main-thread tasks still queued, such as starting the next screen.
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap blended = BitmapFactory.decodeFile(new File(Pictures.appFolder(), "LevitationCam_100.jpg").getPath());
		assertEquals(600, blended.getWidth());
		assertTrue(Pictures.near(Color.RED, blended.getPixel(88, 88)));
		assertTrue(Pictures.near(Color.BLUE, blended.getPixel(552, 344)));
		// No shot has a subject at the centre, so the blend keeps the background there.
		assertTrue(Pictures.near(gray, blended.getPixel(300, 200)));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.rallalor.levitationcam.TouchUpActivity", next.getAction());
		assertEquals(3, next.getIntExtra("NumberOfImages", 0));
	}

	@Test
	public void blendKeepsTheFullSizeOfPicturesItLoadsDownsampled() throws Exception {
		int gray = Color.rgb(128, 128, 128);
		// wider than 1024, so each picture loads at half size; the result keeps the full size
		Pictures.saveShot(1, Pictures.picture(2100, 64, gray, gray, 0, 0, 1));
		// The check at (1824, 32) is the centre of this 48-pixel square at (1800, 8).
		Pictures.saveShot(2, Pictures.picture(2100, 64, gray, Color.RED, 1800, 8, 2));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Intent intent = new Intent("com.rallalor.levitationcam.BlendActivity").putExtra("NumberOfImages", 2);
		Robolectric.buildActivity(BlendActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap blended = BitmapFactory.decodeFile(new File(Pictures.appFolder(), "LevitationCam_100.jpg").getPath());
		// The saved width is 2100, not the 1050 of a half-size load.
		assertEquals(2100, blended.getWidth());
		assertTrue(Pictures.near(Color.RED, blended.getPixel(1824, 32)));
	}
}
