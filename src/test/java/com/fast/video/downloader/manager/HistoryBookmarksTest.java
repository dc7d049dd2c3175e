/*
 * Tests history and bookmarks through HistoryProvider and BookmarkProvider, both by way of the
 * ContentResolver and through the browser's lists. visit() inserts a history row and returns its
 * Uri, count() reads a cursor's size and closes it, and finishPage() fires the tab client's
 * onPageFinished directly so no real page load is needed. Each test begins with an empty history
 * and the nine seeded bookmarks, which the assertions rely on. List checks must wait for the
 * loader, and rows are measured and laid out before their child views are read.
 */
package com.fast.video.downloader.manager;

import static com.fast.video.downloader.manager.BrowserActivityTest.idleUntil;
import static com.fast.video.downloader.manager.BrowserActivityTest.loaded;
import static com.fast.video.downloader.manager.BrowserActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fast.video.downloader.manager.helper.BookmarkProvider;
import com.fast.video.downloader.manager.helper.HistoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** History and bookmarks: the browser's lists and the two providers under them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBookmarksTest {

    /**
     * Package-private so other tests can use it; it queries the whole history table with no
     * projection or selection.
     */
    static int historyCount(Context context) {
        return count(context.getContentResolver().query(HistoryProvider.historyUri, null, null, null, null));
    }

    /**
     * Closes the cursor itself, so callers can pass a fresh query inline without leaking it.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the new row's Uri, which later steps query and delete by its id.
     */
    private static Uri visit(Context context, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        return context.getContentResolver().insert(HistoryProvider.historyUri, values);
    }

    /**
     * Calls the client directly with the activity's current view, standing in for a finished page
     * load.
     */
    private static void finishPage(BrowserActivity browser, String url) {
        BrowserActivityTest.tab(browser).getWebViewClient().onPageFinished(browser.currentView, url);
    }

    @Test
    public void finishedPagesBecomeHistoryOutsideIncognitoOnly() throws Exception {
        StartActivity browser = start(StartActivity.class);
        // The first history row is the finished page's URL.
        finishPage(browser, "file:///sdcard/seen.html");
        Cursor cursor = browser.getContentResolver().query(HistoryProvider.historyUri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("file:///sdcard/seen.html", cursor.getString(cursor.getColumnIndex("url")));
        cursor.close();

        // The application and its database persist within the test, so the row added above
        // remains; finishing a page in incognito adds nothing and the count stays at 1.
        IncogActivity incognito = start(IncogActivity.class);
        finishPage(incognito, "file:///sdcard/secret.html");
        assertEquals(1, historyCount(incognito));
    }

    @Test
    public void historyListOpensARowAndDeletesOne() throws Exception {
        StartActivity browser = start(StartActivity.class);
        visit(browser, "One", "http://localhost/1");
        visit(browser, "Two", "http://localhost/2");
        // Opening history through the navigation menu makes the data panel visible.
        browser.navigationView.getMenu().performIdentifierAction(R.id.history, 0);
        assertEquals(View.VISIBLE, browser.data.getVisibility());

        final RecyclerView list = (RecyclerView) browser.findViewById(R.id.recyclerView);
        // The list is filled by a loader, so the test waits for both rows to arrive.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView creates its child views only once measured and laid out; before that
        // getChildAt returns null.
        layout(list);
        // the delete icon keeps the full size of the drawable it tints
        ImageView delete = (ImageView) list.getChildAt(1).findViewById(R.id.delButton);
        assertEquals(BitmapFactory.decodeResource(browser.getResources(), R.drawable.ic_delete).getWidth(),
                ((BitmapDrawable) delete.getDrawable()).getBitmap().getWidth());
        // One click removes the row from both the provider and the adapter, with no wait in
        // between.
        delete.performClick();
        assertEquals(1, historyCount(browser));
        assertEquals(1, list.getAdapter().getItemCount());
        // the loader's cursor stays open, so a page visited later shows in the open list
        visit(browser, "Three", "http://localhost/3");
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        layout(list);
        // The deleted row was the second one, so the first child still shows the first visit.
        assertEquals("http://localhost/1", ((TextView) list.getChildAt(0).findViewById(R.id.text_url)).getText().toString());
        // Tapping a row loads its URL in the browser and hides the data panel.
        list.getChildAt(0).performClick();
        assertEquals("http://localhost/1", loaded(browser));
        assertEquals(View.GONE, browser.data.getVisibility());
    }

    /**
     * Exact 480x800 specs give the list a fixed size to lay its rows out in.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void bookmarksListTheSeededSitesAndOpenOne() {
        StartActivity browser = start(StartActivity.class);
        // The bookmark rows are two levels down inside the data panel's first child.
        browser.btnBookmarks.performClick();
        ViewGroup rows = (ViewGroup) ((ViewGroup) browser.data.getChildAt(0)).getChildAt(0);
        // Nine rows, one for each seeded bookmark.
        assertEquals(9, rows.getChildCount());
        View vimeo = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Vimeo".equals(((TextView) rows.getChildAt(i).findViewById(R.id.text_title)).getText().toString())) {
                vimeo = rows.getChildAt(i);
            }
        }
        // If no row has that title, vimeo stays null and the click throws, failing the test.
        vimeo.performClick();
        assertEquals("https://vimeo.com/", loaded(browser));
        assertEquals(View.GONE, browser.data.getVisibility());
    }

    @Test
    public void providersTellARowFromTheTableAndRefuseUnknownUris() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Works on the application alone, with no activity, to test the providers directly.
        Uri first = visit(RuntimeEnvironment.getApplication(), "One", "http://localhost/1");
        visit(RuntimeEnvironment.getApplication(), "Two", "http://localhost/2");
        assertEquals(2, historyCount(RuntimeEnvironment.getApplication()));
        // A row Uri returns only that row: one moveToFirst succeeds and the next move fails.
        Cursor row = resolver.query(first, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("http://localhost/1", row.getString(row.getColumnIndex("url")));
        assertFalse(row.moveToNext());
        row.close();
        // Deleting by row Uri returns the number of rows removed, 1.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, historyCount(RuntimeEnvironment.getApplication()));

        // The bookmark table starts with the nine seeded rows.
        assertEquals(9, count(resolver.query(BookmarkProvider.BOOKMARK_URI, null, null, null, null)));
        Cursor vimeo = resolver.query(ContentUris.withAppendedId(BookmarkProvider.BOOKMARK_URI, 5), null, null, null, null);
        assertTrue(vimeo.moveToFirst());
        assertEquals("Vimeo", vimeo.getString(vimeo.getColumnIndex("title")));
        vimeo.close();

        // Each Uri uses a known authority with an unknown path; the query must throw
        // IllegalArgumentException, and fail() reports the Uri if it does not.
        for (Uri unknown : new Uri[]{Uri.parse("content://com.fast.video.downloader.manager.history/pages"),
                Uri.parse("content://com.fast.video.downloader.manager.bookmark/bookmark/new")}) {
            try {
                resolver.query(unknown, null, null, null, null);
                fail(unknown.toString());
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** Raising the schema version drops each table by its name and makes it again. */
    @Test
    public void upgradesRemakeTheHistoryAndBookmarkTables() {
        Context app = RuntimeEnvironment.getApplication();
        visit(app, "One", "http://localhost/1");
        // getInstance returns the helper's static instance, whose db field is the open database
        // passed to onUpgrade.
        HistoryProvider.DatabaseHelper history = HistoryProvider.DatabaseHelper.getInstance(app);
        // Upgrading from 1 to 2 drops the visit added above, leaving the history empty.
        history.onUpgrade(history.db, 1, 2);
        assertEquals(0, historyCount(app));
        BookmarkProvider.DatabaseHelper bookmarks = BookmarkProvider.DatabaseHelper.getInstance(app);
        bookmarks.onUpgrade(bookmarks.db, 1, 2);
        // After its upgrade the bookmark table again holds the nine seeded rows.
        assertEquals(9, bookmarks.getBookmarks().size());
    }
}
