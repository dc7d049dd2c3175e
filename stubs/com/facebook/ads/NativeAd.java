// Stand-in for Facebook Audience Network's NativeAd. No ad service stands behind the stand-ins, so
// no native ad is ever made; only its MediaCacheFlag is used, by NativeAdsManager.loadAds.
package com.facebook.ads;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    private NativeAd() {
    }
}
