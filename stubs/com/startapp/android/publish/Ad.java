// Stand-in for the StartApp SDK's Ad: the base of the interstitial and native ads. No ad service
// stands behind it, so an ad is never ready.
package com.startapp.android.publish;

import android.content.Context;

public abstract class Ad {

    public Ad(Context context) {
    }

    /**
     * Never true: no ad is ever received.
     */
    public boolean isReady() {
        return false;
    }
}
