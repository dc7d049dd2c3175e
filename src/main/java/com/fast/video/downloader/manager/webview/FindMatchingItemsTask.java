/*
 * Background task that turns a URL into download items. doInBackground passes its arguments to
 * findMatchingItems, which reads only the first URL and checks it against each video extension
 * from Util. For each extension the URL contains, it appends an item with that URL, a base name
 * and a content length to FVDMWebView's shared static item list. Any exception is logged and
 * swallowed, and the task always returns null.
 */
package com.fast.video.downloader.manager.webview;

import android.os.AsyncTask;

import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.helper.util.Util;

import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

class FindMatchingItemsTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String[] urls) {
        return findMatchingItems(urls);
    }

    private static Void findMatchingItems(String[] urls) {

        if (urls[0] != null) {
            try {
                String source = urls[0];

                ArrayList<String> videoExtensions = Util.getVideoExtensions();

                String fileName = FilenameUtils.getName(source);
                AppConfig.log("URLUtil filename was " + FilenameUtils.getBaseName(Util.getFileBaseName(fileName)));

                ArrayList<String> video = new ArrayList<>();
                video.addAll(videoExtensions);
                for (final String extension : video) {
                    // This is a substring test over the whole URL, so a source containing two
                    // listed extensions gets two items with the same url.
                    if (source.contains(extension)) {
                        FVDMWebView.Item item = new FVDMWebView.Item();
                        item.title = "";
                        item.url = source;

                        item.name = FilenameUtils.getBaseName(Util.getFileBaseName(FilenameUtils.getBaseName(source)));
                        item.size = Util.getContentLength(new URL(item.url));

                        FVDMWebView.items.add(item);
                    }
                }

            } catch (Exception ex) {
                AppConfig.log("Exception ex " + ex);
            }
        }
        return null;
    }

    final FVDMWebView webView;

    FindMatchingItemsTask(FVDMWebView webView) {
        super();
        this.webView = webView;
    }
}
