/*
 * Settings screen built from the headers in R.xml.preference_headers; Header1 fills itself from
 * R.xml.preference_common.
 */
package com.fast.video.downloader.manager.filemanager.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.fast.video.downloader.manager.R;

import java.util.List;

public class FMPrefsActivity extends PreferenceActivity {
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		if (Header1.class.getName().equals(fragmentName)) {
			return true;
		}
		return false;
	}

	public static class Header1 extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preference_common);
		}
	}

}
