// Stand-in for the StartApp SDK's AdDisplayListener: told what became of a shown interstitial. The
// stand-in never shows one, so it is never called.
package com.startapp.android.publish;

public interface AdDisplayListener {

    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
