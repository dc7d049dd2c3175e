/*
 * Runs the browser as an incognito-only variant: isIncognito always reports true, and closing only
 * closes the drawers and finishes this activity. The other overrides pass straight through to
 * BrowserActivity.
 */
package com.fast.video.downloader.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

public class IncogActivity extends BrowserActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public synchronized final void openNewIncognitoTab() {
        super.openNewIncognitoTab();
        // One more tab is added after the parent's incognito handling.
        addTab(null, true);
    }

    @Override
    public final void closeBrowser() {
        // drawer is filled by the view binder, so this relies on the layout having been bound.
        drawer.closeDrawers();
        finish();
    }

    @Override
    public final void updatePage(String title, String url) {
        super.updatePage(title, url);
    }

    @Override
    public final boolean isIncognito() {
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before the parent call, so the parent already sees these items.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
