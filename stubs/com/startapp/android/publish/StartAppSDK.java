// Stand-in for the StartApp SDK's entry point. There is no ad service to register with, so both
// calls do nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }

    public static void enableReturnAds(boolean enable) {
    }
}
