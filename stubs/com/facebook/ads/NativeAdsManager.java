// Stand-in for Facebook Audience Network's NativeAdsManager. No ad service stands behind it:
// loadAds() tells the listener "no ad" (onAdError with NO_FILL) once, posted to the main thread
// after the call returns, and the manager never becomes loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    /**
     * The context, the placement id and the number of ads are all ignored here, whereas Audience
     * Network's NativeAdsManager requests up to numAdsRequested ads for that placement.
     */
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag cacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }
}
