/*
 * An ImageView that forwards press and release transitions and clicks to one
 * HelpModeButtonListener. Only transitions reach the listener, because drawableStateChanged also
 * fires for other drawable state changes; releases are deferred with post while presses are
 * delivered synchronously. Clicks keep the stock behaviour, with the listener called after it.
 */
package com.rallalor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class HelpModeButton extends ImageView{

	private HelpModeButtonListener mHelpModeButtonListener;
	/**
	 * Previous isPressed value; starts false, so the first press counts as a transition.
	 */
	private boolean mOldPressed;
	private Method method;
	
	public HelpModeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public interface HelpModeButtonListener {
        void onHelpModeButtonFocus(boolean pressed);
        void onHelpModeButtonClick();
    }
    public void setHelpModeButtonListener(HelpModeButtonListener l){
    	this.mHelpModeButtonListener = l;
	}
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
        	if(!pressed){
        		 this.post(new Runnable() {
                     public void run() {
                    	 callHelpModeButtonFocus(pressed);
                     } 
                 });
        	}else{
        		callHelpModeButtonFocus(pressed);
        	}
        	// Recorded right away even while a release callback is still queued; the Runnable
        	// keeps its own copy of pressed.
        	mOldPressed = pressed;
        }
    }
    private void callHelpModeButtonFocus(boolean pressed){
    	if(mHelpModeButtonListener !=null){
    		mHelpModeButtonListener.onHelpModeButtonFocus(pressed);
    	}
    }
    @Override
    public boolean performClick() {
    	boolean rtVal =  super.performClick();
    	if(mHelpModeButtonListener != null)
    		mHelpModeButtonListener.onHelpModeButtonClick();
		return rtVal;    
	}
}
