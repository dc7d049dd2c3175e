package com.fast.video.downloader.manager.webview;

import android.content.Context;

/**
 * The browser's tab: a web view that reports its page events to the BrowserActivity that holds it
 * and finds the videos and files that its pages offer.
 */
public class FVDMWebView extends ObservableWebView {

    // == finders (videos and files found on pages) ==

    // == end finders ==

    public FVDMWebView(Context context) {
        super(context);
    }
}
