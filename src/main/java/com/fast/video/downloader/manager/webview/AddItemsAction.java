/*
 * Handles a found-item list: calls App.removeWaiting, appends the items to FVDMWebView's shared
 * static list, then refreshes the view.
 */
package com.fast.video.downloader.manager.webview;

import com.fast.video.downloader.manager.App;

import java.util.ArrayList;

import rx.functions.Action1;

final class AddItemsAction implements Action1<ArrayList<FVDMWebView.Item>> {

    @Override
    public final void call(ArrayList<FVDMWebView.Item> found) {
        App.removeWaiting();
        FVDMWebView.items.addAll(found);
        FVDMWebView.updateView();
    }
}
