/*
 * Drives the capture screen. Before each test the camera surface callbacks fire, so the preview
 * runs. Tests press buttons and step the main-thread clock to run countdowns, then hand a prepared
 * JPEG to onPictureTaken as the camera would. Timer mode and clap mode must each take two shots
 * and open the blend screen; other tests check how shot counts, intervals and flash modes cycle.
 */
package com.rallalor.levitationcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	MainActivity activity;
	Camera camera;
	/**
	 * A 64x48 JPEG with a red square, delivered as every captured picture.
	 */
	byte[] shot = Pictures.jpeg(Pictures.picture(64, 48, Color.GRAY, Color.RED, 8, 8, 1));

	@Before
	public void startCaptureScreen() {
		// Any sound the screen plays prepares at once and lasts 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SurfaceView cameraView = activity.findViewById(R.id.cameraView);
		for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(cameraView.getHolder());
		camera = activity.arManager.getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Lets the clock run a number of seconds; 0 runs what is due now. */
	void idle(int seconds) {
		// idleFor runs every task that falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Counts down, then hands the camera's picture over as the device does once focused. */
	void countDownAndShoot(int seconds) {
		// For 5 seconds, four one-second steps must leave "1" showing; the fifth shows "0" and
		// requests autofocus. The test then delivers the picture itself.
		for (int i = 1; i < seconds; i++)
			idle(1);
		assertEquals("1", text(R.id.statusText));
		idle(1);
		assertEquals("0", text(R.id.statusText));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		activity.onPictureTaken(shot, camera);
	}

	void assertBlendScreenOpensWithTwoShots() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.rallalor.levitationcam.BlendActivity", next.getAction());
		assertEquals(2, next.getIntExtra("NumberOfImages", 0));
		assertTrue(activity.isFinishing());
		assertTrue(new File(Pictures.appFolder(), "LevitationCam_1.jpg").length() > 0);
		assertTrue(new File(Pictures.appFolder(), "LevitationCam_2.jpg").length() > 0);
	}

	@Test
	public void timerCaptureTakesTheShotsAndOpensTheBlendScreen() {
		// The shutter button hides while a capture is running.
		click(R.id.shutterButton);
		assertEquals(View.GONE, activity.findViewById(R.id.shutterButton).getVisibility());
		countDownAndShoot(5);
		// After the first shot the countdown restarts at 15, and no screen has opened yet.
		assertEquals("15", text(R.id.statusText));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		countDownAndShoot(15);
		assertBlendScreenOpensWithTwoShots();
	}

	@Test
	public void clapModeTakesTheNextShotOnALoudSound() throws InterruptedException {
		final boolean[] loud = { false };
		// Fake microphone: each read waits 20 ms and fills a square wave of amplitude 30, or 20000
		// once loud is set. AudioAnalyser's formula turns these into about -61 dB and -4.3 dB.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupt ends the read with no samples.
					return 0;
				}
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) ((i % 2 == 0 ? 1 : -1) * (loud[0] ? 20000 : 30));
				return size;
			}
		});
		// Two presses of the mode button reach clap mode.
		click(R.id.mode);
		click(R.id.mode);
		click(R.id.shutterButton);
		countDownAndShoot(5);
		// Waits up to 10 s for the screen to flag that it is listening, then 200 ms more so quiet
		// levels arrive before idle(0) handles them.
		for (int i = 0; i < 200 && !activity.IsClapReady; i++)
			Thread.sleep(50);
		Thread.sleep(200);
		idle(0);
		// The status text is hidden while the screen waits for a clap.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.statusText).getVisibility());
		loud[0] = true;
		// Polls for up to about 2 s, draining the looper, until pictureTimer becomes non-zero,
		// meaning the loud level started the next countdown.
		for (int i = 0; i < 100 && activity.pictureTimer == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("15", text(R.id.statusText));
		countDownAndShoot(15);
		assertBlendScreenOpensWithTwoShots();
	}

	/** Presses "next" a number of times and lists what it shows after each press. */
	String pressNext(int times) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < times; i++) {
			click(R.id.next);
			shown.append(text(R.id.next)).append(' ');
		}
		return shown.toString();
	}

	@Test
	public void buttonsCycleShotsAndIntervals() {
		// Shot counts run from 2 to 10, then wrap back to 2.
		click(R.id.numberofimages);
		assertEquals("2", text(R.id.next));
		assertEquals("3 4 5 6 7 8 9 10 2 ", pressNext(9));

		// The first mode press shows intervals from 5 to 90 that wrap. The second shows clap mode
		// with 5, 10 and 15 and the sensitivity control.
		click(R.id.mode);
		assertEquals("15", text(R.id.next));
		assertEquals("30 60 90 5 10 15 ", pressNext(6));

		click(R.id.mode);
		assertTrue(activity.bIsClapMode);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Sensitivity).getVisibility());
		assertEquals("5 10 15 5 ", pressNext(4));

		click(R.id.mode);
		assertFalse(activity.bIsClapMode);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.Sensitivity).getVisibility());
	}

	@Test
	public void flashButtonCyclesAutoOnOffOnTheCamera() {
		Camera.Parameters parameters = camera.getParameters();
		shadowOf(parameters).setSupportedFlashModes("auto", "on", "off");
		camera.setParameters(parameters);
		// configureFlashButton reads the supported modes, shows the button and starts at auto,
		// which clicks then cycle.
		activity.configureFlashButton();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.FlashButtonId).getVisibility());
		assertEquals("auto", camera.getParameters().getFlashMode());
		StringBuilder modes = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			click(R.id.FlashButtonId);
			modes.append(camera.getParameters().getFlashMode()).append(' ');
		}
		assertEquals("on off auto ", modes.toString());

		// With only on and off supported, the button starts at on and toggles. Its icon must show
		// the off image after the last click.
		shadowOf(parameters).setSupportedFlashModes("on", "off");
		camera.setParameters(parameters);
		activity.configureFlashButton();
		assertEquals("on", camera.getParameters().getFlashMode());
		modes.setLength(0);
		for (int i = 0; i < 3; i++) {
			click(R.id.FlashButtonId);
			modes.append(camera.getParameters().getFlashMode()).append(' ');
		}
		assertEquals("off on off ", modes.toString());
		ImageView button = activity.findViewById(R.id.FlashButtonId);
		// Drawables are compared by constant state because each lookup returns a new instance.
		assertEquals(activity.getDrawable(R.drawable.off).getConstantState(), button.getDrawable().getConstantState());
	}
}
