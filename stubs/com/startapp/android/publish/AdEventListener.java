// Stand-in for the StartApp SDK's AdEventListener: told whether an ad load brought an ad. The
// stand-in ads always answer onFailedToReceiveAd.
package com.startapp.android.publish;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
