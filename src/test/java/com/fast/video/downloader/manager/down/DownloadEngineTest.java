/*
 * Tests the download engine through AppService together with the JsonHelper records, using a
 * loopback HTTP server. startDownload() builds the service with a download intent and runs
 * startCommand. waitFor() then polls the stored records while idling the main looper, so callbacks
 * posted to it run while the download threads work. Records live as JSON in App.dataFile; the
 * tests read them through JsonHelper and read the service's notification under id 1.
 */
package com.fast.video.downloader.manager.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.AppService;
import com.fast.video.downloader.manager.StartActivity;

import com.fast.video.downloader.manager.helper.MyIntents;
import com.matsuhiro.android.download.DownloadTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download engine as AppService drives it, and JsonHelper's records, against a localhost server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    /**
     * 40,000 bytes of a repeating pattern, where byte i is the low eight bits of i * 7, so a slice
     * written at the wrong offset fails assertArrayEquals.
     */
    static final byte[] BODY = new byte[40000];
    static {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 7);
    }

    HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Each test gets its own server, so contexts added by one test do not carry over.
        server = newServer();
    }

    static HttpServer newServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool runs each exchange on its own thread, so a handler waiting on release does
        // not block a later Range request.
        server.setExecutor(Executors.newCachedThreadPool());
        // Created on port 0; url() reads the port actually bound.
        server.start();
        return server;
    }

    /**
     * Serves BODY at path slowly: 25 kB over 2.5 s (long enough for AppService's throttled
     * progress records), then nothing until release. A Range request gets the rest at once.
     */
    static void serveSlowly(HttpServer server, String path, CountDownLatch release, List<String> ranges) {
        // ranges records each request's Range header, as the string "null" when there is none, so
        // tests can see whether a resume was sent.
        server.createContext(path, ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            if (range != null) {
                // The regex keeps the digits before the dash, so "bytes=25000-" gives 25000 and
                // the reply is a 206 with the remaining 15,000 bytes.
                send(ex, 206, BODY, Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1")));
                return;
            }
            // Declares the full 40,000 bytes up front, then writes 25 chunks of 1000 bytes 100 ms
            // apart, which makes 25,000 bytes over 2.5 s.
            ex.sendResponseHeaders(200, BODY.length);
            try {
                for (int i = 0; i < 25; i++) {
                    ex.getResponseBody().write(BODY, i * 1000, 1000);
                    ex.getResponseBody().flush();
                    Thread.sleep(100);
                }
                // Waits for release for up to 10 seconds, then writes the last 15,000 bytes either
                // way.
                release.await(10, TimeUnit.SECONDS);
                ex.getResponseBody().write(BODY, 25000, BODY.length - 25000);
            } catch (InterruptedException | IOException ignored) {
            }
            // Runs even after a write error, since the errors caught above only end the body
            // early.
            ex.close();
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String url(String path) {
        // Uses the name localhost while the server is bound to the loopback address.
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /**
     * Sends body from the given offset with a Content-Length equal to the bytes that remain; an
     * empty body gives length 0, which makes HttpServer use chunked encoding, ended by close.
     */
    static void send(HttpExchange ex, int code, byte[] body, int from) throws IOException {
        ex.sendResponseHeaders(code, body.length - from);
        ex.getResponseBody().write(body, from, body.length - from);
        ex.close();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten-second limit; reaching it fails the test rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling runs main-thread callbacks, and the short sleep gives the download threads
            // time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static void startDownload(String url, String name) {
        Intent intent = new Intent(App.context, AppService.class).setAction(MyIntents.serviceAction)
                .putExtra(MyIntents.url, url).putExtra(MyIntents.name, name);
        // create and startCommand run the service as the system would for this intent.
        Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
    }

    static String onlyStatus() {
        List<DownloadItem> items = JsonHelper.getAllItems();
        // Null unless exactly one record exists, so waitFor keeps waiting until the download's
        // record appears.
        return items.size() == 1 ? items.get(0).status : null;
    }

    static CharSequence notificationText(String key) {
        Notification n = shadowOf(App.notificationManager).getNotification(1);
        return n.extras.getCharSequence(key);
    }

    @Test
    public void downloadThroughAppServiceFollowsRedirectAndEndsCompleted() throws Exception {
        // A 302 with a relative Location and length -1, which means no body, so the engine must
        // follow the redirect to reach the file.
        server.createContext("/go/clip.mp4", ex -> {
            ex.getResponseHeaders().add("Location", "/files/clip.mp4");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/files/clip.mp4", ex -> send(ex, 200, BODY, 0));

        // The colon in "My: clip" is not kept in the file name: it is saved as "My_ clip" with the
        // URL's ".mp4" extension.
        startDownload(url("/go/clip.mp4"), "My: clip");
        waitFor(() -> "STATUS_COMPLETED".equals(onlyStatus()));

        File file = new File(App.getDownloadDirPath(App.context), "My_ clip.mp4");
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        DownloadItem item = JsonHelper.getAllItems().get(0);
        assertEquals("My_ clip", item.fileName);
        assertEquals(".mp4", item.extension);
        assertEquals("DATA_VIDEO", item.dataType);
        // Total and downloaded sizes both equal 40,000, giving 100 percent progress.
        assertEquals(BODY.length, item.totalSize);
        assertEquals(BODY.length, item.downloadedSize);
        assertEquals(100, item.progress);
        assertEquals(" 1 Completed", notificationText(Notification.EXTRA_TEXT).toString());
        // its tap opens StartActivity on the downloads panel
        Intent tap = shadowOf(shadowOf(App.notificationManager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("downloads", false));

        // the file exists now, so the same request again starts nothing
        startDownload(url("/go/clip.mp4"), "My: clip");
        // One idle pass is enough here, since a request for an existing file adds no record.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, JsonHelper.getAllItems().size());
    }

    @Test
    public void notFoundOrCutShortEndsFailedAndTheNotificationCountsIt() throws Exception {
        // An empty 404 reply ends in failure, and no file is left behind.
        server.createContext("/missing.mp4", ex -> send(ex, 404, new byte[0], 0));

        startDownload(url("/missing.mp4"), "missing");
        waitFor(() -> "STATUS_FAILED".equals(onlyStatus()));

        assertTrue(notificationText(Notification.EXTRA_BIG_TEXT).toString().contains("1 Failed"));
        assertFalse(new File(App.getDownloadDirPath(App.context), "missing.mp4").exists());

        // a body that stops short of its Content-Length
        server.createContext("/cut.mp4", ex -> {
            // Promises 20,000 bytes but sends 8,000 and closes, so the body ends short.
            ex.sendResponseHeaders(200, 20000);
            ex.getResponseBody().write(BODY, 0, 8000);
            ex.getResponseBody().flush();
            ex.close();
        });
        // Deleting the record file leaves only this download's record, so onlyStatus can return
        // its status.
        App.dataFile.delete();
        startDownload(url("/cut.mp4"), "cut");
        waitFor(() -> "STATUS_FAILED".equals(onlyStatus()));
    }

    @Test
    public void jsonHelperPercentageAndUnreadableFile() throws Exception {
        // Progress is the downloaded size times 100 over the total, with integer division: 333 of
        // 1000 gives 33, and a total of -1 gives 0.
        JsonHelper.saveItemValues(1L, "http://localhost/a.mp4", "a", ".mp4", "DATA_VIDEO", "/d", "STATUS_IN_PROGRESS", 333, 1000);
        JsonHelper.saveItemValues(2L, "http://localhost/b.mp4", "b", ".mp4", "DATA_VIDEO", "/d", "STATUS_QUEUED", 10, -1);
        List<DownloadItem> items = JsonHelper.getAllItems();
        assertEquals(2, items.size());
        for (DownloadItem item : items) assertEquals(item.downloadId == 1L ? 33 : 0, item.progress);

        // Text that cannot be parsed is written to the records file; saving a new record leaves it
        // as it is.
        Files.write(App.dataFile.toPath(), "not json".getBytes());
        JsonHelper.saveItemValues(3L, "http://localhost/c.mp4", "c", ".mp4", "DATA_VIDEO", "/d", "STATUS_QUEUED", 0, 0);
        // readJson returns the file's text with a newline after each line read.
        assertEquals("not json\n", JsonHelper.readJson()); // an unreadable file is not overwritten
        assertTrue(JsonHelper.getAllItems().isEmpty());
        assertFalse(App.dataFile.exists()); // ...but dropped when the list is read
    }

    @Test
    public void aRecordLackingAFieldFailsAloneAndTheOthersStay() throws Exception {
        // Three complete records, with ids 1 to 3.
        for (long id = 1; id <= 3; id++)
            JsonHelper.saveItemValues(id, "http://localhost/" + id + ".mp4", "r" + id, ".mp4", "DATA_VIDEO", "/d", "STATUS_IN_PROGRESS", 10, 100);
        JSONObject all = new JSONObject(JsonHelper.readJson());
        // Removing data_timestamp from records 2 and 3 keeps them out of the list but not out of
        // the file.
        all.getJSONObject("2").remove("data_timestamp");
        all.getJSONObject("3").remove("data_timestamp");
        Files.write(App.dataFile.toPath(), all.toString().getBytes());

        assertEquals(1, JsonHelper.getAllItems().size()); // the list leaves the two out...
        assertNotNull(JsonHelper.getItem(2L)); // ...and keeps them stored

        // the engine's callback and the list's pause each update one of them
        AppService.downloadListener.onCompleted(new DownloadTask(App.context, 2L, "http://localhost/2.mp4", "r2", "/d", ".mp4", "DATA_VIDEO", AppService.downloadListener, false, 0));
        DownloadItem third = new DownloadItem();
        third.downloadId = 3L;
        third.extension = ".mp4";
        third.dataType = "DATA_VIDEO";
        // Only the id, extension and data type are set on the item, and that is enough for the
        // record with id 3 to be updated.
        AppService.updateItemStatus(third, "STATUS_PAUSED", null);
        assertNotNull(JsonHelper.getItem(1L));
        assertEquals("STATUS_COMPLETED", JsonHelper.getItem(2L).getString("data_status"));
        assertEquals("STATUS_PAUSED", JsonHelper.getItem(3L).getString("data_status"));
        // All three are listed again, so each update wrote the missing field back.
        assertEquals(3, JsonHelper.getAllItems().size());
    }
}
