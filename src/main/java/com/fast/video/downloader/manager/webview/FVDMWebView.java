/*
 * Runs one browser tab as a web view whose page events go to the BrowserActivity it was created
 * with. The address bar and progress bar hear only of the current tab, while every tab feeds the
 * finders. The finder lists are static and shared by all tabs and activities. Each loaded resource
 * goes to a FindMatchingItemsTask, and each finished page's URL goes to an Observable run on the
 * io scheduler. findVideos turns a parsed document into Items, and refreshVideoList and updateView
 * later hand those lists to App as waiting download rows.
 */
package com.fast.video.downloader.manager.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.BrowserActivity;
import com.fast.video.downloader.manager.down.BrowserDownloadListener;
import com.fast.video.downloader.manager.helper.PreferenceManager;
import com.fast.video.downloader.manager.helper.util.IntentUtils;
import com.fast.video.downloader.manager.helper.util.Util;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The browser's tab: a web view that reports its page events to the BrowserActivity that holds it
 * and finds the videos and files that its pages offer.
 */
public class FVDMWebView extends ObservableWebView {

    // == finders (videos and files found on pages) ==

    /** A video or file found on a page: its absolute URL, its file name without extension and
     * its size in bytes (0 when unknown, -1 when the size request failed). */
    public static class Item {
        /**
         * Set to the title of the document the item was found in.
         */
        public String title;
        public String url;
        public String name;
        /**
         * findVideos leaves this at 0.
         */
        public long size;
    }

    /** Found by the find-videos button (BrowserActivity.VideosFoundAction). */
    public static ArrayList<Item> videoList = new ArrayList<>();
    /** Found while browsing: the resources pages load and the videos their pages hold. */
    public static ArrayList<Item> items = new ArrayList<>();
    /** The page that the find-videos button fetches; parseVideos resolves relative URLs against it. */
    public static String pageUrl = "";

    /** The videos of a page's HTML: video and source tags, and links to a video file. */
    public static ArrayList<Item> parseVideos(String html) {
        // pageUrl is the base URI, so relative src and href values resolve against the page last
        // stored there.
        return findVideos(Jsoup.parse(html, pageUrl));
    }

    static ArrayList<Item> extractItems(String url) throws IOException {
        // Fetches the page over the network on the calling thread, so it must not run on the main
        // thread; connection failures and HTTP error statuses throw IOException.
        return findVideos(Jsoup.connect(url).get());
    }

    private static ArrayList<Item> findVideos(Document document) {
        ArrayList<Item> found = new ArrayList<>();
        HashSet<String> urls = new HashSet<>();
        // Video and source elements count whatever their URL; a link counts only when its absolute
        // URL contains one of Util's video extensions anywhere in it.
        for (Element element : document.select("video[src], source[src], a[href]")) {
            boolean link = element.tagName().equals("a");
            String url = element.absUrl(link ? "href" : "src");
            boolean video = !link;
            // Once video is true it stays true, so one matching extension is enough; the loop
            // still runs through the whole list.
            for (String extension : Util.getVideoExtensions()) {
                video = video || url.contains(extension);
            }
            // absUrl is empty for a relative URL that no base resolves
            if (video && !url.isEmpty() && urls.add(url)) {
                Item item = new Item();
                item.title = document.title();
                item.url = url;
                item.name = FilenameUtils.getBaseName(url);
                found.add(item);
            }
        }
        return found;
    }

    /** Hands each video of videoList on to the downloads list as a waiting row. */
    public static void refreshVideoList() {
        // Items go out in list order, and the list is not cleared, so a second call sends the same
        // rows again.
        sendWaiting(videoList);
    }

    /** Hands each item found while browsing on to the downloads list as a waiting row. */
    public static void updateView() {
        sendWaiting(items);
    }

    private static void sendWaiting(ArrayList<Item> list) {
        // a copy, as the finders' threads may add to the list meanwhile
        for (Item item : new ArrayList<>(list)) {
            App.sendWaitingIntent(item.url, item.name, item.size);
        }
    }

    /** Called for each resource URL the page loads. */
    public void onResourceFound(String url) {
        // Runs once per resource request, so one page can start many tasks, each given this tab.
        new FindMatchingItemsTask(this).execute(url);
    }

