/*
 * Receives the display events of a StartApp interstitial shown by InterstitialLoadListener. Only
 * the hidden event changes state, clearing the activity's ad-showing flag. The displayed, clicked
 * and not-displayed events just log.
 */
package com.fast.video.downloader.manager;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;

class InterstitialDisplayListener implements AdDisplayListener {
   /**
    * Used only to reach the activity whose flag is cleared. A new instance is made for each showAd
    * call.
    */
   final InterstitialLoadListener loadListener;

   InterstitialDisplayListener(InterstitialLoadListener loadListener) {
      this.loadListener = loadListener;
   }

   public void adHidden(Ad ad) {
      // Undoes the setAdShowing(activity, true) call made just before showAd. No other callback
      // here resets it.
      BrowserActivity.setAdShowing(this.loadListener.activity, false);
      AppConfig.log("startapp interestial hidden");
   }

   public void adDisplayed(Ad ad) {
      AppConfig.log("startapp interestial displyed");
   }

   public void adClicked(Ad ad) {
      AppConfig.log("startapp interestial clicked");
   }

   public void adNotDisplayed(Ad ad) {
      AppConfig.log("startapp interestial not displayed");
   }
}
