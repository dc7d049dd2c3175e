package com.fast.video.downloader.manager;

import android.content.DialogInterface;
import android.widget.EditText;

class BrowserActivity$9 implements DialogInterface.OnClickListener {
   final BrowserActivity activity;
   final EditText editText;

   BrowserActivity$9(BrowserActivity activity, EditText editText) {
      this.activity = activity;
      this.editText = editText;
   }

   public void onClick(DialogInterface dialog, int which) {
      String text = this.editText.getText().toString();
      // Empty input is ignored. Text is passed untrimmed, so input that is only whitespace still
      // goes through.
      if(text.length() > 0) {
         BrowserActivity.findOnPage(this.activity, text);
      }

   }
}
