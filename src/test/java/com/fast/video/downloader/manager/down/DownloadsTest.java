/*
 * Tests the downloads panel of StartActivity under Robolectric, using records written to the
 * download folder and to JsonHelper before the activity opens with the "downloads" extra. The
 * helpers build on each other. record makes a file and its item, and open builds the activity and
 * empties the queues of started services and activities. list lays out the recycler so that row
 * and text can read view holders, menu long-presses a row and clicks an entry of the sheet it
 * opens, and ok confirms a dialog. After each UI action the main looper is idled so that posted
 * work runs before the assertions. The pause test downloads from a slow local HTTP server built by
 * DownloadEngineTest.
 */
package com.fast.video.downloader.manager.down;

import static com.fast.video.downloader.manager.down.DownloadEngineTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.AppService;
import com.fast.video.downloader.manager.PlayerActivity;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.StartActivity;
import com.fast.video.downloader.manager.filemanager.activities.FMActivity;
import com.fast.video.downloader.manager.helper.MyIntents;

import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.Maps;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The downloads list in StartActivity's panel, its item menu, rename, waiting rows and the player. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every record and file lives here, so the path column of a row must equal this string.
     */
    final String dir = App.getDownloadDirPath(app);
    StartActivity activity;

    /**
     * Writes 1500 zero bytes and saves the item with both sizes at 1500, so a row shows "1.5
     * kB/1.5 kB". The name is stored without ".mp4", which is passed separately as the extension.
     */
    File record(long id, String name, String status) throws Exception {
        File file = new File(dir, name + ".mp4");
        Files.write(file.toPath(), new byte[1500]);
        JsonHelper.saveItemValues(id, "http://localhost/" + name + ".mp4", name, ".mp4", "DATA_VIDEO",
                dir, status, 1500, 1500);
        return file;
    }

    StartActivity open() {
        activity = Robolectric.buildActivity(StartActivity.class,
                new Intent(app, StartActivity.class).putExtra("downloads", true)).setup().get();
        // Clears the queues so that getNextStartedService and getNextStartedActivity later return
        // only what the test's own clicks started.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities(); // the storage permission request
        return activity;
    }

    RecyclerView list() {
        // Idles first so that adapter updates posted to the main looper are applied before the
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition only finds laid-out holders, so the list gets a fixed
        // 480 by 2000 layout, tall enough for every row these tests make.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        return recycler;
    }

    View row(int position) {
        // Throws a NullPointerException when the position has no laid-out holder, for example
        // after the row was removed.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an entry of the item menu. */
    void menu(int position, int entry) {
        row(position).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = find(sheet.getWindow().getDecorView(), GridView.class);
        // Matches on the MenuItem id, not on the position, so the test does not depend on the
        // order of the sheet's entries; grid items that are not MenuItems are skipped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == entry) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                // Idles so the click's handler runs, for example so a confirmation dialog exists
                // before ok is called.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu entry " + entry);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns null when
     * nothing matches.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsRecordsOpensRemovesAndRefreshes() throws Exception {
        File first = record(1L, "first", "STATUS_COMPLETED");
        record(2L, "second", "STATUS_IN_PROGRESS");
        open();
        RecyclerView recycler = list();
        assertEquals(2, recycler.getAdapter().getItemCount());
        // The two records differ only in status, so this order comes from the status ordering
        // checked in statusOrderPutsCompletedLastAndEachStatusByDate.
        assertEquals("second.mp4", text(0, R.id.text_title)); // in progress comes first
        assertEquals("first.mp4", text(1, R.id.text_title));
        assertEquals("1.5 kB/1.5 kB", text(1, R.id.size_speed));
        assertEquals(dir, text(1, R.id.path));
        assertEquals("Completed", text(1, R.id.status));
        assertEquals("Downloading", text(0, R.id.status));

        row(1).performClick(); // a completed row opens its file
        // The started intent carries the view intent in EXTRA_INTENT, so the file URI and MIME
        // type are read from that inner intent.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(first), view.getData());
        assertEquals("video/mp4", view.getType());

        // A plain remove drops the record from the list and from JsonHelper but leaves the file on
        // disk.
        menu(1, R.id.remove);
        ok(ShadowDialog.getLatestDialog());
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertNull(JsonHelper.getItem(1L));
        assertTrue(first.exists());

        // a record that appears meanwhile is listed by the 60 s refresh, which tells the adapter
        final int[] changes = {0};
        recycler.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        record(3L, "third", "STATUS_COMPLETED");
        // Advancing the main looper by 60 seconds fires the scheduled refresh, which reloads the
        // records saved meanwhile.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Two rows: "second" and the new "third", because "first" was removed above.
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertTrue(changes[0] > 0);
        assertEquals("third.mp4", text(1, R.id.text_title));
    }

    @Test
    public void removeAndDeleteDeletesTheFile() throws Exception {
        File file = record(1L, "clip", "STATUS_COMPLETED");
        open();
        menu(0, R.id.remove_delete);
        ok(ShadowDialog.getLatestDialog());
        // Polls until both the file is gone and the item list is empty, so it does not rely on the
        // order in which the two happen.
        waitFor(() -> !file.exists() && activity.items.isEmpty());
        assertNull(JsonHelper.getItem(1L));
    }

    @Test
    public void renameRenamesTheFileKeepingItsExtension() throws Exception {
        File file = record(1L, "old", "STATUS_COMPLETED");
        open();
        menu(0, R.id.rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The new name is typed without an extension.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("new name");
        ok(dialog);

        assertFalse(file.exists());
        // The file keeps ".mp4" after the typed name, while the record's fileName holds the name
        // alone.
        assertTrue(new File(dir, "new name.mp4").exists());
        assertEquals("new name.mp4", text(0, R.id.text_title));
        assertEquals("new name", JsonHelper.getAllItems().get(0).fileName);
    }

    @Test
    public void statusKeepsBlockedEntriesOffAndRedownloadRestartsAFailedOne() throws Exception {
        record(1L, "busy", "STATUS_IN_PROGRESS");
        record(2L, "broken", "STATUS_FAILED");
        open();
        assertEquals("busy.mp4", text(0, R.id.text_title));

        // Both entries are disabled for an in-progress row, so neither a confirmation dialog nor a
        // started activity may appear.
        menu(0, R.id.remove); // off while in progress: no confirmation
        menu(0, R.id.send);   // off while in progress: nothing shared
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Row 1 is the failed record; redownload starts AppService with the record's URL and name
        // and deletes record 2.
        menu(1, R.id.redownload);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        assertEquals(MyIntents.serviceAction, service.getAction());
        assertEquals("http://localhost/broken.mp4", service.getStringExtra(MyIntents.url));
        assertEquals("broken", service.getStringExtra(MyIntents.name));
        assertNull(JsonHelper.getItem(2L));
    }

    @Test
    public void pauseAndResumeFromTheMenu() throws Exception {
        final byte[] body = DownloadEngineTest.BODY;
        final CountDownLatch release = new CountDownLatch(1);
        // Collects the Range header of each request the server gets, null when a request has none.
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = DownloadEngineTest.newServer();
        DownloadEngineTest.serveSlowly(server, "/slow.mp4", release, ranges);
        try {
            open();
            // Starts a real download through the engine; the server holds the body back until
            // release is counted down.
            DownloadEngineTest.startDownload("http://localhost:" + server.getAddress().getPort() + "/slow.mp4", "slow");
            waitFor(() -> activity.items.size() == 1 && "STATUS_IN_PROGRESS".equals(activity.items.get(0).status));
            assertEquals("Downloading", text(0, R.id.status));
            // Kept so the test can wait for this task to finish after the pause, before measuring
            // the partial file.
            DownloadTask running = Maps.progressDownloadTaskMap.get(activity.items.get(0).downloadId);

            menu(0, R.id.pause_resume);
            assertEquals("Paused", text(0, R.id.status));
            assertEquals("STATUS_PAUSED", JsonHelper.getAllItems().get(0).status);
            // Releasing the server lets the paused task end; only then is the file length final.
            release.countDown();
            waitFor(() -> running.getStatus() == AsyncTask.Status.FINISHED);
            File file = new File(dir, "slow.mp4");
            long partial = file.length();
            assertTrue(partial < body.length);

            menu(0, R.id.pause_resume);
            waitFor(() -> "STATUS_COMPLETED".equals(JsonHelper.getAllItems().get(0).status));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            // The first request has no Range header and the resumed one starts at the partial
            // length; for example, with 400 bytes on disk the list reads "[null, bytes=400-]".
            assertEquals("[null, bytes=" + partial + "-]", ranges.toString());
            assertEquals("Completed", text(0, R.id.status));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void waitingRowsDownloadDeleteAndPlay() throws Exception {
        open();
        // Records the count carried by every broadcast of type 1004, so the last entry is the
        // latest count.
        final List<Integer> counts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(MyIntents.type, 0) == 1004) counts.add(intent.getIntExtra(MyIntents.count, -1));
            }
        }, new IntentFilter(MyIntents.mainAction));
        // Two waiting rows, each sent with a name and 0 as the last argument.
        App.sendWaitingIntent("http://localhost/v/one.mp4", "one", 0);
        App.sendWaitingIntent("http://localhost/v/two.mp4", "two", 0);
        RecyclerView recycler = list();
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals(Integer.valueOf(2), counts.get(counts.size() - 1));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.download).getVisibility());

        // Play opens PlayerActivity with the waiting row's URL in the "com.app.MESSAGE" extra.
        row(0).findViewById(R.id.play).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost/v/one.mp4", play.getStringExtra("com.app.MESSAGE"));

        // Download starts AppService for the row and drops it from the waiting rows, so the count
        // falls from 2 to 1.
        row(0).findViewById(R.id.download).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyIntents.serviceAction, service.getAction());
        assertEquals("http://localhost/v/one.mp4", service.getStringExtra(MyIntents.url));
        assertEquals("one", service.getStringExtra(MyIntents.name));
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(Integer.valueOf(1), counts.get(counts.size() - 1));

        // Delete removes the last waiting row; the idle delivers the update before the count is
        // checked.
        row(0).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(Integer.valueOf(0), counts.get(counts.size() - 1));
    }

    @Test
    public void playerPlaysAFileWithJumpsPauseAndTimes() throws Exception {
        File file = new File(dir, "clip.mp4");
        // Ten zero bytes are enough, because the shadow VideoView only records the path and does
        // not decode it.
        Files.write(file.toPath(), new byte[10]);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        android.widget.VideoView video = player.videoView;
        assertEquals(file.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // The shadow does not prepare on its own, so the test calls the player's prepared listener
        // by hand.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        player.findViewById(R.id.button_jump_right).performClick();
        // Jump right moves 30000 ms forward, and jump left then brings the position back to 0.
        assertEquals(30000, video.getCurrentPosition());
        player.findViewById(R.id.button_jump_left).performClick();
        assertEquals(0, video.getCurrentPosition());
        player.findViewById(R.id.button_pause_play).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.button_pause_play).performClick();
        assertTrue(video.isPlaying());
        assertEquals("00:00", ((TextView) player.findViewById(R.id.seek_bar_time)).getText().toString());

        // The browse menu item opens FMActivity on the app's download folder.
        shadowOf(player).clickMenuItem(R.id.browse_files_play);
        Intent browse = shadowOf(player).getNextStartedActivity();
        assertEquals(FMActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(dir, browse.getStringExtra("path"));
    }

    /** One seek bar refresh loop while the video plays, none once the screen is gone. */
    @Test
    public void playerRunsOneRefreshLoopThatEndsWithTheScreen() throws Exception {
        // A snapshot of the threads alive before the player starts, so that only threads it
        // creates are counted.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        org.robolectric.android.controller.ActivityController<PlayerActivity> player = Robolectric.buildActivity(
                PlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, "clip.mp4")))).setup();
        shadowOf(player.get().videoView).getOnPreparedListener().onPrepared(null);
        // Gives the refresh loop time to start and show up in the stack traces.
        Thread.sleep(300);
        List<Thread> loops = new ArrayList<>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread is counted as a refresh loop when it is new and has a PlayerActivity frame
            // on its stack.
            if (!before.contains(thread.getKey()) && java.util.Arrays.toString(thread.getValue()).contains(PlayerActivity.class.getName())) {
                loops.add(thread.getKey());
            }
        }
        assertEquals(1, loops.size());
        // Tearing the screen down must end the loop within the two second join.
        player.pause().stop().destroy();
        loops.get(0).join(2000);
        assertFalse(loops.get(0).isAlive());
    }

    @Test
    public void aWaitingRowWithoutANameTakesItFromTheUrlOnce() throws Exception {
        open();
        // With a null name, the title is taken from the last path segment of the URL and the path
        // is that name inside the download folder.
        App.sendWaitingIntent("http://localhost/v/clip.mp4", null, 0);
        assertEquals("clip.mp4", text(0, R.id.text_title));
        assertEquals(new File(dir, "clip.mp4").getCanonicalPath(), activity.items.get(0).path);
    }

    @Test
    public void statusOrderPutsCompletedLastAndEachStatusByDate() {
        List<DownloadItem> items = new ArrayList<>();
        String[] statuses = {"STATUS_COMPLETED", "STATUS_IN_PROGRESS", "STATUS_COMPLETED", "STATUS_QUEUED", "STATUS_IN_PROGRESS"};
        // Worked order: queued (time 2) first, then in progress by ascending time (1, 4), then
        // completed (3, 5), giving "21435".
        long[] times = {5, 4, 3, 2, 1};
        for (int i = 0; i < statuses.length; i++) {
            DownloadItem item = new DownloadItem();
            item.status = statuses[i];
            item.timestamp = times[i];
            items.add(item);
        }
        Collections.sort(items, new DownloadItem.StatusAscComparator());
        StringBuilder order = new StringBuilder();
        for (DownloadItem item : items) order.append(item.timestamp);
        assertEquals("21435", order.toString());
    }

    @Test
    public void sendSharesAReadableUriAndRenameKeepsAnotherFile() throws Exception {
        File clip = record(1L, "clip", "STATUS_COMPLETED");
        File other = record(2L, "other", "STATUS_COMPLETED");
        // Changes the content of the other file so that an overwrite by the rename below would
        // show.
        Files.write(other.toPath(), "kept".getBytes());
        open();
        // Row 0 is "clip" here, as the display name read back from the provider confirms.
        menu(0, R.id.send);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared URI is a content URI with a read grant, not a file URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (android.database.Cursor shared = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst()); // the app's provider resolves it to the file
            assertEquals("clip.mp4", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(1500, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        // Renaming to the name of an existing file must leave both files as they were.
        menu(0, R.id.rename); // to the name of the other download
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("other");
        ok(dialog);
        assertTrue(clip.exists());
        assertEquals("kept", new String(Files.readAllBytes(other.toPath())));
    }

    @Test
    public void clearingTheSearchShowsEveryDownloadAgain() throws Exception {
        record(1L, "alpha", "STATUS_COMPLETED");
        record(2L, "beta", "STATUS_COMPLETED");
        open();
        DownloadsAdapter adapter = (DownloadsAdapter) list().getAdapter();
        // "be" matches only beta.mp4; list() idles the looper, which delivers the filter result
        // before the count is read.
        adapter.getFilter().filter("be");
        assertEquals(1, list().getAdapter().getItemCount());
        // An empty query brings back every row.
        adapter.getFilter().filter("");
        assertEquals(2, list().getAdapter().getItemCount());
        adapter.getFilter().filter("al");
        assertEquals("alpha.mp4", text(0, R.id.text_title));
    }

    @Test
    public void noRefreshAfterTheListIsDestroyed() throws Exception {
        // The controller is kept so the screen can be destroyed later.
        org.robolectric.android.controller.ActivityController<StartActivity> screen = Robolectric.buildActivity(
                StartActivity.class, new Intent(app, StartActivity.class).putExtra("downloads", true)).setup();
        final List<Integer> counts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(MyIntents.type, 0) == 1004) counts.add(intent.getIntExtra(MyIntents.count, -1));
            }
        }, new IntentFilter(MyIntents.mainAction));
        // Idles after the teardown so that broadcasts already queued are delivered before counts
        // is cleared.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        counts.clear();
        // 180 seconds covers three 60 second refresh periods, and not one of them may broadcast
        // once the screen is gone.
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        assertEquals("[]", counts.toString());
    }
}
