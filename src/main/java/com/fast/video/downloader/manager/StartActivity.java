/*
 * The main browser screen, built on BrowserActivity. On creation it asks for storage write
 * permission and handles the launch intent. It also broadcasts a home-screen shortcut once, shows
 * a rating dialog when the rating timer allows, and sets up ads. An AdView is loaded into a
 * container; if it errors, a hidden Banner is shown, and if that Banner then fails, a fresh AdView
 * replaces the old one and the Banner is hidden again. On pause it saves the open tab URLs to
 * preferences, and each history update is also inserted into HistoryProvider.
 */
package com.fast.video.downloader.manager;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidsx.rateme.RateMeDialog;
import com.androidsx.rateme.RateMeDialogTimer;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fast.video.downloader.manager.helper.HistoryProvider;
import com.fast.video.downloader.manager.helper.PreferenceManager;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

public class StartActivity extends BrowserActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Tag for the log lines written by the permission flow.
     */
    private String logTag = "DownloadDialog";
    /**
     * The AdView currently in the container; the Banner's failure handler replaces it, and
     * onDestroy destroys it.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkStoragePermission();

        // The launch intent goes through the same path as later intents, so a URL that starts the
        // activity is handled like one that arrives afterwards.
        onNewIntent(getIntent());

        // The flag is stored before the broadcast, so the shortcut is requested only once while
        // the preference data exists.
        if (!PrefsHelper.getInstance().getBoolean("short_cut_installed", false)) {
            PrefsHelper.getInstance().putBoolean("short_cut_installed", true);
            // Create short cut
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // A false "duplicate" extra asks the launcher not to add a second copy of the
            // shortcut.
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.string_app_name));
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
                    getApplicationContext(),
                    R.drawable.ic_launcher
            );
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

            // Tapping the shortcut opens this activity.
            Intent action = new Intent(getApplicationContext(), StartActivity.class);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, action);
            sendBroadcast(shortcutIntent);
        }

        // The library timer decides whether to show the dialog, using state that
        // RateMeDialogTimer.onStart records in onStart.
        if (RateMeDialogTimer.shouldShowRateDialog(this, 7, 12)) {
            RateMeDialog.Builder builder = new RateMeDialog.Builder(getPackageName(),
                    getString(R.string.string_app_name));
            builder.headerBackgroundColor = getResources().getColor(R.color.dialog_primary);
            builder.bodyBackgroundColor = getResources().getColor(R.color.dialog_primary_light);
            builder.bodyTextColor = getResources().getColor(R.color.dialog_text_foreground);
            builder.feedbackByEmailEnabled = true;
            builder.feedbackEmail = "feedback@mail.example";
            builder.appIconResId = R.drawable.ic_launcher;
            builder.showShareButton = true;
            builder.rateButtonBackgroundColor = getResources().getColor(R.color.dialog_primary);
            builder.rateButtonPressedBackgroundColor = getResources().getColor(R.color.dialog_primary_dark);

            // Receives the rating the user gives in the dialog.
            builder.onRatingListener = new MarkRatedListener(this);

            // When lineDividerColor is left at -1 it takes headerBackgroundColor's value. The
            // constructor takes the builder fields strictly in this order.
            if (builder.lineDividerColor == -1) {
                builder.lineDividerColor = builder.headerBackgroundColor;
            }
            RateMeDialog dialog = new RateMeDialog(builder.appPackageName, builder.appName,
                    builder.headerBackgroundColor, builder.headerTextColor, builder.bodyBackgroundColor,
                    builder.bodyTextColor, builder.feedbackByEmailEnabled, builder.feedbackEmail,
                    builder.showShareButton, builder.appIconResId, builder.lineDividerColor,
                    builder.rateButtonBackgroundColor, builder.rateButtonTextColor,
                    builder.rateButtonPressedBackgroundColor, builder.defaultStarsSelected,
                    builder.iconCloseColor, builder.iconShareColor, builder.showOKButtonByDefault,
                    builder.onRatingListener);
            // Shown through the platform fragment manager under the tag "custom-dialog".
            dialog.show(getFragmentManager(), "custom-dialog");
        }

        final Banner banner = (Banner) findViewById(R.id.startAppBanner);
        // The Banner starts hidden and is shown only when the AdView reports an error.
        banner.hideBanner();
        RelativeLayout container = (RelativeLayout) findViewById(R.id.adViewContainer);
        String ppid = "YOUR_FACEBOOK_PLACEMENT_ID";
        adView = new AdView(this, ppid, AdSize.BANNER_320_50);
        container.addView(adView);
        adView.loadAd();

        // A single listener is shared by the first AdView and every replacement; only onError
        // acts, by revealing the Banner.
        final AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                banner.showBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        };
        adView.setAdListener(listener);

        // When the banner fails on SDK above 14, the AdView is removed and destroyed, a fresh one is
        // added to the container, loaded, and the banner is hidden again.
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {

            }

            @Override
            public void onFailedToReceiveAd(View view) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    RelativeLayout container = (RelativeLayout) findViewById(R.id.adViewContainer);
                    String ppid = "YOUR_FACEBOOK_PLACEMENT_ID";
                    container.removeView(adView);
                    adView.destroy();
                    adView = new AdView(StartActivity.this, ppid, AdSize.BANNER_320_50);
                    container.addView(adView);
                    adView.loadAd();
                    // Reattaching the shared listener means an error on the new AdView shows the
                    // Banner again, so the two keep taking turns.
                    adView.setAdListener(listener);
                    banner.hideBanner();
                }
            }

            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        RateMeDialogTimer.onStart(this);
    }

    @Override
    protected void onDestroy() {
        // Destroying the AdView here releases it together with the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final synchronized void initializeTabs() {
        restoreTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each incoming intent plays a slide-in animation before it is handled.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        if (intent.hasExtra("FROM_MAIN")) {
            AppConfig.log("FROM_MAIN ");
        }
        handleNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each tab with a non-null URL is appended, followed by the separator "|$|SEPARATOR|$|".
        // Tabs a and b give "a|$|SEPARATOR|$|b|$|SEPARATOR|$|", which is saved under
        // "fadm_memory".
        if (PreferenceManager.isRestoreClosed()) {
            String storedTabs = "";
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getUrl() != null) {
                    storedTabs += (tabs.get(i).getUrl() + "|$|SEPARATOR|$|");
                }
            }
            preferences.setString("fadm_memory", storedTabs);
        }
    }

    @Override
    public final void updateHistory(String title, String url) {
        super.updateHistory(title, url);

        ContentValues contentValues = new ContentValues();
        contentValues.put("url", url);
        contentValues.put("title", title);

        getContentResolver().insert(HistoryProvider.historyUri, contentValues);
    }

    @Override
    public final boolean isIncognito() {
        // This screen always reports itself as not incognito.
        return false;
    }

    @Override
    public final void closeActivity() {
        // The task is moved to the back instead of finishing, so the activity and its tabs stay
        // alive.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public final void checkStoragePermission() {
        // Check if the storage write permission has been granted
        Log.i(logTag, "Show storage button pressed. Checking permission.");
        // A request made here uses code 1, which onRequestPermissionsResult matches.
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.i(logTag, "CAMERA permission has NOT been granted. Requesting permission.");

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user if the permission was not
                // granted
                // and the user would benefit from additional context for the use of
                // the permission.
                // For example, if the request has been denied previously.
                Snackbar.make(lowerControlBar,
                        R.string.string_permission_storage_rationale,
                        Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Request the permission again.
                                ActivityCompat.requestPermissions(StartActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);
                            }
                        }).show();
            } else {
                // Storage permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            // Storage permission is already available.
            Log.i(logTag,
                    "storage permission has already been granted. Displaying camera preview.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 1 is handled; any other code is ignored.
        if (requestCode == 1) {

            // A single grant result equal to PERMISSION_GRANTED counts as success; an empty result
            // from a cancelled request falls into the denied branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // We have requested a single permission, and it has been granted.
                Snackbar.make(lowerControlBar, R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT).show();
            } else {
                // Permission request was denied or request was cancelled
                Log.i(logTag, "STORAGE permission was NOT granted.");
                Snackbar.make(lowerControlBar, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
                // Only the denied path also passes the result to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
