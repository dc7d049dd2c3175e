// Stand-in for Facebook Audience Network's NativeAdView: only its Type (the height of a rendered
// native ad) is used, by NativeAdScrollView.
package com.facebook.ads;

public class NativeAdView {

    public enum Type {
        HEIGHT_100,
        HEIGHT_300
    }

    private NativeAdView() {
    }
}
