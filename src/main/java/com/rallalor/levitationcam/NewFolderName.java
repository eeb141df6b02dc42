/*
 * Shows a title-less screen with a text field and two buttons. OK puts the typed text into a
 * result Intent under the key "NewFolderName" with RESULT_OK, and Cancel sets RESULT_CANCELED with
 * no data. Either button then closes the activity.
 */
package com.rallalor.levitationcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

/** Asks for the name of a new folder and returns it as "NewFolderName". */
public class NewFolderName extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newfoldername);

		final EditText folderNameEditTxt = (EditText) findViewById(R.id.filename);

		Button okBtn = (Button) findViewById(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				// The text is read at click time and passed on as typed, so it may be empty.
				intent.putExtra("NewFolderName", folderNameEditTxt.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button cancelBtn = (Button) findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
