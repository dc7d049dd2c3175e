package com.fast.video.downloader.manager;

import android.widget.Toast;

import com.fast.video.downloader.manager.webview.FVDMWebView;

import java.util.ArrayList;

import rx.functions.Action1;

class BrowserActivity$16 implements Action1 {
   final BrowserActivity activity;

   BrowserActivity$16(BrowserActivity activity) {
      this.activity = activity;
   }

   /**
    * On success the progress dialog is cancelled and cleared, so a later result finds nothing to
    * cancel.
    */
   public void call(Object o) {
      ArrayList list = (ArrayList)o;
      if(this.activity.progressDialog != null) {
         if(this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.cancel();
         }

         this.activity.progressDialog = null;
      }

      if(list != null) {
         if(list.size() > 0) {
            App.removeWaiting();
            // Appends to the shared list, so earlier entries stay. A null or empty result only
            // shows a toast.
            FVDMWebView.videoList.addAll(list);
            FVDMWebView.refreshVideoList();
            this.activity.showVideoList();
            return;
         }

         Toast.makeText(this.activity, R.string.no_vid_found, 0).show();
      } else {
         Toast.makeText(this.activity, R.string.no_vid_found, 0).show();
      }
   }
}
