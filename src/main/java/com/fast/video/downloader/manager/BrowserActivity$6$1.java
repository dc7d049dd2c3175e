package com.fast.video.downloader.manager;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;

class BrowserActivity$6$1 implements AdDisplayListener {
      final BrowserActivity$6 outer;

      BrowserActivity$6$1(BrowserActivity$6 outer) {
         this.outer = outer;
      }

      public void adHidden(Ad ad) {
         // Undoes the access$7200(activity, true) call made just before showAd. No other callback
         // here resets it.
         BrowserActivity.access$7200(this.outer.activity, false);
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
