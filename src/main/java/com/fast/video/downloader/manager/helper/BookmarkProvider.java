/*
 * Content provider serving a single SQLite bookmark table under its own authority. One path
 * addresses the whole table and one addresses a single row by numeric id. Each operation maps the
 * URI through URI_MATCHER to that table and, for the id path, to an extra _id condition combined
 * with any caller selection; unknown URIs throw IllegalArgumentException. Writes send change
 * notifications, and query registers its cursor on the authority URI so those notifications reach
 * it. The nested DatabaseHelper creates and seeds the table and also offers a direct getBookmarks
 * read.
 */
package com.fast.video.downloader.manager.helper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.model.History;

import java.util.ArrayList;
import java.util.List;

public class BookmarkProvider extends ContentProvider {
    public static final String TAG = BookmarkProvider.class.getSimpleName();
    private SQLiteDatabase database;

    public static final Uri BOOKMARK_URI = Uri.parse("content://com.fast.video.downloader.manager.bookmark/bookmark");
    public static final Uri BOOKMARK_ID_URI = Uri.parse("content://com.fast.video.downloader.manager.bookmark/bookmark/#");


    /**
     * Maps the bookmark path to URI_BOOKMARK and the bookmark path plus a numeric segment to
     * URI_BOOKMARK_ID. Anything else yields NO_MATCH and falls to the default branches that throw.
     */
    static final UriMatcher URI_MATCHER;
    private static final int URI_BOOKMARK = 101;
    private static final int URI_BOOKMARK_ID = 102;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.fast.video.downloader.manager.bookmark", "bookmark", URI_BOOKMARK);
        URI_MATCHER.addURI("com.fast.video.downloader.manager.bookmark", "bookmark/#", URI_BOOKMARK_ID);
    }


    DatabaseHelper dbHelper;


    @Override
    public boolean onCreate() {
        AppConfig.logMessage(TAG, "Entering in onCreate Method Provider. ");
        Context context = getContext();
        dbHelper = new DatabaseHelper(context);
        // Keeps the opened database in the field that update relies on; query, insert and delete
        // instead ask dbHelper for a writable database on each call.
        database = dbHelper.getWritableDatabase();
        if (database == null) {
            AppConfig.logMessage(TAG, "Returning false ");
            return false;
        }
        AppConfig.logMessage(TAG, "Returning true " + database);
        return true;
    }


    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppConfig.logMessage(TAG, "Entering in Query Method. ");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case URI_BOOKMARK:
                qb.setTables(DatabaseHelper.BOOKMARK_TABLE_NAME);
                break;
            case URI_BOOKMARK_ID:
                qb.setTables(DatabaseHelper.BOOKMARK_TABLE_NAME);
                // For a URI ending in 7 this adds "_id = 7", which the builder ANDs with any
                // caller selection.
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);

        }

        // A null or empty sort order falls back to _id ascending.
        if (sortOrder == null || sortOrder.equals("")) {
            sortOrder = DatabaseHelper.ID;
        }
        AppConfig.logMessage(TAG, "Querying cursor..");
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);
        AppConfig.logMessage("useAuthorityUri ", " true");
        // The cursor is registered on the authority root, and cursor observers also watch
        // descendant URIs. As a result, notifyChange on any bookmark URI from insert, delete or
        // update marks this cursor as changed, so loaders watching it can reload.
        c.setNotificationUri(App.context.getContentResolver(), Uri.parse("content://com.fast.video.downloader.manager.bookmark"));
        return c;
    }


    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is declared for either path.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        AppConfig.logMessage(TAG, "Entering in insert method. ");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri _uri = null;
        long rowID = 0;
        switch (URI_MATCHER.match(uri)) {
            case URI_BOOKMARK:
                rowID = db.insert(DatabaseHelper.BOOKMARK_TABLE_NAME, null, values);
                // SQLiteDatabase.insert returns -1 on failure. A failed insert therefore leaves
                // _uri null, sends no notification and returns null to the caller.
                if (rowID > 0) {
                    _uri = ContentUris.withAppendedId(BOOKMARK_URI, rowID);
                }
                if (_uri != null)
                    App.context.getContentResolver().notifyChange(_uri, null);
                break;
            case URI_BOOKMARK_ID:
                // Any id in the incoming URI is ignored. The row gets the id the insert produces,
                // and that id is appended to BOOKMARK_ID_URI to form the returned URI.
                rowID = db.insert(DatabaseHelper.BOOKMARK_TABLE_NAME, null, values);
                if (rowID > 0) {
                    _uri = ContentUris.withAppendedId(BOOKMARK_ID_URI, rowID);
                }
                if (_uri != null)
                    App.context.getContentResolver().notifyChange(_uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);

        }

        return _uri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        AppConfig.logMessage(TAG, "Entering in delete method. ");
        int rowsDeleted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case URI_BOOKMARK:
                rowsDeleted = db.delete(DatabaseHelper.BOOKMARK_TABLE_NAME, selection, selectionArgs);
                break;

            case URI_BOOKMARK_ID:
                String id = uri.getLastPathSegment();

                // For example, deleting the URI ending in 5 with selection "title=?" runs "_id=5
                // AND (title=?)"; with no selection it runs just "_id=5".
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(DatabaseHelper.BOOKMARK_TABLE_NAME,
                            DatabaseHelper.ID + "=" + id,
                            selectionArgs);

                } else {
                    rowsDeleted = db.delete(DatabaseHelper.BOOKMARK_TABLE_NAME,
                            DatabaseHelper.ID + "=" + id
                                    + " AND ("
                                    + selection
                                    + ')',
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI in delete: " + uri);


        }
        // Notifies with the URI as given, once per call, even when no row matched.
        App.context.getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppConfig.logMessage(TAG, "Entering in update method. ");
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case URI_BOOKMARK:
                // Uses the database field opened in onCreate rather than asking dbHelper again.
                count = database.update(DatabaseHelper.BOOKMARK_TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case URI_BOOKMARK_ID:
                // Builds the same id-plus-selection condition as delete, for example "_id = 5 AND
                // (url=?)", or "_id = 5" alone when the selection is empty.
                count = database.update(
                        DatabaseHelper.BOOKMARK_TABLE_NAME,
                        values,
                        DatabaseHelper.ID
                                + " = "
                                + uri.getLastPathSegment()
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("UnSupported URI. " + uri);
        }
        App.context.getContentResolver().notifyChange(uri, null);
        return count;
    }


    /**
     * SQLiteOpenHelper for bookmark_db. Its constructor opens the database at once, which runs
     * onCreate on first use, so the table and seed rows exist before any query.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        static final String BOOKMARK_TABLE_NAME = "bookmark";
        static final String ID = "_id";
        static final String DB_NAME = "bookmark_db";
        static final String URL = "url";
        static final String TITLE = "title";
        private static DatabaseHelper instance = null;
        static final String CREATED_DATE = "created_at";
        static final int VERSION = 1;
        /**
         * Column order is _id, url, title, created_at; getBookmarks reads url and title by
         * positions 1 and 2, so this order must be kept. created_at defaults to the insert time,
         * which getBookmarks sorts by.
         */
        static final String TABLE_QUERY = "CREATE TABLE " + BOOKMARK_TABLE_NAME +
                "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                URL + " VARCHAR, " +
                TITLE + " VARCHAR, " +
                " " + CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP " +
                ");";
        public SQLiteDatabase db;

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
            db = this.getWritableDatabase();
        }

        /**
         * Returns the cached helper while its database is still open, and builds a new one when
         * there is none or the last one was closed.
         */
        public static DatabaseHelper getInstance(Context c) {
            if (instance == null || instance.db == null || !instance.db.isOpen()) {
                instance = new DatabaseHelper(c);
            }
            return instance;
        }

        /**
         * Closes the handle kept in db before letting the base class close its own.
         */
        @Override
        public synchronized void close() {
            if (db != null)
                db.close();
            super.close();
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            AppConfig.logMessage("DatabaseHelper: ", "Creating table in onCreate... ");
            db.execSQL(TABLE_QUERY);
            // Seeds nine rows with fixed ids 1 to 9. Because _id is AUTOINCREMENT, later inserts
            // get ids above 9.
            db.execSQL("insert into " + BOOKMARK_TABLE_NAME + "(" + ID + "," + URL + "," + TITLE + ") values(1,'https://www.google.com','Google')");
            db.execSQL("insert into " + BOOKMARK_TABLE_NAME + "(" + ID + "," + URL + "," + TITLE + ") values(2,'https://www.facebook.com/','Facebook')");
            db.execSQL("insert into " + BOOKMARK_TABLE_NAME + "(" + ID + "," + URL + "," + TITLE + ") values(3,'https://www.instagram.com/','Instagram')");
            db.execSQL("insert into " + BOOKMARK_TABLE_NAME + "(" + ID + "," + URL + "," + TITLE + ") values(4,'https://www.dailymotion.com/','Dailymotion')");
            db.execSQL("insert into " + BOOKMARK_TABLE_NAME + "(" + ID + "," + URL + "," + TITLE + ") values(5,'https://vimeo.com/','Vimeo')");
            db.execSQL("insert into " + BOOKMARK_TABLE_NAME + "(" + ID + "," + URL + "," + TITLE + ") values(6,'http://www.metacafe.com/','Metacafe')");
            db.execSQL("insert into " + BOOKMARK_TABLE_NAME + "(" + ID + "," + URL + "," + TITLE + ") values(7,'https://liveleak.com/','Liveleak')");
            db.execSQL("insert into " + BOOKMARK_TABLE_NAME + "(" + ID + "," + URL + "," + TITLE + ") values(8,'https://www.funnyordie.com/','Funny Or die')");
            db.execSQL("insert into " + BOOKMARK_TABLE_NAME + "(" + ID + "," + URL + "," + TITLE + ") values(9,'http://www.vuclip.com/','VUClip')");
            AppConfig.logMessage("DatabaseHelper: ", "Table Created..");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Moving to a higher VERSION drops the table, losing all added bookmarks, and
            // recreates it with only the seeded rows.
            db.execSQL("DROP TABLE IF EXISTS " + BOOKMARK_TABLE_NAME);
            onCreate(db);
        }

        public final List<History> getBookmarks() {
            List<History> list = new ArrayList<History>();
            // Rows come newest first by created_at, and SELECT * keeps the column order declared
            // in TABLE_QUERY.
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.BOOKMARK_TABLE_NAME + " ORDER BY  " + DatabaseHelper.CREATED_DATE + " DESC ", null);
            if (cursor.moveToFirst()) {
                do {
                    History history = new History();
                    history.url = cursor.getString(1);
                    history.title = cursor.getString(2);
                    // Every entry gets the same bookmark drawable as its icon; the _id column is
                    // not copied into the History.
                    history.icon = R.drawable.ic_bookmark;
                    list.add(history);
                } while (cursor.moveToNext());
            }
            // The cursor is closed once all rows are copied, leaving the returned list independent
            // of the database.
            cursor.close();
            return list;
        }
    }
}
