// Stand-in for the StartApp SDK's NativeAdDetails: the data of one native ad. The stand-in
// StartAppNativeAd never has any, so nothing implements it.
package com.startapp.android.publish.nativead;

import android.content.Context;

public interface NativeAdDetails {

    String getTitle();

    String getDescription();

    String getImageUrl();

    float getRating();

    void sendImpression(Context context);

    void sendClick(Context context);
}
