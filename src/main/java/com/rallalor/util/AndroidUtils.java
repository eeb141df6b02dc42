package com.rallalor.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.view.View;

public class AndroidUtils {

	/** Dims the system bars while the camera is shown. */
	public static void setSystemUiLowProfile(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	/** Returns {width, height} scaled with the same aspect to the largest size that fits in maxWidth x maxHeight. */
	public static int[] scaledWidthAndHeightToMaximum(int width, int height, int maxWidth, int maxHeight) {
		double scale = Math.min((double) maxWidth / width, (double) maxHeight / height);
		return new int[] { (int) (width * scale), (int) (height * scale) };
	}

	/** Lets the media scanner index a file just written. */
	public static void scanSavedMediaFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
