/*
 * Tests for the small screens around capture and touch-up: save dialog, folder browser,
 * folder-name dialog, exit dialog, promo, about screen and ShutterButton. Tests start a screen
 * with start and press views with click. They fake a child screen's answer with receiveResult,
 * then read back result codes, extras or the next started activity.
 */
package com.rallalor.levitationcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallalor.util.ShutterButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * setup runs create, start and resume, so views exist and respond to clicks.
	 */
	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static Class<?> nextScreen(Activity activity) {
		// Takes the newest screen started for a result off the shadow's queue.
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		return shadowOf(next.intent).getIntentClass();
	}

	@Test
	public void saveDialogReturnsNameFormatAndTheBrowsedFolder() {
		SelectFolderActivity dialog = start(SelectFolderActivity.class);
		// The dialog offers a default file name that starts with LevitationCam_.
		String name = ((EditText) dialog.findViewById(R.id.filename)).getText().toString();
		assertTrue(name.startsWith("LevitationCam_"));
		// The folder row opens NewFolderActivity, whose FolderPath answer becomes the folder the
		// dialog returns.
		click(dialog, R.id.spinner_layout);
		assertEquals(NewFolderActivity.class, nextScreen(dialog));
		String folder = new File(Environment.getExternalStorageDirectory(), "Photos").getPath();
		shadowOf(dialog).receiveResult(new Intent(dialog, NewFolderActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("FolderPath", folder));
		((Spinner) dialog.findViewById(R.id.format_spinner)).setSelection(1);
		click(dialog, R.id.ok);

		Intent result = shadowOf(dialog).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(folder, result.getStringExtra("FolderPath"));
		assertEquals(name, result.getStringExtra("FileName"));
		assertEquals("png", result.getStringExtra("Format"));
	}

	@Test
	public void saveDialogCancelReturnsNothing() {
		SelectFolderActivity dialog = start(SelectFolderActivity.class);
		click(dialog, R.id.cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		// Cancel still sets a result intent, but with no extras.
		assertNull(shadowOf(dialog).getResultIntent().getExtras());
	}

	/**
	 * Each list item is a folder name string.
	 */
	static List<String> listed(NewFolderActivity browser) {
		ListView list = browser.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add((String) list.getItemAtPosition(i));
		return names;
	}

	@Test
	public void folderBrowserGoesInUpNeverAboveTheRootAndMakesAFolder() {
		File root = Environment.getExternalStorageDirectory();
		// Only Pictures is listed at first, so the folder whose name starts with a dot is left
		// out.
		new File(root, "Pictures/Trips").mkdirs();
		new File(root, ".hidden").mkdirs();
		NewFolderActivity browser = start(NewFolderActivity.class);
		TextView path = browser.findViewById(R.id.saveto_txt);
		assertEquals("[Pictures]", listed(browser).toString());

		// Clicking a row enters that folder: the path text shows it and the list shows its
		// subfolders.
		browser.getListView().performItemClick(null, 0, 0);
		assertEquals(root + "/Pictures", path.getText().toString());
		assertEquals("[Trips]", listed(browser).toString());
		// Clicking the path text goes up one level; at the root, a second click leaves it
		// unchanged.
		path.performClick();
		assertEquals(root.getPath(), path.getText().toString());
		path.performClick();
		assertEquals(root.getPath(), path.getText().toString());

		click(browser, R.id.newfolder);
		assertEquals(NewFolderName.class, nextScreen(browser));
		// The browser makes the named folder inside the current one, the root, and that folder's
		// path is what OK returns.
		shadowOf(browser).receiveResult(new Intent(browser, NewFolderName.class), Activity.RESULT_OK,
				new Intent().putExtra("NewFolderName", "Levitations"));
		assertTrue(new File(root, "Levitations").isDirectory());
		click(browser, R.id.ok);
		assertEquals(root + "/Levitations", shadowOf(browser).getResultIntent().getExtras().getString("FolderPath"));
	}

	@Test
	public void folderBrowserListsNothingWhereAFolderCannotBeRead() {
		File root = Environment.getExternalStorageDirectory();
		File pictures = new File(root, "Pictures");
		pictures.mkdirs();
		NewFolderActivity browser = start(NewFolderActivity.class);
		TextView path = browser.findViewById(R.id.saveto_txt);
		// Deletes Pictures and tries to delete the root after the browser has opened. The
		// following listings then show an empty list instead of failing: inside Pictures, back at
		// the root, and in a freshly started browser.
		pictures.delete();
		root.delete();

		browser.getListView().performItemClick(null, 0, 0);
		assertEquals(pictures.getPath(), path.getText().toString());
		assertEquals("[]", listed(browser).toString());
		path.performClick();
		assertEquals(root.getPath(), path.getText().toString());
		assertEquals("[]", listed(browser).toString());
		assertEquals("[]", listed(start(NewFolderActivity.class)).toString());
	}

	@Test
	public void newFolderNameReturnsTheTypedNameOrCancels() {
		NewFolderName dialog = start(NewFolderName.class);
		((EditText) dialog.findViewById(R.id.filename)).setText("Trips");
		click(dialog, R.id.ok);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals("Trips", shadowOf(dialog).getResultIntent().getStringExtra("NewFolderName"));

		dialog = start(NewFolderName.class);
		click(dialog, R.id.cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}

	@Test
	public void exitDialogButtonsGiveTheirResults() {
		int[] buttons = { R.id.button_yes, R.id.button_No, R.id.button_save };
		// Yes, No and Save give RESULT_OK, RESULT_CANCELED and the custom code 1, which
		// TouchUpActivity treats as a request to save. Each button also closes the dialog.
		int[] results = { Activity.RESULT_OK, Activity.RESULT_CANCELED, 1 };
		for (int i = 0; i < buttons.length; i++) {
			DoyouWantToExitActivity dialog = start(DoyouWantToExitActivity.class);
			click(dialog, buttons[i]);
			assertEquals(results[i], shadowOf(dialog).getResultCode());
			assertTrue(dialog.isFinishing());
		}
	}

	@Test
	public void promoOpensTheStoreOrElseTheWebPageAndClosesToTheCaptureScreen() {
		AddActivity promo = start(AddActivity.class);
		click(promo, R.id.add_image);
		// With no checks on installed apps, the store link is started as is.
		Intent store = shadowOf(promo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.rallalor.clonevideo"), store.getData());

		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.rallalor.clonevideo"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(promo.getPackageManager()).addResolveInfoForIntent(web, browser);
		// Makes starting an intent that no app resolves fail. The store link then fails, and the
		// screen falls back to the web page registered just above.
		shadowOf(promo.getApplication()).checkActivities(true);
		click(promo, R.id.add_image);
		assertEquals(web.getData(), shadowOf(promo).getNextStartedActivity().getData());

		// The cross opens MainActivity by its action and closes the promo.
		click(promo, R.id.cross);
		assertEquals("com.rallalor.levitationcam.MainActivity", shadowOf(promo).getNextStartedActivity().getAction());
		assertTrue(promo.isFinishing());
	}

	@Test
	public void aboutScreenShowsTheAboutText() {
		Activity parent = start(AddActivity.class);
		// startIntent starts AboutActivity from the given activity.
		AboutActivity.startIntent(parent);
		Intent about = shadowOf(parent).getNextStartedActivity();
		assertEquals(AboutActivity.class, shadowOf(about).getIntentClass());
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The about text is the only child placed in the content frame.
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(screen.getString(R.string.about_text), text.getText().toString());
	}

	@Test
	public void utilButtonReportsPressAndClick() {
		final StringBuilder heard = new StringBuilder();
		Activity host = start(AddActivity.class);
		ShutterButton button = new ShutterButton(host, null);
		host.setContentView(button);
		button.setOnShutterButtonListener(new ShutterButton.OnShutterButtonListener() {
			public void onShutterButtonFocus(boolean pressed) {
				heard.append("focus " + pressed + ", ");
			}

			public void onShutterButtonClick() {
				heard.append("click");
			}
		});
		// Pressed-state changes are reported as focus callbacks. Idling runs anything the button
		// posted before the click is checked.
		button.setPressed(true);
		button.setPressed(false);
		shadowOf(Looper.getMainLooper()).idle();
		button.performClick();
		assertEquals("focus true, focus false, click", heard.toString());
	}
}
