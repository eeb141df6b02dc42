package com.rallalor.levitationcam;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalor.util.ARManager;
import com.rallalor.util.AndroidUtils;
import com.rallalor.util.AudioAnalyser;
import com.rallalor.util.CameraUtils;
import com.rallalor.util.FlashButton;
import com.rallalor.util.HelpModeButton;
import com.rallalor.util.ShutterButton;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

	/** Main activity. Allows user to choose interval timer and number of images and starts camera capture. */
public class MainActivity extends Activity implements Camera.PictureCallback, Camera.AutoFocusCallback, ShutterButton.OnShutterButtonListener, FlashButton.OnFlashButtonListener
{
	/** Object that manages the camera. */
	ARManager arManager;
	private AdView adView;
	static final String DELAY_PREFERENCES_KEY = "delay";
	static final int DEFAULT_DELAY = 5; // seconds
	static final List<Integer> DELAY_DURATIONS = Arrays.asList(0, 5, 15, 30); // seconds
	static final String FLASH_MODE_OFF = "off";
	static final String FLASH_MODE_ON = "on";
	static final String FLASH_MODE_AUTO = "auto";
	/**
	 * Self-timer intervals in seconds.
	 */
	static final int[] supported_timers = {5, 10, 15, 30, 60, 90};
	static final int[] sound_id = {R.raw.zero, R.raw.one, R.raw.two, R.raw.three, R.raw.four, R.raw.five};
	/**
	 * Maximum size of area for camera preview.
	 */
	int[] maxCameraViewSize;
	/** Amount of time to wait before taking the next picture. */
	int pictureDelay = DEFAULT_DELAY;
	/** Determines which mode i.e clap mode vs timer mode */
	boolean bIsClapMode = false;
	/**
	 * Keeps track of which button is active i.e. Num. of Shots/Timer options
	 */
	int activeButton = 0;
	final static int NONE = 0;
	final static int NUMBEROFIMAGEBUTTON = 1;
	final static int TIMERBUTTON_ACTIVE = 2;
	final static int TIMERBUTTON_INACTIVE = 3;
	final static int CLAPBUTTON = 4;
	final static int clapModeSupportedCount = 3;
	/** Maps flash modes to button labels. */
	Map<String, String> flashButtonLabels = new HashMap<String, String>();
	boolean nOperationMode = false;
	int nFlashState = 0;
	/**
	 * Stores the timer interval in Seconds.
	 */
	int nSelfTimerInter = 15;
	/**
	 * Index into supported_timers.
	 */
	int nSelfTimerIndex = 2;
	/**
	 * Threshold volume to initiate noise
	 */
	int nPrevNoise = 100000;
	/** Shared preferences for DramaShot application. */
	SharedPreferences app_preferences;
	// Where pictures are saved.
	String savedImageDirectory;
	/**
	 * The number of pictures taken (or waiting to be taken) so far.
	 */
	int currentPictureID = 0;
	TextView itemText;
	TextView statusTextField;
	TextView sensitivityTextField;
	Uri pictureURI;
	List<Uri> pictureURIs;
	Handler handler = new Handler();
	ImageButton numberofimagesBtn;
	ImageButton modeButton;
	int pictureTimer = 0; // If nonzero, a picture will be taken after
	// pictureTimer decrements to zero.
	boolean bStartBlendingActivity = false;
	List<String> flashModes = new ArrayList<String>();
	boolean flashButtonConfigured = false;
	int selectedFlashMode;
	FlashButton m_flashButton;
	HelpModeButton helpModeButton;
	ShutterButton shutterButton;
	final int DUMMYVALUE = -999999;
	int lastNoise = DUMMYVALUE;
	int picturesToTake = 2;
	int nCurPict = 0;
	SurfaceView cameraView;
	boolean hasMultipleCameras;
	/**
	 * This is volatile because the Timer threads that re-arm it run apart from the main thread
	 * that reads it.
	 */
	volatile boolean IsClapReady = true;
	int sensitivity = 30;
	SeekBar sensitivitySeek;
	Handler noiseHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only messages whose arg1 is 15 are handled; any other message is ignored. msg.obj
			// must then hold a string that parses as a double.
			if (msg.arg1 == 15)
			{
				Log.d("MEASURINGNOISE", "UAHOOOOOOOOOOOOOO");
				String messageText = (String) msg.obj;
				Double out = Double.parseDouble(messageText);
				Log.d("MEASURINGNOISE", "NIJOIS " + out);
				int nNoise = 90 + out.intValue();
				Boolean flg = false;
				if (lastNoise != DUMMYVALUE)
				{
					// A clap is a reading that jumps by more than the tolerance ratio over the
					// previous one. With sensitivity 30 the tolerance is 1.4, so after a reading
					// of 50 the next must exceed 70. A higher sensitivity lowers the ratio, and 70
					// or more accepts any rise at all.
					float change = (float) nNoise / lastNoise;
					float tolerance = (70 - sensitivity) / 100.0f
							+ 1.0f;
					if (change > tolerance)
					{
						flg = true;
						lastNoise = DUMMYVALUE;
					}
				}
				lastNoise = nNoise;
				if (flg && IsClapReady)
				{
					Log.d("MEASURINGNOISE",
							"***************************************** " + out);
					// This counts pictures actually taken, plus any cancelled countdowns. It does
					// not move while a countdown is pending.
					if (currentPictureID < picturesToTake)
					{
						int delay;
						Toast.makeText(getApplicationContext(),
								"Clap detected", Toast.LENGTH_SHORT).show();
						savePicture();
						IsClapReady = false;
						TimerTask
								task = new TimerTask()
								{
									public void run()
									{
										IsClapReady = true;
									}
								};
						// Claps stay disarmed for the countdown plus three seconds. With a 15 s
						// interval that is 18000 ms, so a second clap cannot restart a countdown
						// that is still running.
						delay = (pictureDelay + 3) * 1000;
						Timer timer = new Timer();
						timer.schedule(task, delay);
					}
				}
			}
		}
	};
	AudioAnalyser analyser = new AudioAnalyser(noiseHandler);

	/**
	 * Called when MainActvity is activated. Sets up the camera, audio, buttons,
	 * and listeners.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
	 *            null. Not used.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Turn off title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		// Add the adView to it
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
		savedImageDirectory = Environment.getExternalStorageDirectory()
				+ File.separator
				+ getApplicationContext().getString(R.string.app_name);
		cameraView = (SurfaceView) findViewById(R.id.cameraView);
		arManager = ARManager.createAndSetupCameraView(this, cameraView, null);
		arManager.setCameraOpenedCallback(new Runnable()
		{
			public void run()
			{
				cameraOpened();
			}
		});
		arManager.setCameraStartedCallback(new Runnable()
		{
			public void run()
			{
				cameraPreviewStarted();
			}
		});
		m_flashButton = (FlashButton) findViewById(R.id.FlashButtonId);
		m_flashButton.setOnFlashButtonListener(this);
		shutterButton = (ShutterButton) findViewById(R.id.shutterButton);
		shutterButton.setOnShutterButtonListener(this);
		statusTextField = (TextView) findViewById(R.id.statusText);
		sensitivityTextField = (TextView) findViewById(R.id.txt_sensitivity);
		itemText = (TextView) findViewById(R.id.itemText);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Restore preference values up from previous app sessions.
		app_preferences = getApplication().getSharedPreferences("dramashot", 0);
		// Decide which item to show
		final Button NextItemBtn = (Button) findViewById(R.id.next);
		NextItemBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String str;
				// Timer mode cycles through all supported_timers. Clap mode cycles only the first
				// clapModeSupportedCount of them, 5, 10 and 15 s. The number of shots cycles
				// 2..10.
				if (activeButton == TIMERBUTTON_ACTIVE)
				{
					nSelfTimerIndex++;
					if (nSelfTimerIndex >= supported_timers.length)
					{
						nSelfTimerIndex = 0;
					}
					nSelfTimerInter = supported_timers[nSelfTimerIndex];
					str = Integer.toString(nSelfTimerInter);
					NextItemBtn.setText(str);
				} else if (activeButton == CLAPBUTTON)
				{
					nSelfTimerIndex++;
					if (nSelfTimerIndex >= clapModeSupportedCount)
					{
						nSelfTimerIndex = 0;
					}
					nSelfTimerInter = supported_timers[nSelfTimerIndex];
					str = Integer.toString(nSelfTimerInter);
					NextItemBtn.setText(str);
				} else if (activeButton == NUMBEROFIMAGEBUTTON)
				{
					picturesToTake++;
					if (picturesToTake > 10)
					{
						picturesToTake = 2;
					}
					str = Integer.toString(picturesToTake);
					NextItemBtn.setText(str);
				}
			}
		});
		numberofimagesBtn = (ImageButton) findViewById(R.id.numberofimages);
		numberofimagesBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (activeButton != NUMBEROFIMAGEBUTTON)
				{
					NextItemBtn.setVisibility(View.VISIBLE);
					itemText.setVisibility(View.VISIBLE);
					String str = Integer.toString(picturesToTake);
					NextItemBtn.setText(str);
					itemText.setText("Shots");
					activeButton = NUMBEROFIMAGEBUTTON;
				} else
				{
					NextItemBtn.setVisibility(View.INVISIBLE);
					itemText.setVisibility(View.INVISIBLE);
					activeButton = NONE;
				}
				sensitivityTextField.setVisibility(View.INVISIBLE);
				sensitivitySeek.setVisibility(View.INVISIBLE);
			}
		});
		modeButton = (ImageButton) findViewById(R.id.mode);
		modeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String str;
				// Any press from a state other than timer goes to timer; a press while in timer
				// switches to clap mode. sensitivitySeek is assigned further down, before any
				// click can arrive.
				if (activeButton != TIMERBUTTON_ACTIVE)
				{
					sensitivityTextField.setVisibility(View.INVISIBLE);
					sensitivitySeek.setVisibility(View.INVISIBLE);
					NextItemBtn.setVisibility(View.VISIBLE);
					itemText.setVisibility(View.VISIBLE);
					str = Integer.toString(nSelfTimerInter);
					NextItemBtn.setText(str);
					itemText.setText(" Sec ");
					activeButton = TIMERBUTTON_ACTIVE;
					modeButton.setImageResource(R.drawable.timer);
					bIsClapMode = false;
				}
				else
				{
					sensitivityTextField.setVisibility(View.VISIBLE);
					sensitivitySeek.setVisibility(View.VISIBLE);
					activeButton = CLAPBUTTON;
					modeButton.setImageResource(R.drawable.clap);
					bIsClapMode = true;
				}
			}
		});
		sensitivitySeek = (SeekBar) findViewById(R.id.Sensitivity);
		sensitivitySeek.setProgress(sensitivity);
		sensitivitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				sensitivity = seekBar.getProgress();
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				sensitivity = progress;
			}
		});
	}

	/**
	 * Called when we are finished. Destroys the ad view.
	 */
	public void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Called when the application is paused. Cancels any pending picture and
	 * stops the camera and the noise measurement.
	 */
	public void onPause()
	{
		// A pending countdown is cancelled so that it does not fire while the camera is stopped.
		if (pictureTimer > 0)
		{
			cancelSavePicture(); // TODO What if screen rotates (destroyed and then
			// recreated)?
		}
		arManager.stopCamera();
		analyser.measureStop();
		super.onPause();
	}

	/**
	 * Called when the application resumes. Restarts the camera if the view is
	 * visible.
	 */
	public void onResume()
	{
		super.onResume();
		arManager.startCameraIfVisible();
		AndroidUtils.setSystemUiLowProfile(cameraView);
	}

	public void listen()
	{
	}

	/**
	 * Called when the main activity has opened the camera. This allows us to
	 * obtain the sizes of the highest resolution available and start
	 * configuring the preview.
	 */
	public void cameraOpened()
	{
		// The size is captured only once, from the view's first layout. cameraPreviewStarted
		// shrinks the view, so reading it again would shrink the preview on every reopen.
		if (maxCameraViewSize == null)
		{
			maxCameraViewSize = new int[]
			{ cameraView.getWidth(), cameraView.getHeight() };
		}
		arManager.setPreferredPreviewSize(maxCameraViewSize[0],
				maxCameraViewSize[1]);
		CameraUtils.setLargestCameraSize(arManager.getCamera());
		if (!flashButtonConfigured)
		{
			configureFlashButton();
			flashButtonConfigured = true;
		}
	}

	/**
	 * Called when the main activity has started the camera preview. This allows
	 * us to resize the camera preview to take up only part of the space on the
	 * screen.
	 */
	public void cameraPreviewStarted()
	{
		// This relies on cameraOpened having set maxCameraViewSize first.
		Camera.Size previewSize = arManager.getCamera().getParameters()
				.getPreviewSize();
		int[] scaledPreviewSize = AndroidUtils.scaledWidthAndHeightToMaximum(
				previewSize.width, previewSize.height, maxCameraViewSize[0],
				maxCameraViewSize[1]);
		// It's up to us to set up the containing FrameLayout to tell Android how
		// big this actually is.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				scaledPreviewSize[0], scaledPreviewSize[1],
				Gravity.CENTER);
		cameraView.setLayoutParams(layoutParams);
	}

	/**
	 * Updates buttons so that the user can take a picture or not.
	 * 
	 * @param allowSave
	 *            True to show the shutter button, false to hide it.
	 */
	void updateButtons(boolean allowSave)
	{
		shutterButton.setVisibility(allowSave ? View.VISIBLE : View.GONE);
	}

	/**
	 * Clears the countdown timer if the picture is no longer going to be taken.
	 */
	public void cancelSavePicture()
	{
		// Resetting the timer to zero stops onPause from cancelling the same countdown again.
		pictureTimer = 0;
		// Invalidate the picture ID, so any pending picture timer won't attempt
		// to take a picture.
		currentPictureID++;
		statusTextField.setText("");
		statusTextField.setVisibility(View.INVISIBLE);
		Toast.makeText(this, getString(R.string.canceledPictureMessage),
				Toast.LENGTH_SHORT).show();
		updateButtons(true);
	}

	/**
	 * Updates the message that shows the number of seconds left to the next
	 * picture.
	 */
	void updateTimerMessage()
	{
		statusTextField.setVisibility(View.VISIBLE);
		String stringResource = getString(R.string.timerCountdownMessageFormat);
		// Only the remaining seconds are shown, with no surrounding text.
		statusTextField.setText(Integer.toString(pictureTimer));
	}

	/**
	 * Creates a function that will decrement pictureTimer.
	 * 
	 * @return Function decrementing timer. Once timer hits zero, snaps picture.
	 */
	Runnable makeDecrementTimerFunction(final int pictureID)
	{
		return new Runnable()
		{
			public void run()
			{
				decrementTimer(pictureID);
			}
		};
	}
	void playTimerBeep(int nMessage)
	{
		int soundResource = sound_id[nMessage];
		MediaPlayer mp = MediaPlayer.create(this, soundResource);
		mp.start();
		// Each beep creates its own MediaPlayer, which is released when playback completes.
		mp.setOnCompletionListener(releaseMediaPlayerFunction);
	}
	/**
	 * Once the timer reaches zero, calls savePictureNow to take a picture.
	 * Otherwise updates the timer.
	 * 
	 * @param pictureID
	 *            ID of the picture to take. If this doesn't match
	 *            currentPictureID, we may have already taken this picture and
	 *            moved on.
	 */
	public void decrementTimer(int pictureID)
	{
		// Any runnable that cancelSavePicture or a finished shot has made stale stops here and
		// posts nothing further.
		if (pictureID == currentPictureID)
		{
			// This is decided before the decrement, so the shot happens on the call that takes the
			// timer from 1 to 0.
			boolean takePicture = pictureTimer == 1;
			--pictureTimer;
			// Play the countdown sound for the last seconds.
			if (pictureTimer < 6)
			{
				playTimerBeep(pictureTimer);
			}
			if (takePicture)
			{
				savePictureNow();
			} else if (pictureTimer > 0)
			{
				updateTimerMessage();
				handler.postDelayed(makeDecrementTimerFunction(pictureID), 1000);
			}
		}
	}

	/**
	 * Starts timer that counts down until we take a picture.
	 */
	public void savePicture()
	{
		// A zero delay shoots at once, with no check against picturesToTake.
		if (pictureDelay == 0)
		{
			savePictureNow();
		} else if (currentPictureID < picturesToTake)
		{
			// The first picture always uses a five second countdown.
			if (currentPictureID == 0)
			{
				savePictureAfterDelay(5);
			} else
			{
				savePictureAfterDelay(pictureDelay);
			}
		}
	}
	void savePictureAfterDelay(int delay)
	{
		pictureTimer = delay;
		updateTimerMessage();
		// decrementTimer only beeps below six, so a five-second countdown needs its first beep
		// played here. Longer countdowns start beeping once they reach 5.
		if (5 == delay)
		{
			playTimerBeep(5);	
		}
		handler.postDelayed(makeDecrementTimerFunction(currentPictureID), 1000);
		updateButtons(false);
	}
	/**
	 * Called by timer when it reaches zero.
	 */
	public void savePictureNow()
	{
		if (pictureURIs == null)
			pictureURIs = new ArrayList<Uri>();
		statusTextField.setText("0");
		// The picture is taken in onAutoFocus whether or not focusing succeeded.
		arManager.getCamera().autoFocus(this);
	}

	/**
	 * Switches to the next camera.
	 */
	public void switchCamera()
	{
		// Clearing this makes the next cameraOpened rebuild the flash modes for the new camera.
		flashButtonConfigured = false;
		arManager.switchToNextCamera();
	}

	/**
	 * Sets up the three-way button that controls flash mode.
	 */
	void configureFlashButton()
	{
		flashModes.clear();
		if (CameraUtils.cameraSupportsFlash(arManager.getCamera()))
		{
			if (CameraUtils.cameraSupportsAutoFlash(arManager.getCamera()))
			{
				// The modes are added in the order auto, on, off, so index 0 is auto when the
				// camera supports it.
				flashModes.add(FLASH_MODE_AUTO);
			}
			flashModes.add(FLASH_MODE_ON);
			flashModes.add(FLASH_MODE_OFF);
		}
		if (flashModes.size() > 0)
		{
			m_flashButton.setVisibility(View.VISIBLE);
			updateFlashMode(0);
			String mode = flashModes.get(selectedFlashMode);
			CameraUtils.setFlashMode(arManager.getCamera(), mode);
		} else
		{
			m_flashButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the flash button mode.
	 * 
	 * @param mode
	 *            flash mode index
	 */
	void updateFlashMode(int mode)
	{
		selectedFlashMode = mode;
		String modeString = flashModes.get(selectedFlashMode);
		CameraUtils.setFlashMode(arManager.getCamera(), modeString);
	}

	/**
	 * After focusing, take the picture.
	 */
	public void onAutoFocus(boolean success, Camera camera)
	{
		camera.takePicture(null, null, this);
	}

	/**
	 * OnPictureTaken callback. The taken picture's data is saved to a file.
	 * 
	 * @param data
	 *            Byte array containing the data
	 * @param camera
	 *            The camera that took the picture
	 */
	public void onPictureTaken(byte[] data, Camera camera)
	{
		int nextPictureNumber;
		if (picturesToTake > 1)
		{
			// pictureURIs is created in savePictureNow, which always runs before this callback.
			nextPictureNumber = pictureURIs.size() + 1;
		}
		// currentPictureID is still zero-based at this point, so the first shot is saved as the
		// app name followed by _1.jpg.
		pictureURI = saveImageData(data, currentPictureID);
		currentPictureID++;
		statusTextField.setText("");
		statusTextField.setVisibility(View.INVISIBLE);
		// The camera preview stops after takePicture, so it must be restarted before the next
		// shot.
		camera.startPreview();
		if (pictureURI != null)
		{
			pictureURIs.add(pictureURI);
			// Timer mode chains the next countdown from here. Clap mode instead waits for the next
			// clap in noiseHandler.
			if (pictureURIs.size() < picturesToTake && (bIsClapMode == false))
			{
				savePicture();
			}
			try
			{
				Intent newPictureIntent = new Intent(
						"android.hardware.action.NEW_PICTURE");
				newPictureIntent.setDataAndType(pictureURI, "image/jpeg");
				sendBroadcast(newPictureIntent);
				// currentPictureID was incremented above, so it equals picturesToTake only after
				// the last shot has been stored.
				if (currentPictureID == picturesToTake)
				{
					analyser.measureStop();
					bStartBlendingActivity = true;
				}
			} catch (Exception ex)
			{
				Log.e("CamTimer", "Error broadcasting new picture", ex);
			}
		}
	}

	/**
	 * Saves the image data to a file.
	 * 
	 * @param data
	 *            Byte array containing the data
	 * @param pictureNum
	 *            Zero-based number of the picture, used in the file name
	 * @return URI of stored image or null if there was an error.
	 */
	Uri saveImageData(byte[] data, int pictureNum)
	{
		Uri uri = null;
		try
		{
			File dir = new File(savedImageDirectory);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			if (!dir.isDirectory())
			{
				Toast.makeText(
						this,
						"Error saving picture: can't create directory "
								+ dir.getPath(), Toast.LENGTH_LONG).show();
			} else
			{
				String filename = String.format(getApplicationContext()
						.getString(R.string.app_name));
				filename += "_" + (pictureNum + 1);
				filename += ".jpg";
				// The shutter button comes back once the last requested picture is written.
				if (pictureNum + 1 == picturesToTake)
				{
					updateButtons(true);
				}
				String path = savedImageDirectory + File.separator + filename;
				// The stream is closed before SaveImagesToBinFiles is started, so the background
				// task reads a complete file.
				try (FileOutputStream out = new FileOutputStream(path))
				{
					out.write(data);
				}
				// Let the media scanner index the new file.
				AndroidUtils.scanSavedMediaFile(this, path);
				Toast.makeText(this, getString(R.string.savedPictureMessage),
						Toast.LENGTH_SHORT).show();
				SaveImagesToBinFiles saveImage = new SaveImagesToBinFiles();
				saveImage.execute(String.valueOf(pictureNum + 1));
				uri = Uri.fromFile(new File(path));
			}
		}catch (Exception ex){
			Toast.makeText(this, "Error saving picture: " + ex.getClass().getName(), Toast.LENGTH_LONG).show();
		}
		// This is null when the directory cannot be made or the write throws. onPictureTaken then
		// neither records the picture nor chains the next one.
		return(uri);
	}
	/************************************************************
	 ************************************************************ Event Handlers
	 ************************************************************************ */
	
	/**
	 * Called when the shutter button gains or loses focus. Not used.
	 */
	public void onShutterButtonFocus(boolean pressed)
	{

	}

	/**
	 * Actions when user presses the shutter button = starts capture
	 */
	public void onShutterButtonClick()
	{
		// Clear the screen so that capturing is not interrupted by any user
		// action
		m_flashButton.setClickable(false);
		numberofimagesBtn.setClickable(false);
		modeButton.setClickable(false);
		sensitivitySeek.setVisibility(View.INVISIBLE);
		sensitivityTextField.setVisibility(View.INVISIBLE);
		Toast.makeText(getApplicationContext(), "Capturing Background",
				Toast.LENGTH_SHORT).show();
		int delay;
		// The chosen interval becomes the delay between all later shots.
		pictureDelay = nSelfTimerInter;
		// Clap mode takes the background shot on a five-second countdown. It then keeps claps
		// disarmed for 6000 ms, one second past that countdown, and starts listening.
		if (bIsClapMode == true)
		{
			savePictureAfterDelay(5);
			IsClapReady = false;
			updateButtons(false);
			TimerTask
					task = new TimerTask()
					{
						public void run()
						{
							IsClapReady = true;
						}
					};
			delay = 6000;
			Timer timer = new Timer();
			timer.schedule(task, delay);
			analyser.measureStart();
		} else
		{
			savePicture();
		}
		Button NextItemBtn = (Button) findViewById(R.id.next);
		NextItemBtn.setVisibility(View.INVISIBLE);
		itemText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Not used.
	 */
	public void onShutterFocused(boolean pressed)
	{
	}

	/**
	 * Called when the flash mode button gains or loses focus. Not used.
	 */
	public void onFlashButtonFocus(boolean pressed)
	{
	}

	/**
	 * Actions when user presses the flash mode button Mode 1 = AUTO , Mode 2=
	 * ON, MODE 3 =OFF
	 */
	public void onFlashButtonClick()
	{
		// The state wraps to 0 after the last supported mode.
		nFlashState++;
		if (nFlashState >= flashModes.size())
		{
			nFlashState = 0;
		}
		if (FLASH_MODE_AUTO.equals(flashModes.get(nFlashState)))
		{
			m_flashButton.setImageResource(R.drawable.auto);
		}
		if (FLASH_MODE_ON.equals(flashModes.get(nFlashState)))
		{
			m_flashButton.setImageResource(R.drawable.on);
		}
		if (FLASH_MODE_OFF.equals(flashModes.get(nFlashState)))
		{
			m_flashButton.setImageResource(R.drawable.off);
		}
		updateFlashMode(nFlashState);
	}

	/**
	 * Not used.
	 */
	public void onShootModeButtonFocus(boolean pressed)
	{
	}

	class SaveImagesToBinFiles extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String filename = null;

			for (String baseName : params){
				// This name must match the one built in saveImageData, since the task reads that
				// file and rewrites it in place.
				filename = String.format(getApplicationContext()
                .getString(R.string.app_name));
				filename += "_" + baseName;
				filename += ".jpg";
				BitmapFactory.Options options = new BitmapFactory.Options();
			    // This first pass reads only the image dimensions, without allocating pixels.
			    options.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(savedImageDirectory + File.separator + filename, options);
			    int IMAGE_MAX_SIZE = 1024;
			    options.inSampleSize = 1;
			    if (options.outHeight > IMAGE_MAX_SIZE || options.outWidth > IMAGE_MAX_SIZE) {
			        // inSampleSize is the power of two nearest to the needed shrink factor. A 3264
			        // px side gives 1024/3264 ≈ 0.31, log base 0.5 ≈ 1.67, rounded to 2, so the
			        // sample size is 4 and the side becomes 816 px. A 2560 px side rounds to a
			        // sample size of 2, so the result can still exceed 1024 px.
			        options.inSampleSize = (int)Math.pow(2, (int)Math.round(Math.log(IMAGE_MAX_SIZE /
			           (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
			    }
			    // Sub sampling the original image down to manageable size
			    int nSampling = options.inSampleSize;
			    int height	= options.outHeight / nSampling;
			    int width 	= options.outWidth / nSampling;			    
			    options.inJustDecodeBounds = false;
			    options.inTempStorage = new byte[512];// default is 16K -- try smaller			    
			    Bitmap output = BitmapFactory.decodeFile(savedImageDirectory + File.separator + filename, options);
				try {
			        File dir = new File(savedImageDirectory);
					if (!dir.exists()){
						dir.mkdirs();
					}
			        File file = new File(savedImageDirectory, filename);
			        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			            // The downsampled bitmap overwrites the full-size file written by
			            // saveImageData.
			            output.compress(Bitmap.CompressFormat.JPEG, 100, out);
			            out.flush();
			        }

			    } catch (IOException e) {
			    }
			}
			return (null);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			// The flag is set in onPictureTaken after this task is started, but still in the same
			// main-thread call. onPostExecute runs later on the main thread, so the task for the
			// final picture sees it.
			if (bStartBlendingActivity == true)
			{
				Intent blendIntent = new Intent(
						"com.rallalor.levitationcam.BlendActivity");
				blendIntent.putExtra("NumberOfImages", picturesToTake);
				finish();
				startActivity(blendIntent);
			}
		}
	}

	MediaPlayer.OnCompletionListener releaseMediaPlayerFunction = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
		{
			mp.release();
		}
	};
	Format dateInFilename = new SimpleDateFormat("yyyyMMdd_HHmmss");
}
