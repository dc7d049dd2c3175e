// Stand-in for the StartApp SDK's StartAppAd (interstitial). No ad service stands behind it: a load
// tells the listener "no ad" once, posted to the main thread after loadAd returns; showAd does
// nothing.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
        super(context);
    }

    public void loadAd(final AdEventListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public void showAd(AdDisplayListener listener) {
    }
}
