package com.fast.video.downloader.manager;

import com.fast.video.downloader.manager.webview.FVDMWebView;

import org.jsoup.Jsoup;

import rx.Observable;
import rx.Subscriber;

class BrowserActivity$18 implements Observable.OnSubscribe {
   final BrowserActivity activity;
   final String url;

   BrowserActivity$18(BrowserActivity activity, String url) {
      this.activity = activity;
      this.url = url;
   }

   public void call(Object o) {
      Subscriber subscriber = (Subscriber)o;

      try {
         // ignoreContentType keeps Jsoup from rejecting non-HTML responses.
         subscriber.onNext(FVDMWebView.parseVideos(Jsoup.connect(this.url).ignoreContentType(true).execute().body()));
         subscriber.onCompleted();
      } catch (Exception e) {
         subscriber.onError(e);
      }

   }
}
