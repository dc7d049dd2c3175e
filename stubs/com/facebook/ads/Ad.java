// Stand-in for Facebook Audience Network's Ad: what every ad (banner view, native ad) is. No ad
// service stands behind the stand-ins.
package com.facebook.ads;

public interface Ad {
}
