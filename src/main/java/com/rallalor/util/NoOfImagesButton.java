/*
 * Turns the pressed state of an ImageView into callbacks on a NoOfImagesButtonListener and adds a
 * click callback. Each drawable-state update is filtered against mOldPressed so the listener hears
 * only real edges; a press is reported inline and a release through post, so it arrives on a later
 * pass of the UI thread. The listener is optional: with none set, both paths do nothing extra.
 */
package com.rallalor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class NoOfImagesButton extends ImageView{

	private NoOfImagesButtonListener mNoOfImagesButtonListener;
	private boolean mOldPressed;
	private Method method;
	
	public NoOfImagesButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public interface NoOfImagesButtonListener {
        void onNoOfImagesButtonFocus(boolean pressed);
        void onNoOfImagesButtonClick();
    }
    public void setOnNoOfImagesButtonListener(NoOfImagesButtonListener l){
    	this.mNoOfImagesButtonListener = l;
	}
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
        	if(!pressed){
        		 this.post(new Runnable() {
                     public void run() {
                    	 callNoOfImagesButtonFocus(pressed);
                     } 
                 });
        	}else{
        		callNoOfImagesButtonFocus(pressed);
        	}
        	mOldPressed = pressed;
        }
    }
    private void callNoOfImagesButtonFocus(boolean pressed){
    	if(mNoOfImagesButtonListener !=null){
    		mNoOfImagesButtonListener.onNoOfImagesButtonFocus(pressed);
    	}
    }
    @Override
    public boolean performClick() {
    	boolean rtVal =  super.performClick();
    	// Called after super.performClick, so any OnClickListener has already run; its result is
    	// passed back unchanged.
    	if(mNoOfImagesButtonListener != null)
    		mNoOfImagesButtonListener.onNoOfImagesButtonClick();
		return rtVal;    
	}
}
