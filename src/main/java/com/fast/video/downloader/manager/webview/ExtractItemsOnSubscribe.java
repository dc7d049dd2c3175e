package com.fast.video.downloader.manager.webview;

import rx.Observable;
import rx.Subscriber;

final class ExtractItemsOnSubscribe implements Observable.OnSubscribe {
    final String url;

    ExtractItemsOnSubscribe(String url) {
        this.url = url;
    }

    /**
     * Emits one list, then completes. Any exception from extraction goes to onError instead.
     */
    @Override
    public final void call(Object obj) {
        Subscriber subscriber = (Subscriber) obj;
        try {
            subscriber.onNext(FVDMWebView.extractItems(url));
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
}
