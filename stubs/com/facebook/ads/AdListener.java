// Stand-in for Facebook Audience Network's AdListener: told what became of a banner load. The
// stand-in AdView only ever calls onError.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
