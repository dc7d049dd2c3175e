// Stand-in for the StartApp SDK's Banner: a plain empty view that a layout can hold. No ad service
// stands behind it: the first showBanner() makes it visible and tells the listener "no ad" once,
// posted to the main thread after the call returns; hideBanner() hides it.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    private BannerListener listener;
    private boolean loaded;

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void showBanner() {
        setVisibility(View.VISIBLE);
        if (loaded) {
            return;
        }
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }

    public void hideBanner() {
        setVisibility(View.GONE);
    }
}
