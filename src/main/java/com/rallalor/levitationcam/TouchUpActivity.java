/*
 * Lets the user paint parts of one original shot back into the blended picture by touch, then
 * writes the result to a file chosen in another screen. onCreate loads shot 100, or shot 1 when
 * that fails to decode, as an editable copy. Each touch maps the view point into picture pixels
 * and draws a circle whose fill comes from the selected shot through a BitmapShader. The thumbnail
 * gallery sets which shot feeds that shader, and selectedShot is shared with the adapter so the
 * chosen cell is checked. Save and back both start another screen for a result, and
 * onActivityResult routes the answer to saving, leaving, or reopening the save screen.
 */
package com.rallalor.levitationcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Touch-up: brushes the pixels of the chosen shot into the blended picture, then saves it. */
public class TouchUpActivity extends Activity
{
	/**
	 * Request codes that let onActivityResult tell the save screen's answer from the exit
	 * dialog's.
	 */
	static final int SAVE_REQUEST = 1;
	static final int EXIT_REQUEST = 2;
	/** Radius of the brush, in picture pixels. */
	static final int BRUSH_RADIUS = 20;
	/**
	 * Size in pixels of each gallery cell; CENTER_CROP fills it with the thumbnail.
	 */
	static final int THUMBNAIL_WIDTH = 120;
	static final int THUMBNAIL_HEIGHT = 90;

