package com.fast.video.downloader.manager;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

class BrowserActivity$15 implements AdapterView.OnItemClickListener {
   final BrowserActivity activity;
   final AutoCompleteTextView autoCompleteTextView;

   BrowserActivity$15(BrowserActivity activity, AutoCompleteTextView autoCompleteTextView) {
      this.activity = activity;
      this.autoCompleteTextView = autoCompleteTextView;
   }

   /**
    * A row whose URL text starts with the suggestion string is a search suggestion. For those rows
    * the title is navigated to, and the address field is left as typed.
    */
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      try {
         String text = ((TextView)view.findViewById(R.id.text_url)).getText().toString();
         if(text.startsWith(this.activity.getString(R.string.string_suggestion))) {
            text = ((TextView)view.findViewById(R.id.text_title)).getText().toString();
         } else {
            this.autoCompleteTextView.setText(text);
         }

         this.activity.navigateTo(text);
         ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.autoCompleteTextView.getWindowToken(), 0);
         if(this.activity.currentView != null) {
            this.activity.currentView.requestFocus();
         }
      } catch (NullPointerException e) {
         ;
      }

   }
}
