/*
 * Turns a WebView download request into a request to AddActivity. Of the values the WebView
 * supplies, onDownloadStart passes on only the URL. The text after the URL's last slash becomes
 * the suggested file name, and both values go to AddActivity as extras.
 */
package com.fast.video.downloader.manager.down;

import android.app.Activity;
import android.content.Intent;
import android.webkit.DownloadListener;

import com.fast.video.downloader.manager.AddActivity;
import com.fast.video.downloader.manager.helper.MyIntents;

import org.apache.commons.io.FilenameUtils;

public class BrowserDownloadListener implements DownloadListener {
    private final Activity activity;

    public BrowserDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimeType, long contentLength) {
        sendDownloadIntent(url);
    }
    private void sendDownloadIntent(String url){
        // For example, ".../files/clip.mp4" gives "clip.mp4". Any query string after the last
        // slash stays part of the name.
        String fileName = FilenameUtils.getName(url);
        Intent i = new Intent(activity, AddActivity.class);

        i.putExtra(MyIntents.url, url);
        i.putExtra(MyIntents.name, fileName);

        activity.startActivity(i);
    }
}
