package com.fast.video.downloader.manager;

import rx.functions.Action1;

class BrowserActivity$17 implements Action1 {
   final BrowserActivity activity;

   BrowserActivity$17(BrowserActivity activity) {
      this.activity = activity;
   }

   /**
    * This error handler only prints the trace and never touches the progress dialog.
    */
   public void call(Object o) {
      ((Throwable)o).printStackTrace();
   }
}
