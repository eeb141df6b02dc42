/*
 * Lets the user browse the directories under external storage and pick one, then returns its path.
 * The path text view holds the current directory. Tapping it moves one level up, and tapping a
 * list row moves into that subfolder. Each move refills the shared name list in place and notifies
 * the adapter. The new-folder button asks for a name through another activity, then either enters
 * a matching existing folder or creates the folder. OK returns the shown path as the "FolderPath"
 * extra.
 */
package com.rallalor.levitationcam;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewFolderActivity extends ListActivity {

	/**
	 * Names of the non-hidden subfolders of the current directory. It is cleared and refilled in
	 * place, because the adapter set in onCreate wraps this same list object.
	 */
	List<String> list = null;
	/**
	 * Its text is the current directory, and every navigation step reads it back, so it must
	 * always hold an absolute path.
	 */
	TextView selectedpath = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.newfolder);
		selectedpath = (TextView) findViewById(R.id.saveto_txt);

		selectedpath.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
		selectedpath.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				int nlastFolder = 0;
				String currentPath = selectedpath.getText().toString();

				// Do not navigate above the external storage root
				if (currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
					return;

				// Cuts at the last slash, so /storage/emulated/0/DCIM/Camera becomes
				// /storage/emulated/0/DCIM.
				nlastFolder = currentPath.lastIndexOf('/');
				String currentfolder = currentPath.substring(0, nlastFolder);

				selectedpath.setText(currentfolder);

				list.clear();
				File dir = new File(currentfolder);
				File[] file = dir.listFiles();
				// listFiles gives null when the directory can't be listed, so an empty array lets
				// the loop run with nothing to add.
				if (file == null)
					file = new File[0];
				for (File f : file) {
					if (f.isDirectory()) {
						String filename = f.getName();
						// Skips entries whose name starts with a dot.
						if ('.' != filename.charAt(0)) {
							list.add(filename);
						}
					}
				}
				((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
			}

		});

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateview(position);
			}

		});

		// The list is created after the listeners are attached. They only read the field when
		// clicked, so it is set by then.
		list = new ArrayList<String>();
		File[] file = Environment.getExternalStorageDirectory().listFiles();
		if (file == null)
			file = new File[0];
		for (File f : file) {
			if (f.isDirectory()) {
				String filename = f.getName();
				if ('.' != filename.charAt(0)) {
					list.add(filename);
				}
			}
		}

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));

		Button okBtn = (Button) findViewById(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("FolderPath", selectedpath.getText());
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

		Button newBtn = (Button) findViewById(R.id.newfolder);
		newBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent localIntent = new Intent(getApplicationContext(), NewFolderName.class);
				localIntent.putExtra("actionName", "SaveToSDCard");
				// The reply is handled in onActivityResult, which does not check this request
				// code.
				startActivityForResult(localIntent, 12);
			}
		});

	}

	public void updateview(int position) {
		// Read the chosen name before clearing the list, because position indexes the old
		// contents. For example, path /storage/emulated/0 and row "DCIM" give
		// /storage/emulated/0/DCIM.
		String currentdirectory = list.get(position);

		String currentPath = selectedpath.getText().toString() + File.separator + currentdirectory;
		list.clear();
		File dir = new File(currentPath);
		File[] file = dir.listFiles();
		if (file == null)
			file = new File[0];
		for (File f : file) {
			if (f.isDirectory()) {
				String filename = f.getName();
				if ('.' != filename.charAt(0)) {
					list.add(filename);
				}
			}
		}

		((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
		// Set last, because currentPath was built from the old text.
		selectedpath.setText(currentPath);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (RESULT_OK == resultCode) {
			String NewFolderName = data.getExtras().getString("NewFolderName");
			String currentPath = selectedpath.getText().toString() + File.separator + NewFolderName;
			
			File dir = new File(currentPath);

			// An existing folder is entered by finding its row with a case-insensitive match. If
			// no row matches, the view stays where it is.
			if (dir.exists()) {
				int nSize = list.size();

				for (int nIndex = 0; nIndex < nSize; ++nIndex) {
					int result = NewFolderName.compareToIgnoreCase(list.get(nIndex));

					if (0 == result) {
						updateview(nIndex);
						break;
					}

				}

			} else if (dir.mkdirs()) {
				// A newly created folder has no subfolders, so the list is simply emptied and the
				// path moves into the new folder.
				list.clear();
				selectedpath.setText(currentPath);
				((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();

			}

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

}
