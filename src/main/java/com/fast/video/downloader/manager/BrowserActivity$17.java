package com.fast.video.downloader.manager;

import android.widget.Toast;

import rx.functions.Action1;

class BrowserActivity$17 implements Action1 {
   final BrowserActivity activity;

   BrowserActivity$17(BrowserActivity activity) {
      this.activity = activity;
   }

   /**
    * On failure, e.g. a network error, the trace is printed, the progress dialog is cancelled and
    * cleared as on success, and a toast tells the user.
    */
   public void call(Object o) {
      ((Throwable)o).printStackTrace();
      if(this.activity.progressDialog != null) {
         if(this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.cancel();
         }

         this.activity.progressDialog = null;
      }

      Toast.makeText(this.activity, R.string.browser_find_failed, 0).show();
   }
}
