/*
 * Static helpers for a Camera's parameters. Each setter fetches the current Parameters, changes
 * one value and writes them back with setParameters, while the flash checks look a mode up in the
 * supported list.
 */
package com.rallalor.util;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {

	/** Sets the camera's picture size to the largest one it supports. */
	public static void setLargestCameraSize(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		Camera.Size largest = null;
		for (Camera.Size size : params.getSupportedPictureSizes()) {
			// Only a strictly larger area replaces the current pick, so among equal areas the
			// first one listed wins.
			if (largest == null || size.width * size.height > largest.width * largest.height) {
				largest = size;
			}
		}
		if (largest != null) {
			params.setPictureSize(largest.width, largest.height);
			camera.setParameters(params);
		}
	}

	public static boolean cameraSupportsFlash(Camera camera) {
		return supportsFlashMode(camera, Camera.Parameters.FLASH_MODE_ON);
	}

	public static boolean cameraSupportsAutoFlash(Camera camera) {
		return supportsFlashMode(camera, Camera.Parameters.FLASH_MODE_AUTO);
	}

	static boolean supportsFlashMode(Camera camera, String mode) {
		List<String> modes = camera.getParameters().getSupportedFlashModes();
		// The list is null when the camera reports no flash modes, which yields false.
		return modes != null && modes.contains(mode);
	}

	/**
	 * The mode is not checked here; cameraSupportsFlash and cameraSupportsAutoFlash tell whether
	 * the camera lists it.
	 */
	public static void setFlashMode(Camera camera, String mode) {
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(mode);
		camera.setParameters(params);
	}
}
