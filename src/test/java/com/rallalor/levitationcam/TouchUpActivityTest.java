/*
 * Starts the touch-up screen over three 200x150 green shots and a solid red blend, file 100, so
 * any green painted from shot 1 stands out. One test brushes the centre and saves a PNG through a
 * faked save answer. The other walks the exit dialog's three answers.
 */
package com.rallalor.levitationcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchUpActivityTest {

	TouchUpActivity activity;

	@Before
	public void startTouchUp() throws Exception {
		// Shot 1 is plain green and is selected at start, so the brush paints green.
		Pictures.saveShot(1, Pictures.picture(200, 150, Color.GREEN, Color.GREEN, 0, 0, 1));
		Pictures.saveShot(2, Pictures.picture(200, 150, Color.GREEN, Color.RED, 76, 51, 2));
		Pictures.saveShot(3, Pictures.picture(200, 150, Color.GREEN, Color.BLUE, 0, 0, 3));
		// The red blend keeps every unbrushed pixel red, such as (10, 10).
		Pictures.saveShot(100, Pictures.picture(200, 150, Color.RED, Color.RED, 0, 0, 4));
		Intent intent = new Intent("com.rallalor.levitationcam.TouchUpActivity").putExtra("NumberOfImages", 3);
		activity = Robolectric.buildActivity(TouchUpActivity.class, intent).setup().get();
	}

	Class<?> nextScreen() {
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// null when nothing was started for a result.
		return next == null ? null : shadowOf(next.intent).getIntentClass();
	}

	@Test
	public void brushingWithTheBackgroundAndSavingWritesThosePixelsToAPng() {
		assertEquals(3, activity.<CustomGallery>findViewById(R.id.imagedetails_gallery).getCount());
		View picture = activity.findViewById(R.id.img);
		// An ImageView fits and centres its picture, so the view's centre maps to picture pixel
		// (100, 75).
		float x = picture.getWidth() / 2f, y = picture.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// The down and the move each paint a radius-20 circle near (100, 75), far from (10, 10).
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 1, y, 0));

		activity.findViewById(R.id.save).performClick();
		assertEquals(SelectFolderActivity.class, nextScreen());
		File folder = Pictures.appFolder();
		Intent chosen = new Intent().putExtra("FolderPath", folder.getPath()).putExtra("FileName", "touched")
				.putExtra("Format", "png");
		// Delivered as the save screen's OK, which writes folder/touched.png.
		shadowOf(activity).receiveResult(new Intent(activity, SelectFolderActivity.class), Activity.RESULT_OK, chosen);

		Bitmap saved = BitmapFactory.decodeFile(new File(folder, "touched.png").getPath());
		assertTrue(Pictures.near(Color.GREEN, saved.getPixel(100, 75)));
		assertTrue(Pictures.near(Color.RED, saved.getPixel(10, 10)));
	}

	@Test
	public void exitDialogStaysSavesOrLeaves() {
		Intent exit = new Intent(activity, DoyouWantToExitActivity.class);
		activity.onBackPressed();
		assertEquals(DoyouWantToExitActivity.class, nextScreen());
		// A cancel answer opens nothing and keeps the screen open.
		shadowOf(activity).receiveResult(exit, Activity.RESULT_CANCELED, new Intent());
		assertNull(nextScreen());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// Clears the queued dialog so the next check sees only what the answer started.
		nextScreen();
		// Code 1 opens the save screen.
		shadowOf(activity).receiveResult(exit, 1, new Intent());
		assertEquals(SelectFolderActivity.class, nextScreen());

		activity.onBackPressed();
		nextScreen();
		// OK starts AddActivity and finishes this screen.
		shadowOf(activity).receiveResult(exit, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AddActivity.class, shadowOf(shadowOf(activity).getNextStartedActivity()).getIntentClass());
		assertTrue(activity.isFinishing());
	}
}
