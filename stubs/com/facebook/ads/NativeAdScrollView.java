// Stand-in for Facebook Audience Network's NativeAdScrollView: a plain empty view. The stand-in
// NativeAdsManager never holds ads, so there is nothing to scroll through.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class NativeAdScrollView extends LinearLayout {

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
