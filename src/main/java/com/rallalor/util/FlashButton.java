/*
 * Extends ImageView to report press-state changes and clicks to a single listener set through the
 * setter. drawableStateChanged compares isPressed with the last state it saw and acts only on a
 * change: a press notifies the listener at once, a release is posted to the view's queue and
 * delivered later on the UI thread. performClick runs the normal click handling first, then
 * signals the listener and returns the superclass result.
 */
package com.rallalor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class FlashButton extends ImageView{

	private OnFlashButtonListener mFlashListener;
	private boolean mOldPressed;
	private Method method;
	
	public FlashButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public interface OnFlashButtonListener {
        void onFlashButtonFocus(boolean pressed);
        void onFlashButtonClick();
    }
    public void setOnFlashButtonListener(OnFlashButtonListener l){
    	this.mFlashListener = l;
	}
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
        	if(!pressed){
        		 this.post(new Runnable() {
                     public void run() {
                    	 callFlashButtonFocus(pressed);
                     } 
                 });
        	}else{
        		callFlashButtonFocus(pressed);
        	}
        	mOldPressed = pressed;
        }
    }
    private void callFlashButtonFocus(boolean pressed){
    	if(mFlashListener !=null){
    		mFlashListener.onFlashButtonFocus(pressed);
    	}
    }
    @Override
    public boolean performClick() {
    	boolean rtVal =  super.performClick();
    	if(mFlashListener != null)
    		mFlashListener.onFlashButtonClick();
		return rtVal;    
	}
}
