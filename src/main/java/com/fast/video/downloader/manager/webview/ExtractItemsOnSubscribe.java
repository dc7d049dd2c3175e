/*
 * Wraps FVDMWebView.extractItems(url) as an Observable source. On subscribe it emits that single
 * list and completes, or passes any Exception it throws to onError.
 */
package com.fast.video.downloader.manager.webview;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

final class ExtractItemsOnSubscribe implements Observable.OnSubscribe<ArrayList<FVDMWebView.Item>> {
    final String url;

    ExtractItemsOnSubscribe(String url) {
        this.url = url;
    }

    @Override
    public final void call(Subscriber<? super ArrayList<FVDMWebView.Item>> subscriber) {
        try {
            subscriber.onNext(FVDMWebView.extractItems(url));
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
}
