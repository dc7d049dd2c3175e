/*
 * Drives the file manager's activities under Robolectric on files this test writes below external
 * storage. MediaProvider is registered under the "media" authority and answers MediaStore queries
 * from the files the file helper adds to its rows. setUp grants the storage permissions and
 * registers StatFs numbers for the root. It also runs AsyncTasks inline and resets the
 * FileTypeFragment singleton, so every test starts from the same state. Rows are found by the
 * texts they show after a fixed layout, and waitFor polls the main looper because the media
 * loaders answer on other threads.
 */
package com.fast.video.downloader.manager.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.activities.FMActivity;
import com.fast.video.downloader.manager.filemanager.activities.FMPrefsActivity;
import com.fast.video.downloader.manager.filemanager.activities.FileSearchActivity;
import com.fast.video.downloader.manager.filemanager.activities.FileTypeActivity;
import com.fast.video.downloader.manager.filemanager.activities.StartFMActivity;
import com.fast.video.downloader.manager.filemanager.adapters.BaseAdapter;
import com.fast.video.downloader.manager.filemanager.fragments.FileTypeFragment;
import com.fast.video.downloader.manager.helper.MyIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The file manager, through its activities as the app starts them, on files made here. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /** Stands in for the media provider: one row per file that the test put in rows. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Shared by every query and cleared in setUp; a file's index in this list is the _ID the
         * cursor reports.
         */
        static final List<File> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Segment 1 names the table: "file" for Files.getContentUri("external"), "images",
            // "audio" or "video" for the media tables.
            String table = uri.getPathSegments().get(1);
            // The provider runs selection as SQL, and its cursors fail when read after a close.
            try (SQLiteDatabase db = SQLiteDatabase.create(null)) {
                // A table with the projection's columns lets SQLite run the selection; an invalid
                // selection or column throws here, and the result is discarded.
                db.execSQL("CREATE TABLE files (" + String.join(", ", projection) + ")");
                db.query("files", projection, selection, args, null, null, sort).close();
            }
            // Reading the count after close throws, so a loader that keeps using a closed cursor
            // fails the test.
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public int getCount() {
                    if (isClosed()) throw new StaleDataException("read after close");
                    return super.getCount();
                }
            };
            // Ties the cursor to the URI, so notifyChange on the media URI reaches observers of
            // this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            List<File> sorted = new ArrayList<>(rows);
            // Only a DATE_MODIFIED sort is applied, ascending unless the sort ends with "DESC";
            // any other sort keeps the insertion order.
            if (sort.startsWith(MediaColumns.DATE_MODIFIED)) {
                sorted.sort((f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()) * (sort.endsWith("DESC") ? -1 : 1));
            }
            for (File file : sorted) {
                String name = file.getName();
                // The files table matches every row, while the media tables match by extension.
                boolean match = table.equals("file") || table.equals("images") && name.endsWith(".jpg")
                        || table.equals("audio") && name.endsWith(".mp3") || table.equals("video") && name.endsWith(".mp4");
                // With arguments, args[0] minus its first character must end the name, so an
                // argument such as "%.apk" keeps e.apk; paths outside "/external" return no rows.
                if (!match || args != null && !name.endsWith(args[0].substring(1)) || !uri.getPath().startsWith("/external")) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // DATA is the absolute path, DATE_MODIFIED is in seconds, _ID is the index in
                    // rows, and any other column gets the file name.
                    row[i] = projection[i].equals(MediaColumns.DATA) ? file.getAbsolutePath()
                            : projection[i].equals(MediaColumns.DATE_MODIFIED) ? file.lastModified() / 1000
                            : projection[i].equals(MediaColumns._ID) ? rows.indexOf(file) : name;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    File root;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // 1000 blocks with 250 free and 250 available for the root, which the home screen shows as
        // 75 percent used.
        ShadowStatFs.registerStats("/", 1000, 250, 250);
        // AsyncTasks run on the calling thread, so their work is done when the call that starts
        // them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered under "media", so MediaStore content URIs reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The list is static, so files from the previous test are dropped.
        MediaProvider.rows.clear();
        // FileTypeFragment.getInstance keeps one fragment for the whole run.
        ReflectionHelpers.setStaticField(FileTypeFragment.class, "instance", null);
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
    }

    File file(String path, int ageMinutes, int size) throws IOException {
        return file(new File(root, path), ageMinutes, size);
    }

    File file(File file, int ageMinutes, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Sets the age, for example 200 minutes back for the music file, which decides the order
        // and grouping of recent files.
        file.setLastModified(System.currentTimeMillis() - ageMinutes * 60000L);
        // Only files made through this helper are returned by the provider; folders made with
        // mkdirs are not.
        MediaProvider.rows.add(file);
        return file;
    }

    /** Runs the main looper until condition holds; the media loaders answer on their own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds, before the final check fails with
        // "timed out".
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects only shown, non-empty texts, so hidden views and empty labels are never
        // matched.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A fixed 1080 by 6000 layout, tall enough that every row of these lists is laid out and
        // becomes a child.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 6000);
    }


    static Intent next(Activity activity) {
        // Removes the intent from the shadow's queue, so each call returns the next started
        // activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The row of list whose texts hold text, after a layout. */
    static View row(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // The list's context is its activity, whose whole window is laid out before the rows are
        // read.
        layout((Activity) list.getContext());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The view id of the index-th file in the group of folder. */
    static View cell(Activity activity, String folder, int index, int id) {
        // A group row holds a nested recycler of its files; index counts children of that inner
        // list.
        RecyclerView files = row((RecyclerView) activity.findViewById(R.id.recycler), folder).findViewById(R.id.recycler);
        return files.getChildAt(index).findViewById(id);
    }

    /** The file names that a folder list shows, in order. */
    static List<String> names(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Long-presses the file named name and picks the index-th entry of its item menu. */
    static void itemMenu(Activity activity, String name, int index) {
        row((RecyclerView) activity.findViewById(R.id.recycler), name).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Six entries, which the tests use by index: 0 opens, 1 sends, 2 deletes, 3 renames, 4
        // copies and 5 moves.
        assertEquals(6, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<FMActivity> folder(String path) {
        return Robolectric.buildActivity(FMActivity.class, new Intent().putExtra("path", path)).setup();
    }

    static Activity home() throws Exception {
        final Activity activity = Robolectric.buildActivity(StartFMActivity.class).setup().get();
        // The home screen fills its list after the loaders answer, so it waits until the list
        // shows any text.
        waitFor(() -> {
            layout(activity);
            return !texts(activity.findViewById(R.id.recycler)).isEmpty();
        });
        return activity;
    }

    @Test
    public void homeShowsCountsStorageAndRecentFilesAndAPullReloadsThem() throws Exception {
        File a = file("DCIM/a.jpg", 5, 10);
        file("DCIM/b.jpg", 6, 10);
        file("Music/c.mp3", 200, 10);
        file("Docs/d.pdf", 5, 10);
        file("Apps/e.apk", 5, 10);
        ActivityController<StartFMActivity> controller = Robolectric.buildActivity(StartFMActivity.class).setup();
        StartFMActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Waits for the category row, the Music group and the apk count together, since the
        // loaders finish separately.
        waitFor(() -> row(list, "Images") != null && texts(list).contains("Music") && text(list, R.id.apk_count).equals("1"));
        assertEquals("2", text(list, R.id.image_count));
        assertEquals("1", text(list, R.id.audio_count));
        assertEquals("0", text(list, R.id.video_count));
        assertEquals("1", text(list, R.id.doc_count));
        // Images, audios and videos have counts of their own.
        assertEquals("0", text(list, R.id.other_count));
        // Storage: 1000 blocks of which 250 are free.
        assertEquals(75, ((ProgressBar) list.findViewById(R.id.progress)).getProgress());
        assertTrue(text(list, R.id.info).contains(" / "));
        // Recent files grouped by folder and time, newest first.
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.indexOf("DCIM") < shown.indexOf("Music"));
        // The two DCIM images, five and six minutes old, fall in one group.
        assertEquals(2, ((RecyclerView) row(list, "DCIM").findViewById(R.id.recycler)).getAdapter().getItemCount());
        // A later start gets the loaders' results again.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(list, R.id.image_count));

        file("Docs/f.txt", 5, 10);
        // the shown list and its counts change only once the task is back on the main thread
        List<Object> items = ReflectionHelpers.getField(list.getAdapter(), "items");
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            String before = items.toString();
            task.run();
            assertEquals(before, items.toString());
        });
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // The refresh listener is read by reflection and called directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> text(list, R.id.doc_count).equals("2") && !swipe.isRefreshing());
        // Puts back the inline executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The counts start again on each load instead of adding the same files again.
        assertEquals("1", text(list, R.id.apk_count));
        // The same number of groups, one of which gained a file.
        assertEquals(2, ((RecyclerView) row(list, "Docs").findViewById(R.id.recycler)).getAdapter().getItemCount());

        // Media changes reload the files; a reload leaves alone the list that an earlier task reads.
        List<Runnable> tasks = new ArrayList<>();
        // Queues the tasks instead of running them, so two loads can be started before either
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Uri media = MediaStore.Files.getContentUri("external");
        activity.getContentResolver().notifyChange(media, null);
        waitFor(() -> tasks.size() == 1);
        // The list of files the first queued task will read.
        List<File> read = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.fm_container), "files");
        String before = read.toString();
        file("Docs/g.txt", 5, 10);
        activity.getContentResolver().notifyChange(media, null);
        waitFor(() -> tasks.size() == 2);
        assertEquals(before, read.toString());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Runs both queued loads; afterwards d.pdf, f.txt and g.txt make three documents.
        tasks.forEach(Runnable::run);
        waitFor(() -> text(list, R.id.doc_count).equals("3"));

        // A long press on a recent file opens its item menu.
        cell(activity, "DCIM", 0, R.id.image).performLongClick();
        // Item 2 of the menu deletes the file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> !a.exists());
    }

    @Test
    public void homeOpensOnAFullDevice() throws Exception {
        // No free blocks, so the storage bar is full at 100.
        ShadowStatFs.registerStats("/", 1000, 0, 0);
        file("DCIM/a.jpg", 5, 10);
        RecyclerView list = home().findViewById(R.id.recycler);
        waitFor(() -> text(list, R.id.image_count).equals("1"));
        assertEquals(100, ((ProgressBar) list.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void categoryGroupsByFolderAndDayOpensAFileAndItsItemMenuActs() throws Exception {
        File a = file("DCIM/a.jpg", 5, 10);
        file("DCIM/b.jpg", 6, 10);
        // Three days old, so c.jpg forms its own group after the recent DCIM one.
        File c = file("Camera/c.jpg", 3 * 24 * 60, 10);
        file("Apps/e.apk", 5, 10);
        file("Backup/f.zip", 5, 10);
        Activity home = home();
        // The Images tile starts FileTypeActivity with type 1001 in the intent, which is then
        // started by hand.
        row((RecyclerView) home.findViewById(R.id.recycler), "Images").findViewById(R.id.images_layout).performClick();
        Intent intent = next(home);
        assertEquals(1001, intent.getIntExtra(MyIntents.type, 0));
        ActivityController<FileTypeActivity> controller = Robolectric.buildActivity(FileTypeActivity.class, intent).setup();
        Activity images = controller.get();
        RecyclerView list = images.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("Camera"));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.indexOf("DCIM") < shown.indexOf("Camera"));
        assertEquals(2, ((RecyclerView) row(list, "DCIM").findViewById(R.id.recycler)).getAdapter().getItemCount());
        // A later start gets the loader's result again.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("Camera"));

        // Index 1 of the DCIM group is a.jpg here, which opens with a view intent.
        cell(images, "DCIM", 1, R.id.image).performClick();
        Intent view = next(images);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(a), view.getData());

        cell(images, "Camera", 0, R.id.image).performLongClick();
        // Deleting the group's only file removes the Camera group from the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> !c.exists() && !texts(list).contains("Camera"));
        // Destroyed before the same intent is reused for the other types.
        controller.pause().stop().destroy();

        // The apk and archives screens fill too.
        intent.putExtra(MyIntents.type, 1005);
        Activity apks = Robolectric.buildActivity(FileTypeActivity.class, intent).setup().get();
        waitFor(() -> texts(apks.findViewById(R.id.recycler)).contains("Apps"));
        assertFalse(texts(apks.findViewById(R.id.recycler)).contains("DCIM"));
        // Clears the singleton so the next activity gets a new fragment for its type.
        ReflectionHelpers.setStaticField(FileTypeFragment.class, "instance", null);
        intent.putExtra(MyIntents.type, 1004);
        Activity zips = Robolectric.buildActivity(FileTypeActivity.class, intent).setup().get();
        waitFor(() -> texts(zips.findViewById(R.id.recycler)).contains("Backup"));
        assertFalse(texts(zips.findViewById(R.id.recycler)).contains("Apps"));
        // The documents query runs.
        ReflectionHelpers.setStaticField(FileTypeFragment.class, "instance", null);
        Activity docs = Robolectric.buildActivity(FileTypeActivity.class, intent.putExtra(MyIntents.type, 1006)).setup().get();
        // For type 1006 the test only checks that the query completes and the progress view hides.
        waitFor(() -> !docs.findViewById(R.id.progress).isShown());
    }

    @Test
    public void folderListsGoesIntoFoldersOpensFilesAndBackGoesUp() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        file(new File(downloads, "b.txt"), 5, 30);
        file(new File(downloads, "A.txt"), 5, 10);
        File video = file(new File(downloads, "sub/x.mp4"), 5, 10);
        // The dot file is on disk but must not appear in the folder list.
        file(new File(downloads, ".hidden"), 5, 1);
        new File(downloads, "sub/empty").mkdirs();
        Activity home = home();
        RecyclerView homeList = home.findViewById(R.id.recycler);
        // The count equals every entry in the folder, the dot file and the app's own folder
        // included.
        waitFor(() -> text(homeList, R.id.downloads_count).equals("" + downloads.list().length));
        row(homeList, "Images").findViewById(R.id.downloads_layout).performClick();
        Intent intent = next(home);
        Activity fm = Robolectric.buildActivity(FMActivity.class, intent).setup().get();
        // The app's own download folder lies there too.
        String app = new File(App.getDownloadDirPath(home)).getName();
        // Case-insensitive name order with the dot file left out.
        assertEquals(Arrays.asList("A.txt", "b.txt", app, "sub"), names(fm));
        assertEquals(downloads.getName(), title(fm));

        RecyclerView folder = fm.findViewById(R.id.recycler);
        // The click loads the sub folder, but nothing is idled yet.
        row(folder, "sub").performClick();
        // the listing reaches the shown list only on the main thread
        assertEquals(4, ((BaseAdapter) folder.getAdapter()).files.size());
        // names idles the looper, so the sub folder's entries appear here.
        assertEquals(Arrays.asList("empty", "x.mp4"), names(fm));
        assertEquals("sub", title(fm));
        row((RecyclerView) fm.findViewById(R.id.recycler), "x.mp4").performClick();
        assertEquals(Uri.fromFile(video), next(fm).getData());

        row((RecyclerView) fm.findViewById(R.id.recycler), "empty").performClick();
        // An empty folder shows the empty view instead of rows.
        assertEquals(Collections.emptyList(), names(fm));
        assertTrue(fm.findViewById(R.id.empty).isShown());

        // Two back presses go from sub/empty to sub and then to the downloads folder.
        fm.onBackPressed();
        fm.onBackPressed();
        assertEquals(Arrays.asList("A.txt", "b.txt", app, "sub"), names(fm));
        assertEquals(downloads.getName(), title(fm));
        assertFalse(fm.findViewById(R.id.empty).isShown());
    }

    @Test
    public void itemMenuOpensSendsRenamesCopiesMovesAndDeletes() throws Exception {
        file("Work/note.txt", 5, 10);
        new File(root, "Work/dest").mkdirs();
        new File(root, "Work/other").mkdirs();
        Activity fm = folder(new File(root, "Work").getPath()).get();
        // The initial listing is sorted by name.
        assertEquals(Arrays.asList("dest", "note.txt", "other"), names(fm));

        // Entry 3 renames; its dialog's view is the EditText for the new name.
        itemMenu(fm, "note.txt", 3);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("memo.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File memo = new File(root, "Work/memo.txt");
        assertTrue(memo.exists());
        assertEquals(Arrays.asList("dest", "memo.txt", "other"), names(fm));

        itemMenu(fm, "memo.txt", 0);
        assertEquals(Uri.fromFile(memo), next(fm).getData());
        itemMenu(fm, "memo.txt", 1);
        Intent send = next(fm);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("memo.txt"));

        // A copy picked in its own folder leaves the file whole; a folder of the file's name in the
        // destination fails the copy and the move, and the toast says so.
        new File(root, "Work/taken/memo.txt").mkdirs();
        itemMenu(fm, "memo.txt", 4);
        // Select right away targets the file's own folder.
        fm.findViewById(R.id.selectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, memo.length());
        assertEquals(fm.getString(R.string.copy_failed), ShadowToast.getTextOfLatestToast());
        // Copy (4) and move (5) into taken both fail, because taken already holds a folder named
        // memo.txt.
        for (int index : new int[]{4, 5}) {
            itemMenu(fm, "memo.txt", index);
            row((RecyclerView) fm.findViewById(R.id.recycler), "taken").performClick();
            fm.findViewById(R.id.selectButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fm.getString(index == 4 ? R.string.copy_failed : R.string.move_failed), ShadowToast.getTextOfLatestToast());
            // Leaves taken so the next item menu is opened in Work.
            fm.onBackPressed();
        }
        assertTrue(memo.exists());

        // Copy and move: the user goes to the destination, then picks Select.
        itemMenu(fm, "memo.txt", 4);
        // Starting a copy asks the user to pick a destination.
        assertEquals(fm.getString(R.string.select_destination), ShadowToast.getTextOfLatestToast());
        row((RecyclerView) fm.findViewById(R.id.recycler), "dest").performClick();
        fm.findViewById(R.id.selectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(root, "Work/dest/memo.txt").exists());
        assertTrue(memo.exists());
        // Back to Work after the copy into dest.
        fm.onBackPressed();
        itemMenu(fm, "memo.txt", 5);
        row((RecyclerView) fm.findViewById(R.id.recycler), "other").performClick();
        fm.findViewById(R.id.selectButton).performClick();
        // After the move the screen shows the other folder, which now holds memo.txt.
        assertEquals(Arrays.asList("memo.txt"), names(fm));
        assertFalse(memo.exists());

        // Entry 2 deletes the moved file in the folder being shown.
        itemMenu(fm, "memo.txt", 2);
        assertFalse(new File(root, "Work/other/memo.txt").exists());
        assertEquals(Collections.emptyList(), names(fm));
    }

    /**
     * Reads the fragment's private actionMode field, which is null when no action mode is open.
     */
    static ActionMode actionMode(FragmentActivity activity) throws Exception {
        Field field = FileTypeFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity.getSupportFragmentManager().findFragmentById(R.id.fm_container));
    }

    @Test
    public void actionModeSharesDeletesCopiesAndMovesTheSelectedFiles() throws Exception {
        File a = file("DCIM/a.jpg", 5, 10);
        File b = file("DCIM/b.jpg", 6, 10);
        File c = file("Camera/c.jpg", 7, 10);
        FragmentActivity images = Robolectric.buildActivity(FileTypeActivity.class,
                new Intent().putExtra(MyIntents.type, 1001)).setup().get();
        RecyclerView list = images.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("Camera"));
        cell(images, "DCIM", 0, R.id.check).performClick();
        cell(images, "DCIM", 1, R.id.check).performClick();
        // The title is the number of checked files, two spaces, then the selected-items text.
        assertEquals("2  " + images.getString(R.string.info_items_selected), actionMode(images).getTitle().toString());
        actionMode(images).getMenu().performIdentifierAction(R.id.shareButton1, 0);
        Intent share = next(images);
        // Both checked files go in the share intent's clip data, and sharing closes the action
        // mode.
        assertEquals(2, share.getClipData().getItemCount());
        assertNull(actionMode(images));

        cell(images, "Camera", 0, R.id.check).performClick();
        // Deleting the only Camera file removes that group from the list.
        actionMode(images).getMenu().performIdentifierAction(R.id.deleteButton1, 0);
        waitFor(() -> !c.exists() && !texts(list).contains("Camera"));

        // Copy and move go to the folder chosen on the toolbar: here the storage root.
        cell(images, "DCIM", 1, R.id.check).performClick();
        // Index 1 of DCIM is a.jpg; a copy leaves the source, while the move below removes b.jpg.
        actionMode(images).getMenu().performIdentifierAction(R.id.copyButton1, 0);
        images.findViewById(R.id.selectButton).performClick();
        waitFor(() -> new File(root, "a.jpg").exists() && a.exists());
        cell(images, "DCIM", 0, R.id.check).performClick();
        actionMode(images).getMenu().performIdentifierAction(R.id.moveButton1, 0);
        images.findViewById(R.id.selectButton).performClick();
        waitFor(() -> new File(root, "b.jpg").exists() && !b.exists());
    }

    @Test
    public void searchFromTheMenuListsMatchesOpensThemAndSaysWhenNoneMatch() throws Exception {
        File cat = file("Notes/cat.txt", 5, 10);
        // The folder "cats" matches "cat" too, and is listed next to the file.
        new File(root, "Pets/cats").mkdirs();
        // dog.txt sits in the root and must not match.
        file("dog.txt", 5, 10);
        Activity home = home();
        assertEquals(home.getString(R.string.file_manager), title(home));
        // The search menu asks for the text in a dialog and starts FileSearchActivity with it in
        // the "search" extra.
        shadowOf(home).clickMenuItem(R.id.action_search);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("cat");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = next(home);
        assertEquals("cat", intent.getStringExtra("search"));

        Activity search = Robolectric.buildActivity(FileSearchActivity.class, intent).setup().get();
        List<String> found = names(search);
        // Sorted because only the set of hits is checked, not their order.
        Collections.sort(found);
        assertEquals(Arrays.asList("cat.txt", "cats"), found);
        row((RecyclerView) search.findViewById(R.id.recycler), "cat.txt").performClick();
        assertEquals(Uri.fromFile(cat), next(search).getData());
        // A folder hit opens FMActivity on that folder.
        row((RecyclerView) search.findViewById(R.id.recycler), "cats").performClick();
        Intent folder = next(search);
        assertEquals(FMActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("cats", title(Robolectric.buildActivity(FMActivity.class, folder).setup().get()));

        // A text that matches nothing shows the empty view.
        Activity none = Robolectric.buildActivity(FileSearchActivity.class, new Intent().putExtra("search", "zebra")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.findViewById(R.id.empty).isShown());
    }

    @Test
    public void settingsFromTheMenuChangeTheFolderList() throws Exception {
        file("List/a.txt", 5, 10);
        file("List/B.txt", 5, 30);
        file("List/c.txt", 5, 20);
        // A hidden file of zero bytes, last in the size order once hidden files are shown.
        file("List/.h", 5, 0);
        ActivityController<FMActivity> controller = folder(new File(root, "List").getPath());
        Activity fm = controller.get();
        // Defaults: ascending by name, case-insensitive, hidden files off.
        assertEquals(Arrays.asList("a.txt", "B.txt", "c.txt"), names(fm));

        shadowOf(fm).clickMenuItem(R.id.action_settings);
        Intent intent = next(fm);
        assertEquals(FMPrefsActivity.class.getName(), intent.getComponent().getClassName());
        // EXTRA_SHOW_FRAGMENT opens the Header1 screen directly, so its preferences can be set.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, FMPrefsActivity.Header1.class.getName());
        // Paused so that the resume after the changes reloads the list with the new settings.
        controller.pause();
        Activity prefs = Robolectric.buildActivity(FMPrefsActivity.class, intent).setup().get();
        PreferenceFragment screen = (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
        ((ListPreference) screen.findPreference("SORT_ORDER")).setValue("FILE_MANAGER_DESC");
        ((ListPreference) screen.findPreference("SORT_BY")).setValue("FILE_MANAGER_SIZE");
        ((CheckBoxPreference) screen.findPreference("SHOW_HIDDEN_FILES")).setChecked(true);
        controller.resume();
        // Descending by size: 30, 20, 10 and 0 bytes.
        assertEquals(Arrays.asList("B.txt", "c.txt", "a.txt", ".h"), names(fm));

        controller.pause();
        ((ListPreference) screen.findPreference("SORT_ORDER")).setValue("FILE_MANAGER_ASC");
        ((ListPreference) screen.findPreference("SORT_BY")).setValue("FILE_MANAGER_NAME");
        ((CheckBoxPreference) screen.findPreference("IS_CASE_SENSITIVE")).setChecked(true);
        controller.resume();
        // Ascending by case-sensitive name: '.' before 'B' before the lowercase names, with hidden
        // files still shown.
        assertEquals(Arrays.asList(".h", "B.txt", "a.txt", "c.txt"), names(fm));
    }
}