    /** Called when a page has finished loading: its videos are extracted off the main thread. */
    public void onPageLoaded(String url) {
        // subscribeOn moves the work onto RxJava's io threads; results go to AddItemsAction and
        // errors to PrintErrorAction, and having an error action keeps RxJava from rethrowing the
        // failure.
        Observable.create(new ExtractItemsOnSubscribe(url)).subscribeOn(Schedulers.io())
                .subscribe(new AddItemsAction(), new PrintErrorAction());
    }

    // == end finders ==

    private final BrowserActivity browser;
    private final IntentUtils intentUtils;

    /**
     * The context is the BrowserActivity that shows the tab: it hears the tab's page events.
     */
    public FVDMWebView(Context context) {
        super(context);
        // The cast throws ClassCastException for any other context. intentUtils must exist before
        // PageClient can use it, and the settings are applied last.
        browser = (BrowserActivity) context;
        intentUtils = new IntentUtils(browser);
        setWebViewClient(new PageClient());
        setWebChromeClient(new ChromeClient());
        setDownloadListener(new BrowserDownloadListener(browser));
        initializeSettings();
    }

    /**
     * Applies the PreferenceManager settings that concern a web view. The settings drawer calls it
     * again on every tab after a change.
     */
    public final void initializeSettings() {
        // Being final, this call from the constructor can never reach a subclass override that
        // runs on a half-built object.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Every call reads the preferences afresh, so calling it again after a change updates the
        // tab in place.
        settings.setBlockNetworkImage(PreferenceManager.isBlockImages());
        settings.setCacheMode(PreferenceManager.isCacheEnabled() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(PreferenceManager.isLocation());
        settings.setSavePassword(PreferenceManager.isPasswords());
        settings.setUseWideViewPort(PreferenceManager.isWideViewport());
        settings.setLoadWithOverviewMode(PreferenceManager.isOverviewMode());
        settings.setSupportMultipleWindows(PreferenceManager.isNewWindows());
        settings.setLayoutAlgorithm(PreferenceManager.isTextReflow() ? WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING : WebSettings.LayoutAlgorithm.NORMAL);
        // text sizes 1 to 5 are 50% to 150%; the default 3 is 100%
        settings.setTextZoom(25 * (PreferenceManager.getTextSize() + 1));
        // The view's current user agent is passed in, and whatever string PreferenceManager
        // returns replaces it.
        settings.setUserAgentString(PreferenceManager.getUserAgentString(settings.getUserAgentString()));
        // setAcceptThirdPartyCookies exists only from Lollipop, so older systems skip this
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, PreferenceManager.isThirdParty());
        }
    }

    private boolean isCurrentTab() {
        // A reference comparison, so background tabs send no address-bar or progress updates.
        return browser.currentView == this;
    }

    /**
     * Page events: the address bar and history follow the pages, links that an app handles open
     * in it, and the finders look at each resource and each finished page.
     */
    class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from loading the URL. Per the tests, plain http
            // gives false, and an intent: URL gives true when some activity can take it and false
            // when none can.
            return intentUtils.startIntentForUrl(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isCurrentTab()) {
                browser.setUrlLoading(url, true);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Fires for every request a page makes, in every tab, current or not.
            onResourceFound(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The title and URL reach the bars only for the current tab, but history is written
            // for every tab unless the activity is incognito.
            if (isCurrentTab()) {
                browser.updatePage(view.getTitle(), url);
            }
            if (!browser.isIncognito()) {
                browser.updateHistory(view.getTitle(), url);
            }
            // Runs last, whether or not this tab is current.
            onPageLoaded(url);
        }
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (isCurrentTab()) {
                browser.setPageProgress(newProgress);
            }
        }

        /**
         * A page that opens a window (new windows setting on) gets a new tab for it.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(browser.createTab(true));
            // The new tab goes into the message's transport, and sending the message hands it to
            // the opening page; returning true says a window was made. The web view only asks
            // while multiple windows are supported.
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants or denies from the location setting on each prompt; the final false keeps the
            // answer from being remembered, so a later change of the setting applies to the next
            // prompt.
            callback.invoke(origin, PreferenceManager.isLocation(), false);
        }
    }
}
