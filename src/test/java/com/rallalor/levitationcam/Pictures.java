package com.rallalor.levitationcam;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/** Camera-like test pictures: a flat colour with a sensor's slight noise, a coloured square as the subject. */
class Pictures {

	static File appFolder() {
		// The folder name matches app_name as LoadPicture builds paths. mkdirs lets a test write
		// on fresh storage.
		File folder = new File(Environment.getExternalStorageDirectory(), "LevitationCam");
		folder.mkdirs();
		return folder;
	}

	static Bitmap picture(int width, int height, int background, int subject, int subjectX, int subjectY, long seed) {
		// A fixed seed gives the same noise on every run.
		Random random = new Random(seed);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				// The subject is a 48 x 48 square with its top-left corner at (subjectX,
				// subjectY).
				boolean inSubject = x >= subjectX && x < subjectX + 48 && y >= subjectY && y < subjectY + 48;
				int c = inSubject ? subject : background;
				// Noise from -3 to +3 is added equally to every channel, so gray stays gray. clamp
				// keeps 255 + 3 at 255.
				int n = random.nextInt(7) - 3;
				bitmap.setPixel(x, y, Color.rgb(clamp(Color.red(c) + n), clamp(Color.green(c) + n), clamp(Color.blue(c) + n)));
			}
		return bitmap;
	}

	static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}

	static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 95 still softens the square's edges a little.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Writes <app_name>_<n>.jpg into the app's folder, as the capture screen leaves it. */
	static void saveShot(int n, Bitmap bitmap) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(appFolder(), "LevitationCam_" + n + ".jpg"))) {
			out.write(jpeg(bitmap));
		}
	}

	/** True when the two colours differ by at most 40 in each channel. */
	static boolean near(int expected, int actual) {
		// A tolerance of 40 absorbs the noise and the JPEG loss, while red, green, blue and gray
		// stay far apart.
		return Math.abs(Color.red(expected) - Color.red(actual)) <= 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 40;
	}
}
