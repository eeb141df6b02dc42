package com.rallalor.levitationcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

public class DoyouWantToExitActivity extends Activity 
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // hide the title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // requestWindowFeature must run before setContentView, or the platform throws.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	    setContentView(R.layout.toast_layout_landscape);
	    
	    ImageButton yesBtn = (ImageButton) findViewById(R.id.button_yes);
	    
	    // return to the caller with the result of whichever button was clicked
	    yesBtn.setOnClickListener(new View.OnClickListener()
        {			
			@Override
			public void onClick(View v)
			{
				  Intent gobckIntent = new Intent();
				  //Here return to whom sent this Intent
				  setResult(Activity.RESULT_OK, gobckIntent); 
				  finish();
			}
        });
	    
	    ImageButton noBtn = (ImageButton) findViewById(R.id.button_No);	    
	    noBtn.setOnClickListener(new View.OnClickListener()
        {			
			@Override
			public void onClick(View v)
			{
				  Intent gobckIntent = new Intent();
				  //Here return to whom sent this Intent
				  setResult(Activity.RESULT_CANCELED, gobckIntent); 
				  finish();
			}
        });
	    
	    
	    ImageButton buttonsave = (ImageButton) findViewById(R.id.button_save);	    
	    buttonsave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  Intent gobckIntent = new Intent();
				  //Here return to whom sent this Intent
				  setResult(1, gobckIntent);
				  finish();
			}

      });
	}
}
