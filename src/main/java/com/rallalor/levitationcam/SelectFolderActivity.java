/*
 * Gathers save settings for an image (file name, format and target folder) and returns them to the
 * caller as the "FileName", "Format" and "FolderPath" extras. The folder spinner holds a single
 * path, starting as the app-named folder under external storage. Tapping its layout opens
 * NewFolderActivity for a result. A path returned from there replaces that single entry unless it
 * is the storage root.
 */
package com.rallalor.levitationcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFolderActivity  extends Activity {

	Spinner folderSpinner;

	EditText fileNameEditTxt;

	Spinner imageFormatSpinner;
	
	/**
	 * Holds exactly one entry, the folder that OK will return.
	 */
	List<String> folderSpinnerList;
	
	String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		setContentView(R.layout.savetosd);
		
		fileNameEditTxt = (EditText) findViewById(R.id.filename);
		// The default name is the app name, an underscore and the current time in milliseconds, so
		// saves made at different moments get different names.
		String fileNameString = getApplicationContext().getString(R.string.app_name) + "_"+ System.currentTimeMillis();
		fileNameEditTxt.setText(fileNameString);
		
		imageFormatSpinner = (Spinner) findViewById(R.id.format_spinner);
		
		List<String> list = new ArrayList<String>();
		// The order matters: OK maps position 1 to png and any other position to jpeg.
		list.add("jpeg");
		list.add("png");
		ArrayAdapter<String> imageFormatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		imageFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		imageFormatSpinner.setAdapter(imageFormatAdapter);
		
		folderSpinner = (Spinner) findViewById(R.id.folder_spinner);
		
		folderSpinnerList = new ArrayList<String>();
		folderSpinnerList.add(sdCardPath + File.separator + getApplicationContext().getString(R.string.app_name));
		ArrayAdapter<String> folderSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, folderSpinnerList);
		folderSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		folderSpinner.setAdapter(folderSpinnerAdapter);
		
		LinearLayout folderSpinnerLayout = (LinearLayout) findViewById(R.id.spinner_layout);
		folderSpinnerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent localIntent = new Intent(getApplicationContext(), NewFolderActivity.class);
				localIntent.putExtra("actionName","SaveToSDCard");
				// The request code is not checked on return, so any OK result is taken as a folder
				// choice.
				startActivityForResult(localIntent, 12);
			}
		});
		
		Button okBtn = (Button) findViewById(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// Index 0 is the only entry the list ever holds.
				intent.putExtra("FolderPath", folderSpinnerList.get(0));
				intent.putExtra("FileName", fileNameEditTxt.getText().toString());

				String format = "jpeg";
				if(1 == imageFormatSpinner.getSelectedItemPosition())
					format = "png";
				intent.putExtra("Format", format);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button cancelBtn = (Button) findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (RESULT_OK == resultCode)
		{
			String selectedpath = data.getExtras().getString("FolderPath");
			// A returned path equal to the storage root is ignored, which keeps the previous
			// folder.
			if(!sdCardPath.equals(selectedpath)) {
				// Cleared and then refilled so that the list keeps exactly one entry for the
				// spinner adapter.
				folderSpinnerList.clear(); 
				folderSpinnerList.add(selectedpath);
				((BaseAdapter)folderSpinner.getAdapter()).notifyDataSetChanged();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
