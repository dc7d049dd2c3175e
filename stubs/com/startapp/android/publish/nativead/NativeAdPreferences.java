// Stand-in for the StartApp SDK's NativeAdPreferences: what a native ad request asks for. No ad
// service reads it, so the setters keep nothing.
package com.startapp.android.publish.nativead;

public class NativeAdPreferences {

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
        return this;
    }
}
