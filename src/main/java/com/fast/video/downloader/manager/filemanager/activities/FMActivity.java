/*
 * Hosts one FileManagerFragment in the plain file manager layout and routes back presses to it, so
 * back walks up the folder stack before the screen closes. Menu items go to the handler shared
 * with StartFMActivity.
 */
package com.fast.video.downloader.manager.filemanager.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.fragments.FileManagerFragment;

/**
 * The folder browser, opened on the folder given as the String extra "path". Back goes up a
 * folder, and closes the screen at the top.
 */
public class FMActivity extends AppCompatActivity {

	private FileManagerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_activity_plain);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// On a fresh start the fragment is built from the intent. After a restore the fragment
		// manager has re-added it, so only the reference is looked up again.
		if (savedInstanceState == null) {
			fragment = FileManagerFragment.newInstance(getIntent().getStringExtra("path"));
			getSupportFragmentManager().beginTransaction().replace(R.id.fm_container, fragment).commit();
		} else {
			fragment = (FileManagerFragment) getSupportFragmentManager().findFragmentById(R.id.fm_container);
		}
	}

	@Override
	public void onBackPressed() {
		// goUp returns false once no parent can be shown, and only then does the default back
		// behaviour close the screen.
		if (!fragment.goUp()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return StartFMActivity.onFileManagerItem(this, item) || super.onOptionsItemSelected(item);
	}
}
