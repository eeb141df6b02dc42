/*
 * Shows a full-screen promotional image. Tapping it opens another app's store page, and the close
 * button or Back returns to the main screen. The target package depends on which drawable is
 * shown, which is held in m_nImageResource.
 */
package com.rallalor.levitationcam;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class AddActivity extends Activity {

	int m_nImageResource;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.addactivity);
	    // The tap handler also reads m_nImageResource to choose which app page to open.
	    m_nImageResource = R.drawable.ad5_xhdpi_fifa;
	    
	    //set image	    
        final ImageView myImageView = (ImageView)findViewById(R.id.add_image);
        myImageView.setImageResource(m_nImageResource);
        myImageView.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				String appName = "com.rallalor.clonevideo";
				// Only the ad2_xhdpi drawable maps to the second package; any other drawable opens
				// the first.
				if(R.drawable.ad2_xhdpi == m_nImageResource)
					appName = "com.rallalor.facetexture";

				// The market: URI needs an installed store app. If no activity handles it,
				// ActivityNotFoundException sends the same package to the web store URL instead.
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));					
				}
				catch (ActivityNotFoundException anfe) 
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
				}				
			}
		});
        
        ImageButton closeBtn = (ImageButton) findViewById(R.id.cross);
        closeBtn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The main screen is started by its action string, and this activity finishes so
				// that Back from there does not return here.
				Intent mainIntent = new Intent("com.rallalor.levitationcam.MainActivity");
                finish();
                startActivity(mainIntent);
			}
		});
	    
	}
	
	
	/**
	 * Overrides Back without calling super, so Back runs the same close-and-open-main sequence as
	 * the cross button.
	 */
	@Override
	public void onBackPressed()
	{
	    Intent mainIntent = new Intent("com.rallalor.levitationcam.MainActivity");
	    finish();
	    startActivity(mainIntent);
	}
	 
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	}	
}
