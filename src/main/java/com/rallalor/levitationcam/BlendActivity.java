/*
 * Builds one composite picture from several saved shots of the same scene, working in tiles to
 * limit memory use. onCreate reads the shot count and starts the BlendImages background task. That
 * task first cuts every shot into tile files on external storage. Then, for each tile position, it
 * loads the matching tiles of all shots and, for each 16x16 block, copies into a full-size bitmap
 * the block of the shot that differs most from shot 1. The composite is written as a JPEG and the
 * touch-up screen is launched with the same shot count.
 */
package com.rallalor.levitationcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class BlendActivity extends Activity
{
    Button m_SettingsBtn;
    ProgressBar progressBar;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds one decoded tile per shot, in shot order, for the tile position being processed. Index
     * 0 is always shot 1's tile, the reference the others are compared against. The list is
     * emptied and recycled after every position.
     */
    ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>(); 
    
    /**
     * finalBitmap is the full-size composite that canvas draws into; AllocateResultBitmap sets up
     * both before any block is copied.
     */
    Bitmap originalBitmap, finalBitmap;
    Canvas canvas;
    byte gray_background_new[];
    /**
     * Static, so the value persists across instances; it defaults to 4 and is replaced by the
     * NumberOfImages extra in onCreate.
     */
    static int totalImageCount = 4;
    /**
     * Pixel size of shot 1 as stored on disk; every shot is scaled to this size before tiling.
     */
    int BitmapFullWidth = 0;
    int BitmapFullHeight = 0;
    /**
     * Edge length of the square tiles; tiles on the right and bottom edges come out narrower or
     * shorter when the image size is not a multiple of this.
     */
    int maxTileSize = 512; 
	
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.blender);
	    
	    // When extras exist but lack NumberOfImages, getInt returns 0 and that 0 replaces the
	    // default.
	    Bundle extras = getIntent().getExtras();
	    if(extras != null)
	    	totalImageCount = extras.getInt("NumberOfImages");
	    
	    progressBar =(ProgressBar)findViewById(R.id.progressbar_Horizontal);
	    progressBar.setProgress(0);

		// Blending runs off the UI thread; doInBackground does not read the string argument.
		new BlendImages().execute("1");
	}
	    
	@Override
	public void onResume()
	{
		super.onResume();
	}    	    
	
	/**
	 * Returns a mutable bitmap of the same size and config holding the same pixels. The pixels are
	 * routed through a memory-mapped temp file so the source can be recycled before the copy is
	 * allocated, keeping one pixel buffer in memory at a time. On an I/O error the stack trace is
	 * printed and whatever bitmap imgIn refers to at that point is returned.
	 */
	public static Bitmap convertToMutable(Bitmap imgIn) 
	{
		try 
		{
			//this is the file going to use temporally to save the bytes. 
			// This file will not be a image, it will store the raw image data.
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp"); 

			//Open an RandomAccessFile
			//Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" 
			//into AndroidManifest.xml file
        	RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();
            //Copy the byte to the file
            //Assume source bitmap loaded using options.inPreferredConfig = Config.ARGB_8888;
            FileChannel channel = randomAccessFile.getChannel();
            // Maps exactly rowBytes × height bytes, the full pixel buffer; for example, 800×600
            // ARGB_8888 has 3200 row bytes, so 1,920,000 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes()*height);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            System.gc();// try to force the bytes from the imgIn to be released
            
            //Create a new bitmap to load the bitmap again. Probably the memory will be available. 
            imgIn = Bitmap.createBitmap(width, height, type); 
            // Rewinds the buffer: copyPixelsToBuffer advanced its position to the end, and
            // copyPixelsFromBuffer reads from the current position.
            map.position(0);
            //load it back from temporary 
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel , then delete that also
            channel.close();
            randomAccessFile.close();
            // delete the temp file
            file.delete();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }   
		return imgIn;
	}
	    	
	/**
	 * Runs the tile-based blend in doInBackground, reporting one progress step per tile position
	 * and handing over to the touch-up screen when done. Files live in a folder named after the
	 * app_name string, with names built from that string: source shots are <name>_N.jpg, tiles
	 * <name>_N_T.jpg and the result <name>_100.jpg.
	 */
	class BlendImages extends AsyncTask<String, Integer, String> 
	{
		int myProgress;
		Long lLastIDBeforeSave = (long) -1;
		Long lLastIDAfterSave = (long) -1;
		
		/**
		 * Decodes only the bounds of shot 1, since inJustDecodeBounds allocates no pixels. It then
		 * creates an empty composite of that size in the options' default preferred config,
		 * ARGB_8888, plus a canvas over it. Must run before tiling, because the tile counts and
		 * scaling use the sizes set here.
		 */
		private void AllocateResultBitmap()
		{
		    String savedImageDirectory = Environment.getExternalStorageDirectory() + File.separator + getApplicationContext().getString(R.string.app_name);
		    
        	String filename = String.format(getApplicationContext().getString(R.string.app_name));
        	int pictureNum = 1;
        	filename += "_" + pictureNum;
        	filename += ".jpg";
        	String filePath = savedImageDirectory + File.separator + filename;
 
        	BitmapFactory.Options o = new BitmapFactory.Options();
        	o.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(filePath, o);
        	
        	finalBitmap = Bitmap.createBitmap(o.outWidth, o.outHeight, o.inPreferredConfig);     
		        
	        BitmapFullWidth = o.outWidth;
	        BitmapFullHeight = o.outHeight;
	        canvas = new Canvas(finalBitmap);
		}
		
		/**
		 * Decodes one saved tile at full resolution (sample size 1), reading tile T of shot N from
		 * the file SaveTile wrote; decodeFile yields null if the file cannot be decoded.
		 */
		protected Bitmap GetBitmap(int nTileIndex, int pictureNum)
		{
		    String savedImageDirectory = Environment.getExternalStorageDirectory() + File.separator + getApplicationContext().getString(R.string.app_name);
		    String filename = String.format(getApplicationContext().getString(R.string.app_name));
        	filename += "_" + pictureNum;
        	filename += "_" + nTileIndex;
        	filename += ".jpg";
        	String filePath = savedImageDirectory + File.separator + filename;        	
        	
        	BitmapFactory.Options o2 = new BitmapFactory.Options();
        	o2.inSampleSize = 1;
        	o2.inJustDecodeBounds = false;
	        Bitmap b = BitmapFactory.decodeFile(filePath, o2);
	        return b;
		}
		
		/**
		 * Writes the tile as a quality-100 JPEG under the same naming GetBitmap reads. A write
		 * error is swallowed, and the tile is recycled in every case, so callers must not use it
		 * afterwards.
		 */
		protected void SaveTile(Bitmap tile, int nTileIndex, int pictureNum)
		{
		    String savedImageDirectory = Environment.getExternalStorageDirectory() + File.separator + getApplicationContext().getString(R.string.app_name);
		    String filename = String.format(getApplicationContext().getString(R.string.app_name));
        	filename += "_" + pictureNum;
        	filename += "_" + nTileIndex;
        	filename += ".jpg";
        	try
			{
				OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(savedImageDirectory, filename)));
				tile.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			}
			catch (IOException e)
			{
			}
			tile.recycle();
		}

		// for every 16x16 block, copy the block of the image that differs most from the first image into the result
		protected void ProcessTheLoadedBitmap(int xstart, int ystart)
		{
	        // The block grid is laid over shot 1's tile; (xstart, ystart) is that tile's origin in
	        // the composite.
	        Bitmap b = bitmapArray.get(0);
	        int w = b.getWidth();
	        int h = b.getHeight();
	        	        
	        // maxbmp is declared outside the block loops, so its value carries from one block to
	        // the next.
	        int maxbmp = 0;
	        for(int j=0; j<h; j+=16)
	        {
		        for(int i=0; i<w; i+=16)
		        {
		        	// Starting at -1 means the first compared shot always wins, since diff is
		        	// never negative. A later shot replaces it only with a strictly larger diff,
		        	// so ties keep the lower index.
		        	int maxdiff = -1;
		        	for(int k=1; k < bitmapArray.size(); k++)
		        	{
		        		int diff=0;
		        	
		        		// Samples every second pixel in each direction, 64 of a block's 256
		        		// pixels. Each sample adds the absolute R, G and B differences, so one
		        		// block's diff is at most 64 × 765 = 48,960.
		        		for(int pix_x=0; pix_x<16; pix_x += 2)
		        			for(int pix_y=0; pix_y<16; pix_y += 2)
		        			{
		        				Bitmap b1 = bitmapArray.get(0);
		        				Bitmap b2 = bitmapArray.get(k);
		        				
		        				int pos_x = i + pix_x;
		        				int pos_y = j + pix_y;
		        				
		        				// Skips sample points past the tile's right or bottom edge; these
		        				// occur in edge tiles whose size is not a multiple of 16.
		        				if( pos_x< b1.getWidth() && pos_y<b1.getHeight())
		        				{
			        				int BakValue24 = b1.getPixel(pos_x, pos_y);
			        				int ImgValue24 = b2.getPixel(pos_x, pos_y);	
			        				
			        				diff += Math.abs(Color.red(BakValue24) - Color.red(ImgValue24)) + 
			        					    Math.abs(Color.green(BakValue24) - Color.green(ImgValue24)) + Math.abs(Color.blue(BakValue24) - Color.blue(ImgValue24));
		        				}	
		        			}
		        		if(diff > maxdiff)
		        		{
		        			maxdiff = diff;
		        			maxbmp = k;
		        		}
		        	}//for
		        	
		        	// With only shot 1's tile in the list, the k loop never runs, maxbmp stays 0
		        	// and nothing is drawn; with two or more tiles it is at least 1.
		        	if(maxbmp>0)
		        	{
		        		Bitmap b1 = bitmapArray.get(maxbmp);
		        		// The source rectangle is in tile coordinates, and rect2 is the same block
		        		// shifted by the tile origin; for example, block (32,16) in the tile at
		        		// origin (512,0) lands at (544,16)-(560,32) in the composite.
		        		Rect rect = new Rect(i, j, i+16, j+16);
		        		Rect rect2 = new Rect(i, j, i+16, j+16);
		        		rect2.left += xstart;
		        		rect2.right += xstart;
		        		rect2.top += ystart;
		        		rect2.bottom += ystart;
		        		
		        		paint.setStyle(Paint.Style.STROKE);
			    		// With no transfer mode and full alpha, the opaque decoded block is
			    		// painted straight over the composite pixels.
			    		paint.setXfermode(null);
			    		paint.setAlpha(255);
			    		paint.setColor(Color.WHITE);
		        		canvas.drawBitmap(b1, rect, rect2, paint);
		        	}
		        }//i
	        }//j
		}
		
		/**
		 * Phase one writes every shot to disk as tiles, phase two blends tile position by tile
		 * position, and then the composite is saved. Only one set of tiles is decoded at a time.
		 */
		@Override
		protected String doInBackground(String... params) 
		{
			AllocateResultBitmap();
			
			// Example: a 1000×700 shot with 512-pixel tiles gives ceil(1.95)=2 columns and
			// ceil(1.37)=2 rows, so four tile positions; the right column is 488 wide and the
			// bottom row 188 high.
			int numIterationX = (int) Math.ceil((double)BitmapFullWidth / maxTileSize);
			int numIterationY = (int) Math.ceil((double)BitmapFullHeight / maxTileSize);
			progressBar.setMax(numIterationX * numIterationY);
			int TileIndex = 0;
			for(int k=1; k<=totalImageCount; k++)
			{
				// LoadBitmap may decode at a reduced sample size, so scaling back to shot 1's full
				// size makes every shot's tiles line up pixel for pixel with the composite.
				Bitmap b = Bitmap.createScaledBitmap(LoadBitmap(k), BitmapFullWidth, BitmapFullHeight, true);
				// Tile numbering restarts for each shot and runs column by column (x outer, y
				// inner), so index = i × numIterationY + j; phase two walks the same order with
				// TileIndex.
				int tile = 0;
				for(int i=0; i<numIterationX; i++)
					for(int j=0; j<numIterationY; j++)
					{
						int x = i * maxTileSize;
						int y = j * maxTileSize;
						// Width and height are clamped to what remains of the image, giving
						// smaller tiles on the right and bottom edges.
						SaveTile(Bitmap.createBitmap(b, x, y, Math.min(maxTileSize, b.getWidth() - x), Math.min(maxTileSize, b.getHeight() - y)), tile++, k);
					}
				// Frees the full-size scaled shot before the next one is loaded.
				b.recycle();
			}
			for(int i=0; i<numIterationX; i++)
			{
				for(int j=0; j<numIterationY; j++)
				{
					// Loads tile TileIndex of each shot in shot order, so shot 1 lands at index 0
					// as the reference.
					for(int k=1; k<=totalImageCount; k++)
					{
						Bitmap b = GetBitmap(TileIndex, k);
						bitmapArray.add(b);
					}
					int startx = i * maxTileSize;
					int starty = j * maxTileSize;
					ProcessTheLoadedBitmap(startx, starty);
					
					// Recycles and clears the list so the next position starts empty.
					while(!bitmapArray.isEmpty())
					{
						bitmapArray.get(0).recycle();
						bitmapArray.remove(0);
					}
					
					// One progress step per tile position, matching the columns × rows maximum set
					// above.
					myProgress += 1;
					publishProgress(myProgress);
					TileIndex++;
				}				
			}
			
        	// The result goes to <name>_100.jpg in the same folder; the folder is created if
        	// absent, and a write error is swallowed.
        	String savedImageDirectory = Environment.getExternalStorageDirectory() + File.separator + getApplicationContext().getString(R.string.app_name);
        	String filename = String.format(getApplicationContext().getString(R.string.app_name));
        	filename += "_" + 100;
        	filename += ".jpg";

        	try
			{
				File dir = new File(savedImageDirectory);

				if (!dir.exists()) 
				{
					dir.mkdirs();
				}
				
				File file = new File (dir, filename);
				//Save the modified Image on disk
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			}
			catch (IOException e)
			{
			}
			
			// onPostExecute does not use the returned value.
			return null;
		}
	    
	    /**
	     * Re-encodes shot N in place. It decodes the shot with the same power-of-two sample size
	     * as LoadBitmap and overwrites the same file with a quality-100 JPEG, so a shot over 1024
	     * pixels ends up smaller on disk. Errors are only printed.
	     */
	    public void compressAndSaveBitmap(int pictureNum)
	    {
		    String savedImageDirectory = Environment.getExternalStorageDirectory() + File.separator + getApplicationContext().getString(R.string.app_name);
		    String filename = String.format(getApplicationContext().getString(R.string.app_name));
        	filename += "_" + pictureNum;
        	filename += ".jpg";
        	String filePath = savedImageDirectory + File.separator + filename;
        	
        	BitmapFactory.Options o = new BitmapFactory.Options();
        	o.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(filePath, o);
        	        	
        	int IMAGE_MAX_SIZE = 1024;
        	int scale = 1;
        	if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE)
        	{
        	    // Picks the power of two nearest, on a log scale, to the reduction that brings the
        	    // longer side to 1024. For 3264, log2(3264/1024)≈1.67 rounds to 2, giving scale 4
        	    // and about 816 pixels. For 2800, 1.45 rounds to 1, giving scale 2 and 1400
        	    // pixels.
        	    scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
        	       (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        	}
        	
        	BitmapFactory.Options o2 = new BitmapFactory.Options();
        	o2.inSampleSize = scale;
	        o2.inJustDecodeBounds = false;
	        Bitmap b = BitmapFactory.decodeFile(filePath, o2);
			
	        File file = new File (filePath);
        	try
    		{
    			//Save the modified Image on disk
    			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
    			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
    			out.flush();
    			out.close();
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
	    }
	    
	    /**
	     * Decodes shot N downsampled the same way as compressAndSaveBitmap and returns it without
	     * writing anything. The first, bounds-only decode reads the size so the sample size can be
	     * chosen before pixels are allocated.
	     */
	    public Bitmap LoadBitmap(int pictureNum)
	    {
		    String savedImageDirectory = Environment.getExternalStorageDirectory() + File.separator + getApplicationContext().getString(R.string.app_name);
		    String filename = String.format(getApplicationContext().getString(R.string.app_name));
        	filename += "_" + pictureNum;
        	filename += ".jpg";
        	String filePath = savedImageDirectory + File.separator + filename;        	
        	
        	BitmapFactory.Options o = new BitmapFactory.Options();
        	o.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(filePath, o);
        	        	
        	int IMAGE_MAX_SIZE = 1024;
        	int scale = 1;
        	if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE)
        	{
        	    scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
        	       (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        	}
        	
        	BitmapFactory.Options o2 = new BitmapFactory.Options();
        	o2.inSampleSize = scale;
	        o2.inJustDecodeBounds = false;
	        Bitmap b = BitmapFactory.decodeFile(filePath, o2);
	        return b;
	    }

		/**
		 * Runs on the UI thread after blending. It passes the shot count on to the touch-up
		 * screen, started by action string, and finishes this activity so it leaves the back
		 * stack.
		 */
		@Override
		protected void onPostExecute(String result) 
		{
			Intent touchup = new Intent("com.rallalor.levitationcam.TouchUpActivity");
			touchup.putExtra("NumberOfImages", totalImageCount);
			finish();
            startActivity(touchup);
		}

		/**
		 * Shows the bar before the work starts; doInBackground later replaces this maximum with
		 * the tile count once it has measured shot 1.
		 */
		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(totalImageCount);
            progressBar.bringToFront();
            myProgress = 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			progressBar.setProgress(values[0]);
		}
	}
}
