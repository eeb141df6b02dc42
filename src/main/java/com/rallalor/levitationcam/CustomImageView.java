/*
 * Image view that toggles between selected and unselected and paints a 3-pixel frame over its
 * image, blue when selected and dark gray otherwise. setChecked and ToggleSelection redraw at
 * once, while ResetCheck only clears the flag.
 */
package com.rallalor.levitationcam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView 
{
    private boolean checked = false;
    public long StampID = 0;
    public int nCurrentPositionInGrid = -1;
    public String filepath; 
    
    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public CustomImageView(Context context) {
      super(context);
    }

	public void setChecked(boolean checked) 
	{
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() 
	{
		return checked;
	}
	
	public void ToggleSelection()
	{
		setChecked(!checked);
	}
	
	/**
	 * Does not invalidate, so the frame keeps its old color until the view is next redrawn.
	 */
	public void ResetCheck()
	{
		checked = false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
	  // The frame is drawn after super.onDraw so it sits on top of the image.
	  super.onDraw(canvas);
	  Paint myPaint = new Paint();
	  myPaint.setColor(Color.WHITE);
  
	  // The frame takes its size from the layout params, not the measured size, so it matches the
	  // view only when those params hold exact pixel values.
	  int nWidth = this.getLayoutParams().width;
	  int nHeight = this.getLayoutParams().height;
	  
	  if (checked) 
		  myPaint.setColor(Color.rgb(51, 181, 229));
	  else
		  myPaint.setColor(Color.rgb(64, 64, 64));

	  int nthickness = 3;
	  
	  // Four strips are drawn inside the edges, overlapping at the corners; for 100×100 they are
	  // top (0,0,100,3), right (97,0,100,100), bottom (0,97,100,100) and left (0,0,3,100).
	  Rect myRect = new Rect();
      // top
      myRect.left = 0;
      myRect.top = 0;
      myRect.right = nWidth;
      myRect.bottom = nthickness;
      canvas.drawRect(myRect, myPaint);
      // right
      myRect.left = nWidth - nthickness;
      myRect.top = 0;
      myRect.right = nWidth;
      myRect.bottom = nHeight;
      canvas.drawRect(myRect, myPaint);
      // bottom
      myRect.left = 0;
      myRect.top = nHeight - nthickness;
      myRect.right = nWidth;
      myRect.bottom = nHeight;
      canvas.drawRect(myRect, myPaint);
      // left
      myRect.left = 0;
      myRect.top = 0;
      myRect.right = nthickness;
      myRect.bottom = nHeight;
      canvas.drawRect(myRect, myPaint);
	}
}
