package com.fast.video.downloader.manager;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

class BrowserActivity$6 implements AdEventListener {

    final BrowserActivity activity;

    BrowserActivity$6(BrowserActivity activity) {
        this.activity = activity;
    }

    public void onReceiveAd(Ad ad) {
        // Both conditions are always evaluated, because & does not short-circuit.
        if (!this.activity.adSuppressed & !this.activity.shouldHideAds()) {
            // Both flags are set before showAd. Only the hidden callback reverses the second one.
            BrowserActivity.access$6900(this.activity, true);
            BrowserActivity.access$7200(this.activity, true);
            this.activity.startAppAd.showAd(new BrowserActivity$6$1(this));
        }
    }

    /**
     * A failed load only logs, so neither flag is touched.
     */
    public void onFailedToReceiveAd(Ad ad) {
        AppConfig.log("startapp interestial failed to load");
    }
}
