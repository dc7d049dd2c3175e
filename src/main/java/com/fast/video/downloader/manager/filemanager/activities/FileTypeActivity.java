/*
 * Shows one file category in a FileTypeFragment under the plain file manager layout. It takes the
 * category code from the intent and shares the search and settings menu handling of
 * StartFMActivity.
 */
package com.fast.video.downloader.manager.filemanager.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.fragments.FileTypeFragment;
import com.fast.video.downloader.manager.helper.MyIntents;

/**
 * One category of files, given as MyIntents.type (1001 to 1006, as StartFragmentAdapter sends
 * them), grouped by folder and day.
 */
public class FileTypeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_activity_plain);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		setTitle(R.string.file_manager);
		// Only on a fresh start: after a restore the fragment manager re-adds the fragment itself,
		// and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			// A missing extra falls back to 1001.
			getSupportFragmentManager().beginTransaction().replace(R.id.fm_container,
					FileTypeFragment.getInstance(getIntent().getIntExtra(MyIntents.type, 1001))).commit();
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
