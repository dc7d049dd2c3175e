/*
 * Serves a SQLite table of visited pages (url, title, creation time) to other components as a
 * ContentProvider, with one URI for the whole table and one for a single row by numeric id.
 * onCreate builds the nested DatabaseHelper and caches a writable database. query, insert and
 * delete fetch the database from dbHelper on each call, while update uses the database cached in
 * onCreate. Each write sends a change notification, and query cursors watch the authority root so
 * open lists can refresh. DatabaseHelper also offers a direct title/url search that returns at
 * most five History items, newest first.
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

public class HistoryProvider extends ContentProvider {

    public static final String tag = HistoryProvider.class.getSimpleName();
    public static final Uri historyUri = Uri.parse("content://com.fast.video.downloader.manager.history/history");
    public static final Uri historyIdUri = Uri.parse("content://com.fast.video.downloader.manager.history/history/#");
    /**
     * Code 101 matches the whole table and 102 matches one row, where '#' accepts only a numeric
     * segment; any other URI gives NO_MATCH, and every operation throws IllegalArgumentException
     * on it.
     */
    static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.fast.video.downloader.manager.history", "history", 101);
        uriMatcher.addURI("com.fast.video.downloader.manager.history", "history/#", 102);
    }

    DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        AppConfig.logMessage(tag,"Entering in onCreate Method Provider. ");
        Context context = getContext();
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        if(database == null){
            AppConfig.logMessage(tag, "Returning false ");
            return false;
        }else {
            AppConfig.logMessage(tag, "Returning true " + database);
            return true;
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppConfig.logMessage(tag,"Entering in Query Method. ");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 101:
                queryBuilder.setTables(DatabaseHelper.TABLE_NAME);
                break;
            case 102:
                queryBuilder.setTables(DatabaseHelper.TABLE_NAME);
                queryBuilder.appendWhere(DatabaseHelper.KEY_ID + " = " +
                        uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // With no sort order supplied, rows come back ascending by _id, which follows insertion
        // order because the key is AUTOINCREMENT.
        if (sortOrder == null || sortOrder.equals("")) {
            sortOrder = DatabaseHelper.KEY_ID;
        }
        AppConfig.logMessage(tag, "Querying cursor..");
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        AppConfig.logMessage("useAuthorityUri ", " true");
        // The cursor is registered on the authority root rather than the request URI, so
        // notifications sent for the table URI or any row URI below it also reach this cursor.
        cursor.setNotificationUri(App.context.getContentResolver(),
                Uri.parse("content://" + "com.fast.video.downloader.manager.history"));
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Neither URI declares a MIME type, so callers always get null here.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        AppConfig.logMessage(tag,"Entering in insert method. ");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        Uri nUri = null;
        switch (uriMatcher.match(uri)) {
            case 101 :
                id = db.insert(DatabaseHelper.TABLE_NAME, null, values);
                if (id > 0) {
                    nUri = ContentUris.withAppendedId(historyUri, id);
                }
                if (nUri != null) {
                    App.context.getContentResolver().notifyChange(nUri, null);
                }
                break;
            case 102:
                id = db.insert(DatabaseHelper.TABLE_NAME, null, values);
                if (id > 0) {
                    nUri = ContentUris.withAppendedId(historyIdUri, id);
                }
                if (nUri != null) {
                    App.context.getContentResolver().notifyChange(nUri, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        return nUri;
    }

    @Nullable
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        AppConfig.logMessage(tag,"Entering in delete method. ");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount;
        // In the table case a null selection removes every row. In the row case the WHERE becomes
        // "_id=<id>" plus " AND (selection)" when a selection is given, and selectionArgs bind
        // only to placeholders in that caller selection.
        switch (uriMatcher.match(uri)) {
            case 101 :
                deleteCount = db.delete(DatabaseHelper.TABLE_NAME,
                        selection, selectionArgs);
                break;
            case 102:
                String id = uri.getLastPathSegment();
                deleteCount = db.delete(DatabaseHelper.TABLE_NAME,
                        DatabaseHelper.KEY_ID + "=" + id +
                                (!TextUtils.isEmpty(selection) ?
                                        " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI in delete: " + uri);

        }
        // The notification goes out for the request URI even when deleteCount is 0.
        App.context.getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    @Nullable
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppConfig.logMessage(tag,"Entering in update method. ");
        int count;
        // The WHERE clause is built the same way as in delete, e.g. .../history/3 with selection
        // "title=?" gives "_id = 3 AND (title=?)".
        switch (uriMatcher.match(uri)) {
            case 101:
                count = database.update(DatabaseHelper.TABLE_NAME, values, selection, selectionArgs);
                break;
            case 102:
                count = database.update(DatabaseHelper.TABLE_NAME, values, DatabaseHelper.KEY_ID + " = " +
                        uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "")
                        , selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("UnSupported URI. " + uri);
        }
        App.context.getContentResolver().notifyChange(uri,null);
        return count;
    }

    /**
     * Opens or creates history_db at version 1. The constructor requests a writable database at
     * once, which runs onCreate on first use, and it keeps that handle in db for searchHistory and
     * close.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "history_db";
        public static final String TABLE_NAME = "history";
        public static final String KEY_ID = "_id";
        public static final String KEY_URL = "url";
        public static final String KEY_TITLE = "title";
        public static final String KEY_CREATED_AT = "created_at";
        public static final int DATABASE_VERSION = 1;
        /**
         * created_at is filled by SQLite with the current UTC time whenever an insert leaves it
         * out.
         */
        public static final String DATABASE_CREATE =
                "CREATE TABLE " + TABLE_NAME + "(" +
                        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        KEY_URL + " VARCHAR, " +
                        KEY_TITLE+" VARCHAR,  "+
                        KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP " +
                        ");";

        private static DatabaseHelper instance;
        public SQLiteDatabase db;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            db = getWritableDatabase();
        }

        /**
         * Reuses the shared helper only while its database is open; after close() or on first
         * call, a new helper and connection are built.
         */
        public static DatabaseHelper getInstance(Context context){
            if(instance == null || instance.db == null|| !instance.db.isOpen()){
                instance = new DatabaseHelper(context);
            }
            return instance;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            AppConfig.logMessage("DatabaseHelper: ", "Creating table in onCreate... ");
            db.execSQL(DATABASE_CREATE);
            AppConfig.logMessage("DatabaseHelper: ", "Table Created..");
        }
        @Override
        public synchronized void close() {
            // Closes the handle opened in the constructor before the base class releases its own.
            if (db != null)
                db.close();
            super.close();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DATABASE_VERSION drops the table and recreates it empty, so every stored
            // history row is lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
        public final List<History> searchHistory(String query){
            final List<History> hList = new ArrayList<>();
            final String MY_QUERY = "SELECT * FROM " + TABLE_NAME +
                    " WHERE " + DatabaseHelper.KEY_TITLE + " LIKE ? OR " +
                    DatabaseHelper.KEY_URL + " LIKE ? "  + " ORDER BY " + DatabaseHelper.KEY_CREATED_AT +
                    " DESC LIMIT 5";
            // The same "%query%" pattern is bound to both placeholders, so a row matches when its
            // title or url contains the text anywhere; "cat" becomes "%cat%", and a null query
            // becomes the literal pattern "%null%".
            final String pattern = "%" + query + "%";
            Cursor c = db.rawQuery(MY_QUERY, new String[]{pattern, pattern});
            int i = 0;
            if(c.moveToFirst()){
                do {
                    History h = new History();
                    // Columns are read by position. SELECT * follows the CREATE order (_id, url,
                    // title, created_at), so index 1 is url and index 2 is title.
                    h.url = c.getString(1);
                    h.title = c.getString(2);
                    h.icon = R.drawable.ic_history;
                    hList.add(h);
                    i++;
                    // The counter stops the loop after five items, matching the LIMIT in the SQL.
                    if(i >= 5)
                        break;
                }while (c.moveToNext());
            }
            c.close();
            return hList;
        }
    }

}