	/**
	 * Shots are stored as files numbered 1 to numberOfImages; the NumberOfImages extra sets it,
	 * with a default of 1 when the extra is absent.
	 */
	int numberOfImages;
	/**
	 * Zero-based gallery position of the shot the brush paints from; its file number is position +
	 * 1.
	 */
	int selectedShot = 0;
	String savedImageDirectory;
	/**
	 * Drawn into through pictureCanvas, so it must be the mutable copy made in onCreate, not the
	 * decoded bitmap.
	 */
	Bitmap picture;
	Canvas pictureCanvas;
	/**
	 * The brush carries the selected shot's shader instead of a colour, so each circle copies that
	 * shot's pixels at the same picture coordinates. Anti-aliasing softens the circle's edge.
	 */
	Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	ImageView pictureView;
	BaseAdapter shotAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.touchup);

		// Any missing extra leaves a single shot in the gallery.
		numberOfImages = getIntent().getIntExtra("NumberOfImages", 1);
		savedImageDirectory = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name);

		// Shot number 100 is the blended picture.
		Bitmap blended = LoadPicture(100, 1);
		if (blended == null)
			blended = LoadPicture(1, 1);
		// Bitmaps from BitmapFactory are immutable, and a Canvas can draw only into a mutable
		// bitmap, so the blend is copied as mutable ARGB_8888.
		picture = blended.copy(Bitmap.Config.ARGB_8888, true);
		pictureCanvas = new Canvas(picture);

		pictureView = (ImageView) findViewById(R.id.img);
		pictureView.setImageBitmap(picture);
		// Every event, the down and each move, paints a circle. Returning true consumes the down,
		// so the view keeps getting the rest of the gesture.
		pictureView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				Brush(event.getX(), event.getY());
				return true;
			}
		});

		shotAdapter = new ShotAdapter();
		CustomGallery gallery = (CustomGallery) findViewById(R.id.imagedetails_gallery);
		gallery.setAdapter(shotAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SelectShot(position);
			}
		});
		// Sets the shader before any touch, so the first stroke already paints from shot 1 rather
		// than in the paint's plain colour.
		SelectShot(0);

		ImageButton saveBtn = (ImageButton) findViewById(R.id.save);
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				OpenSaveDialog();
			}
		});
	}

	/** Loads <app_name>_<pictureNum>.jpg, reduced by sampleSize; null when there is none. */
	Bitmap LoadPicture(int pictureNum, int sampleSize)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 1 decodes full size; the gallery's 8 decodes about an eighth of the width and height.
		options.inSampleSize = sampleSize;
		// For pictureNum 3 the path is savedImageDirectory/<app_name>_3.jpg.
		return BitmapFactory.decodeFile(savedImageDirectory + File.separator
				+ getString(R.string.app_name) + "_" + pictureNum + ".jpg", options);
	}

	void SelectShot(int position)
	{
		selectedShot = position;
		// Gallery position 0 reads file _1.jpg.
		Bitmap shot = LoadPicture(position + 1, 1);
		// With no local matrix, shot pixel (x, y) lands on picture pixel (x, y). CLAMP repeats the
		// shot's edge pixels wherever a circle reaches past its bounds.
		brushPaint.setShader(new BitmapShader(shot, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Rebuilds the cells so the check mark moves to the new selection.
		shotAdapter.notifyDataSetChanged();
	}

	/** Paints the chosen shot into the picture in a circle around the view point (x, y). */
	void Brush(float x, float y)
	{
		// The image matrix maps picture pixels to view pixels, so its inverse maps a touch back.
		// For example, with the picture shown at half size and offset (10, 0), a touch at (60, 40)
		// maps to (100, 80).
		Matrix viewToPicture = new Matrix();
		pictureView.getImageMatrix().invert(viewToPicture);
		float[] point = { x, y };
		viewToPicture.mapPoints(point);
		// The radius is in picture pixels, so the circle looks smaller on screen when the picture
		// is scaled down.
		pictureCanvas.drawCircle(point[0], point[1], BRUSH_RADIUS, brushPaint);
		// Drawing into the bitmap does not notify the ImageView, so it is told to redraw.
		pictureView.invalidate();
	}

	void OpenSaveDialog()
	{
		// The folder screen answers with the FolderPath, FileName and Format extras, which
		// SavePicture reads.
		startActivityForResult(new Intent(this, SelectFolderActivity.class), SAVE_REQUEST);
	}

	void SavePicture(Intent data)
	{
		// Any other Format value, including a missing one, saves a JPEG.
		boolean png = "png".equals(data.getStringExtra("Format"));
		// FolderPath /a, FileName touched and Format png give /a/touched.png.
		File file = new File(data.getStringExtra("FolderPath"), data.getStringExtra("FileName") + (png ? ".png" : ".jpg"));
		try
		{
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			// compress returns false when encoding fails. The stream is closed first, then that
			// case joins write errors in the same IOException toast.
			boolean written = picture.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			if (!written)
				throw new IOException("the picture could not be encoded");
			Toast.makeText(this, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
		}
		catch (IOException e)
		{
			Toast.makeText(this, "Error saving picture: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back does not finish the screen itself; the exit dialog's answer decides in
		// onActivityResult.
		startActivityForResult(new Intent(this, DoyouWantToExitActivity.class), EXIT_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The save screen's OK saves. The exit dialog's OK moves on to AddActivity, and its custom
		// code 1 opens the save screen. Any other answer, such as cancel, leaves the user here.
		if (SAVE_REQUEST == requestCode && RESULT_OK == resultCode)
		{
			SavePicture(data);
		}
		else if (EXIT_REQUEST == requestCode && RESULT_OK == resultCode)
		{
			// Finishing after starting the next screen keeps back from returning to this one.
			startActivity(new Intent(this, AddActivity.class));
			finish();
		}
		else if (EXIT_REQUEST == requestCode && 1 == resultCode)
		{
			OpenSaveDialog();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** The shots as bordered thumbnails; the chosen one is checked. */
	class ShotAdapter extends BaseAdapter
	{
		public int getCount()
		{
			// One cell per shot file, numbered from 1.
			return numberOfImages;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Builds a new cell and decodes its thumbnail on every call, including each rebuild
			// after notifyDataSetChanged.
			CustomImageView cell = new CustomImageView(TouchUpActivity.this);
			cell.setLayoutParams(new Gallery.LayoutParams(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT));
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.setImageBitmap(LoadPicture(position + 1, 8));
			// Only the cell at selectedShot is shown as checked.
			cell.setChecked(position == selectedShot);
			return cell;
		}
	}
}
