// Stand-in for Facebook Audience Network's AdSize: the size of a banner. The stand-in AdView shows
// no ad, so the size is never read.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize();

    private AdSize() {
    }
}
