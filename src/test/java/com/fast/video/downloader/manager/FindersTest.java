/*
 * Starts a loopback HTTP server before each test and drives the browser against it to check how
 * videos are found on pages and how downloadable links reach AddActivity. serve() binds a free
 * port and records its origin in base, and the served pages embed that origin, so expected URLs
 * are built from the same string. Tests that need the browser call open() first.
 * FVDMWebView.videoList and FVDMWebView.items are static, so each test clears them before use.
 * idleUntil waits for UI results that arrive asynchronously: the progress dialog closing, the row
 * count, or a toast.
 */
package com.fast.video.downloader.manager;

import static com.fast.video.downloader.manager.BrowserActivityTest.idleUntil;
import static com.fast.video.downloader.manager.BrowserActivityTest.shown;
import static com.fast.video.downloader.manager.BrowserActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebViewClient;

import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.webview.FVDMWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The finders: videos found on pages become waiting downloads; links reach AddActivity. */
@RunWith(RobolectricTestRunner.class)
public class FindersTest {

    /**
     * Created fresh in serve() for every test and stopped in stop(), so no handler outlives its
     * test.
     */
    private HttpServer server;
    private String base;
    /**
     * Stays null until open() runs, so only tests that call open() may touch it.
     */
    private StartActivity browser;

    /** Serves /videos.html (absolute URLs), /dir/page.html (relative ones), other pages empty. */
    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The single context at "/" catches every path; any page not matched below gets one
        // relative link and no video, which is what /empty.html receives.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String page = "<html><body><a href='other.html'>other</a></body></html>";
            // One video source and one .avi link, both absolute, plus a link to an HTML page that
            // must not be counted; the test expects exactly two entries.
            if (path.equals("/videos.html")) {
                page = "<html><body><video src='" + base + "/v/one.mp4'></video><a href='" + base
                        + "/v/two.avi'>two</a><a href='" + base + "/other.html'>other</a></body></html>";
            } else if (path.equals("/dir/page.html")) {
                // Only relative URLs: "one.mp4" resolves against /dir/ to /dir/one.mp4, and
                // "/v/two.avi" resolves against the origin to /v/two.avi.
                page = "<html><body><video><source src='one.mp4'></video><a href='/v/two.avi'>two</a>"
                        + "<a href='other.html'>other</a></body></html>";
            }
            // The length is taken from the encoded bytes rather than the string, so the declared
            // Content-Length matches what is written.
            byte[] body = page.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // Headers must go out before the body; a positive length makes the exchange send
            // exactly that many bytes.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response stream ends the exchange; without it the client would keep
            // waiting for the body.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private void open() {
        browser = BrowserActivityTest.start(StartActivity.class);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Item count of the activity's recycler list; the tests use it as their completion condition.
     */
    private int rows() {
        RecyclerView list = (RecyclerView) browser.findViewById(R.id.recycler);
        return list.getAdapter().getItemCount();
    }

    /**
     * Keeps list order, so assertEquals on the result also checks the order in which videos were
     * found.
     */
    private static List<String> urls(List<FVDMWebView.Item> items) {
        List<String> urls = new ArrayList<>();
        for (FVDMWebView.Item item : items) {
            urls.add(item.url);
        }
        return urls;
    }

