// Stand-in for the StartApp SDK's BannerListener: told whether the banner got an ad. The stand-in
// Banner only ever answers onFailedToReceiveAd, once.
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {

    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
