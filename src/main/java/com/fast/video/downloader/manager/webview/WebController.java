/*
 * Declares the browser operations a controller supplies: loading and navigating URLs, reporting
 * page progress and loading state, and showing a download message.
 */
package com.fast.video.downloader.manager.webview;

import android.app.Activity;

public interface WebController {
    void loadUrl(String url);

    Activity getActivity();

    void setPageProgress(int progress);

    void setUrlLoading(String url, boolean inProgress);

    void showDownloadMessage(String itemName,String size);

    boolean canGoBack();

    void goBack();

    void goForward();

    void reload();

    void stopLoading();
}
