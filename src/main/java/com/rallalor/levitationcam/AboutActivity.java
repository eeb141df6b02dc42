/*
 * Shows a static about screen without a title bar, with a helper that launches it from any
 * context.
 */
package com.rallalor.levitationcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // hide the title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The platform requires requestWindowFeature to come before setContentView.
	    setContentView(R.layout.about);
	}
	
	/**
	 * NO_HISTORY drops the screen from the back stack once the user leaves it; the returned intent
	 * has already been started.
	 */
	public static Intent startIntent(Context parent)
	{
		Intent aboutIntent  = new Intent(parent, AboutActivity.class);
		aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		parent.startActivity(aboutIntent);
		return aboutIntent;
	}
}