    @Test
    public void findVideosButtonListsThePageVideosOrSaysNoneFound() throws Exception {
        open();
        // The list is static and may still hold entries from an earlier test.
        FVDMWebView.videoList.clear();
        browser.loadUrl(base + "/videos.html");
        // The click starts the page scan; the result is ready once the progress dialog is gone and
        // the list shows two rows.
        browser.download_button.performClick();
        idleUntil(() -> browser.progressDialog == null && rows() == 2);

        // Entries follow document order, the video before the link, and other.html is left out.
        assertEquals(List.of(base + "/v/one.mp4", base + "/v/two.avi"), urls(FVDMWebView.videoList));
        assertTrue(shown(browser.download_relative));
        // The floating button's label shows the number of videos found.
        assertEquals("2", browser.fab.getText().toString());

        // relative links resolve against the page that the button fetched
        FVDMWebView.videoList.clear();
        browser.loadUrl(base + "/dir/page.html");
        browser.download_button.performClick();
        // Only the dialog is awaited here, since the earlier rows remain shown and a row count
        // would not tell when this scan is done.
        idleUntil(() -> browser.progressDialog == null);
        assertEquals(List.of(base + "/dir/one.mp4", base + "/v/two.avi"), urls(FVDMWebView.videoList));

        browser.loadUrl(base + "/empty.html");
        browser.download_button.performClick();
        // A page with no video raises the no_vid_found toast, so waiting on that toast marks the
        // end of the scan.
        idleUntil(() -> browser.getString(R.string.no_vid_found).equals(ShadowToast.getTextOfLatestToast()));
        // The two entries from the previous page remain, so a scan that finds nothing leaves the
        // list unchanged.
        assertEquals(2, FVDMWebView.videoList.size());
    }

    @Test
    public void videosAPageLoadsOrHoldsAreListedWhenItFinishes() throws Exception {
        open();
        FVDMWebView.items.clear();
        browser.loadUrl(base + "/dir/page.html");
        WebViewClient client = tab(browser).getWebViewClient();
        // Resources are fed to the client directly: the .mp4 URL with a query string is kept and
        // the .css is ignored, which is why the count settles at 1.
        client.onLoadResource(browser.currentView, base + "/media/three.mp4?k=1");
        client.onLoadResource(browser.currentView, base + "/style.css");
        idleUntil(() -> FVDMWebView.items.size() == 1);
        // Finishing the page adds its own two videos after the one held during loading, giving 3
        // rows in that order.
        client.onPageFinished(browser.currentView, base + "/dir/page.html");
        idleUntil(() -> rows() == 3);

        assertEquals(List.of(base + "/media/three.mp4?k=1", base + "/dir/one.mp4", base + "/v/two.avi"),
                urls(FVDMWebView.items));
        // The name comes from the last path segment with the extension and query removed:
        // ".../three.mp4?k=1" gives "three".
        assertEquals("three", FVDMWebView.items.get(0).name);
        assertEquals("3", browser.fab.getText().toString());
    }

    @Test
    public void aDownloadInTheWebViewOpensAddActivity() {
        open();
        // The arguments are the URL, user agent, an empty content disposition, the MIME type and a
        // length of 10; the name is taken from the URL's last segment.
        tab(browser).getDownloadListener().onDownloadStart(base + "/files/report.pdf", "agent", "", "application/pdf", 10);
        Intent add = shadowOf(browser).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(base + "/files/report.pdf", add.getStringExtra(MyIntents.url));
        assertEquals("report.pdf", add.getStringExtra(MyIntents.name));
    }

    @Test
    public void copiedLinkOfASupportedSiteOpensAddActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // the clipboard setting is on by default, so App started the watcher
        boolean watching = false;
        // Any one started service that matches is enough; |= keeps the flag true across the rest
        // of the loop.
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            watching |= service.getComponent().getClassName().equals(ClipboardService.class.getName());
        }
        assertTrue(watching);
        // Robolectric only records startService, so the service is created and started here to
        // register its clipboard listener.
        Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        // Setting the clip calls the listener before returning, so the started intent can be read
        // at once.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://vimeo.com/v/clip.mp4"));
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("https://vimeo.com/v/clip.mp4", add.getStringExtra(MyIntents.url));
        assertEquals("clip.mp4", add.getStringExtra(MyIntents.name));

        // Neither clip starts anything: the first URL is on a host the watcher does not accept,
        // and the second text names the site but is not a URL.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.example.org/clip.mp4"));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "watch it on vimeo.com"));
        // An empty queue of started activities shows that neither clip opened AddActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
