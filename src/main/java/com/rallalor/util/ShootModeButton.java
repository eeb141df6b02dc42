/*
 * Reports press edges and clicks of an ImageView to a ShootModeButtonListener held in one field,
 * which a later setter call replaces. drawableStateChanged tracks the last pressed value and calls
 * the private helper on each change, directly for a press and via a posted Runnable for a release.
 * performClick delegates to the superclass before invoking the listener.
 */
package com.rallalor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class ShootModeButton extends ImageView{

	private ShootModeButtonListener mShootModeButtonListener;
	private boolean mOldPressed;
	private Method method;
	
	public ShootModeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public interface ShootModeButtonListener {
        void onShootModeButtonFocus(boolean pressed);
        void onShootModeButtonClick();
    }
    public void setShootModeButtonListener(ShootModeButtonListener l){
    	this.mShootModeButtonListener = l;
	}
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
        	// Example: a press then a release gives true at once, then false once the queued
        	// Runnable runs.
        	if(!pressed){
        		 this.post(new Runnable() {
                     public void run() {
                    	 callShootModeButtonFocus(pressed);
                     } 
                 });
        	}else{
        		callShootModeButtonFocus(pressed);
        	}
        	mOldPressed = pressed;
        }
    }
    private void callShootModeButtonFocus(boolean pressed){
    	if(mShootModeButtonListener !=null){
    		mShootModeButtonListener.onShootModeButtonFocus(pressed);
    	}
    }
    @Override
    public boolean performClick() {
    	boolean rtVal =  super.performClick();
    	if(mShootModeButtonListener != null)
    		mShootModeButtonListener.onShootModeButtonClick();
		return rtVal;    
	}
}
