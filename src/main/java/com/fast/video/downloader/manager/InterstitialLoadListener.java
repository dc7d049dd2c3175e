/*
 * Shows a StartApp interstitial as soon as one loads. It does so only while the activity's
 * adSuppressed flag is clear and the activity doesn't ask for ads to be hidden. Display events
 * then go to an InterstitialDisplayListener that wraps this listener.
 */
package com.fast.video.downloader.manager;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

class InterstitialLoadListener implements AdEventListener {

    /**
     * The activity whose flags and startAppAd this listener uses.
     */
    final BrowserActivity activity;

    InterstitialLoadListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public void onReceiveAd(Ad ad) {
        if (!this.activity.adSuppressed && !this.activity.shouldHideAds()) {
            // Both flags are set before showAd. Only the hidden callback reverses the second one.
            BrowserActivity.setAdSuppressed(this.activity, true);
            BrowserActivity.setAdShowing(this.activity, true);
            this.activity.startAppAd.showAd(new InterstitialDisplayListener(this));
        }
    }

    /**
     * A failed load only logs, so neither flag is touched.
     */
    public void onFailedToReceiveAd(Ad ad) {
        AppConfig.log("startapp interestial failed to load");
    }
}
