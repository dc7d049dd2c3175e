package com.fast.video.downloader.manager.webview;

import android.content.Context;

/**
 * The browser's tab: a web view that reports its page events to the BrowserActivity that holds it
 * and finds the videos and files that its pages offer.
 */
public class FVDMWebView extends ObservableWebView {

    // == finders (videos and files found on pages) ==

    /** A video or file found on a page: its absolute URL, its file name without extension and
     * its size in bytes (0 when unknown, -1 when the size request failed). */
    public static class Item {
        public String title;
        public String url;
        public String name;
        public long size;
    }

    /** Found by the find-videos button (BrowserActivity$16). */
    public static java.util.ArrayList<Item> videoList = new java.util.ArrayList<>();
    /** Found while browsing: the resources pages load and the videos their pages hold. */
    public static java.util.ArrayList<Item> items = new java.util.ArrayList<>();
    /** The last page a web view finished; parseVideos resolves relative URLs against it. */
    static String pageUrl = "";

    /** The videos of a page's HTML: video and source tags, and links to a video file. */
    public static java.util.ArrayList<Item> parseVideos(String html) {
        return findVideos(org.jsoup.Jsoup.parse(html, pageUrl));
    }

    static java.util.ArrayList<Item> extractItems(String url) throws java.io.IOException {
        return findVideos(org.jsoup.Jsoup.connect(url).get());
    }

    private static java.util.ArrayList<Item> findVideos(org.jsoup.nodes.Document document) {
        java.util.ArrayList<Item> found = new java.util.ArrayList<>();
        java.util.HashSet<String> urls = new java.util.HashSet<>();
        for (org.jsoup.nodes.Element element : document.select("video[src], source[src], a[href]")) {
            boolean link = element.tagName().equals("a");
            String url = element.absUrl(link ? "href" : "src");
            boolean video = !link;
            for (String extension : com.fast.video.downloader.manager.helper.util.Util.getVideoExtensions()) {
                video = video || url.contains(extension);
            }
            // absUrl is empty for a relative URL that no base resolves
            if (video && !url.isEmpty() && urls.add(url)) {
                Item item = new Item();
                item.title = document.title();
                item.url = url;
                item.name = org.apache.commons.io.FilenameUtils.getBaseName(url);
                found.add(item);
            }
        }
        return found;
    }

    /** Hands each video of videoList on to the downloads list as a waiting row. */
    public static void refreshVideoList() {
        sendWaiting(videoList);
    }

    /** Hands each item found while browsing on to the downloads list as a waiting row. */
    public static void updateView() {
        sendWaiting(items);
    }

    private static void sendWaiting(java.util.ArrayList<Item> list) {
        // a copy, as the finders' threads may add to the list meanwhile
        for (Item item : new java.util.ArrayList<>(list)) {
            com.fast.video.downloader.manager.App.sendWaitingIntent(item.url, item.name, item.size);
        }
    }

    /** Called for each resource URL the page loads. */
    public void onResourceFound(String url) {
        new FindMatchingItemsTask(this).execute(url);
    }

    /** Called when a page has finished loading: its videos are extracted off the main thread. */
    public void onPageLoaded(String url) {
        pageUrl = url;
        rx.Observable.create(new ExtractItemsOnSubscribe(url)).subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new AddItemsAction(), new PrintErrorAction());
    }

    // == end finders ==

    public FVDMWebView(Context context) {
        super(context);
    }
}
