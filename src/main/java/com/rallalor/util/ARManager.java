/*
 * Ties one camera's lifetime to a SurfaceView's surface. The factory registers the manager as the
 * holder's callback. surfaceCreated opens the camera and starts its preview, and surfaceDestroyed
 * stops and releases it. The surfaceReady flag records whether a surface exists, so that
 * startCameraIfVisible and switchToNextCamera restart the camera only while one does. Preview size
 * and callbacks must be set before the surface appears if they are to apply to the first start.
 */
package com.rallalor.util;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** Owns the camera shown on a SurfaceView: opens it once the surface exists and runs its preview there. */
public class ARManager implements SurfaceHolder.Callback {

	SurfaceView cameraView;
	Camera.PreviewCallback previewCallback;
	Camera camera;
	int cameraId = 0;
	boolean surfaceReady = false;
	/**
	 * While both are 0 no supported size fits, so the camera keeps its default preview size.
	 */
	int preferredPreviewWidth = 0;
	int preferredPreviewHeight = 0;
	Runnable cameraOpenedCallback;
	Runnable cameraStartedCallback;

	ARManager(SurfaceView cameraView, Camera.PreviewCallback previewCallback) {
		this.cameraView = cameraView;
		this.previewCallback = previewCallback;
	}

	public static ARManager createAndSetupCameraView(Activity activity, SurfaceView cameraView,
			Camera.PreviewCallback previewCallback) {
		ARManager manager = new ARManager(cameraView, previewCallback);
		cameraView.getHolder().addCallback(manager);
		return manager;
	}

	public void setCameraOpenedCallback(Runnable callback) {
		cameraOpenedCallback = callback;
	}

	public void setCameraStartedCallback(Runnable callback) {
		cameraStartedCallback = callback;
	}

	public Camera getCamera() {
		return camera;
	}

	/** The preview takes the largest supported size that fits in width x height. */
	public void setPreferredPreviewSize(int width, int height) {
		preferredPreviewWidth = width;
		preferredPreviewHeight = height;
	}

	public void startCameraIfVisible() {
		if (surfaceReady) {
			startCamera();
		}
	}

	void startCamera() {
		// An already open camera is reused, and the opened callback runs only after a fresh open.
		if (camera == null) {
			camera = Camera.open(cameraId);
			if (cameraOpenedCallback != null)
				cameraOpenedCallback.run();
		}
		Camera.Parameters params = camera.getParameters();
		Camera.Size best = null;
		// With a preferred size of 1280x720 and supported sizes 1920x1080, 1280x720 and 640x480,
		// the first is too wide, 1280x720 is taken, and 640x480 loses on area.
		for (Camera.Size size : params.getSupportedPreviewSizes()) {
			if (size.width <= preferredPreviewWidth && size.height <= preferredPreviewHeight
					&& (best == null || size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		if (best != null) {
			params.setPreviewSize(best.width, best.height);
			camera.setParameters(params);
		}
		try {
			camera.setPreviewDisplay(cameraView.getHolder());
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG, "Cannot show the camera preview", e);
		}
		// The callback is set before startPreview so that it receives the first frames.
		if (previewCallback != null)
			camera.setPreviewCallback(previewCallback);
		camera.startPreview();
		if (cameraStartedCallback != null)
			cameraStartedCallback.run();
	}

	public void stopCamera() {
		if (camera != null) {
			// The frame callback is cleared before release so that no frame reaches it afterwards.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void switchToNextCamera() {
		// The id wraps past the last camera, so with two cameras it goes 0, 1, 0. The new id is
		// used only by the next open, which is why the current camera is closed first; without a
		// surface the camera stays closed until surfaceCreated.
		cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
		stopCamera();
		startCameraIfVisible();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		stopCamera();
	}
}
