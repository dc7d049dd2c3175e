package com.fast.video.downloader.manager;

import android.content.DialogInterface;

class BrowserActivity$7 implements DialogInterface.OnClickListener {
   /**
    * This button only cancels the dialog and takes no further action.
    */
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
