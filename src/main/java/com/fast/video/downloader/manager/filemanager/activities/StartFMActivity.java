/*
 * Opens the file manager home screen inside BaseMenuActivity's drawer and hosts
 * StartFileManagerFragment. Its static onFileManagerItem also serves FMActivity and
 * FileTypeActivity, so all three screens answer the search and settings items of menu_main the
 * same way.
 */
package com.fast.video.downloader.manager.filemanager.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.fast.video.downloader.manager.BaseMenuActivity;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.fragments.StartFileManagerFragment;

/**
 * The file manager's home screen, opened from the drawer: counts, storage and recent files.
 */
public class StartFMActivity extends BaseMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_activity);
		initDrawer(this);
		setTitle(R.string.file_manager);
		// Adds the fragment only on a fresh start, since a restored activity already has it back.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fm_container, new StartFileManagerFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shared handler goes first. Items it returns false for go on to the superclass.
		return onFileManagerItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The file manager items of menu_main, on every file manager screen: search asks for a name
	 * and opens FileSearchActivity with it as the extra "search"; settings opens FMPrefsActivity.
	 */
	static boolean onFileManagerItem(final Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			final EditText input = new EditText(activity);
			input.setHint(R.string.fm_search_hint);
			new AlertDialog.Builder(activity).setTitle(R.string.fm_search).setView(input)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The text is read when OK is pressed, so it is whatever was typed by
							// then. An empty entry is still sent as "search".
							activity.startActivity(new Intent(activity, FileSearchActivity.class)
									.putExtra("search", input.getText().toString()));
						}
					})
					.setNegativeButton(R.string.cancel, null).show();
			return true;
		} else if (item.getItemId() == R.id.action_settings) {
			activity.startActivity(new Intent(activity, FMPrefsActivity.class));
			return true;
		}
		// False tells the caller to pass the item on to its own handling.
		return false;
	}
}
