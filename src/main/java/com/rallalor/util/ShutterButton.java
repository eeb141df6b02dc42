/*
 * Adapts FlashButton's listener to a shutter-named one, wrapping the given listener so that each
 * press change and click is forwarded unchanged.
 */
package com.rallalor.util;

import android.content.Context;
import android.util.AttributeSet;

/** The shutter: a FlashButton whose press and click reach an OnShutterButtonListener. */
public class ShutterButton extends FlashButton{

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(boolean pressed);
        void onShutterButtonClick();
    }
    /**
     * A null l is only dereferenced when an event arrives.
     */
    public void setOnShutterButtonListener(final OnShutterButtonListener l){
    	setOnFlashButtonListener(new OnFlashButtonListener() {
    		public void onFlashButtonFocus(boolean pressed) {
    			l.onShutterButtonFocus(pressed);
    		}
    		public void onFlashButtonClick() {
    			l.onShutterButtonClick();
    		}
    	});
	}
}
