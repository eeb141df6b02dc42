/*
 * Gallery that, after normal tap-up handling, runs its down-touch handling again on the same event
 * while keeping the tap-up result.
 */
package com.rallalor.levitationcam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery 
{
    public CustomGallery(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) 
    {
        boolean handled = super.onSingleTapUp(e);
        onDown(e);
        return handled;
    }
}
