/*
 * Keeps a SQLite table that maps each url to a file path, a date and a last-access time, so cached
 * files can be found again and removed later. Callers must call open() before any other method,
 * since save, findByUrl and evictExpired all use the database that open() sets. Every hit in
 * findByUrl also writes the current time into that row's last_accessed. evictExpired runs at most
 * once a day per process and deletes files whose rows are both old and idle for an hour, then
 * deletes those rows.
 */
package com.xy.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

final class CacheStore {

    /**
     * The database file name comes from StringCodec.decode when the class loads, and the helper
     * passes it to SQLiteOpenHelper at version 1.
     */
    private static final String DB_NAME = StringCodec.decode("YWR0YWxvc19zZGtfY2FjaGUuZGI=");
    private static final String[] COLUMNS = {"url", "date", "last_accessed", "filename"};

    /**
     * Static, so the once-a-day throttle in evictExpired is shared by every CacheStore in the
     * process; the start value 0 lets the first call run at once.
     */
    private static long lastCleanupTime = 0;

    private CacheDbHelper dbHelper;
    /**
     * Null until open() runs, and every method that touches the table reads this field.
     */
    private SQLiteDatabase database;

    CacheStore(Context context) {
        dbHelper = new CacheDbHelper(context);
    }

    /**
     * Insert or update keyed on url. The existence check goes through findByUrl, which already
     * rewrites last_accessed, and the update then overwrites the row with the entry's own four
     * values, so the stored last_accessed ends up as entry.lastAccessed.
     */
    synchronized void save(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("url", entry.url);
        values.put("date", entry.date);
        values.put("last_accessed", entry.lastAccessed);
        values.put("filename", entry.filename);
        CacheEntry cacheEntry = findByUrl(entry.url);
        if (cacheEntry != null) {
            database.update("cache", values, "url=?", new String[]{entry.url});
        } else {
            database.insert("cache", null, values);
        }
    }

    /**
     * getWritableDatabase creates the table through onCreate on first use; returning this lets a
     * caller chain the call, as in new CacheStore(ctx).open().
     */
    synchronized CacheStore open() {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    private synchronized void deleteByUrl(String url) {
        database.delete("cache", "url=?", new String[]{url});
    }

    /**
     * Returns null when no row has the url. A hit is not read-only: lastAccessed is set to now and
     * written back, which keeps a row that is in use outside evictExpired's one-hour idle window.
     */
    synchronized CacheEntry findByUrl(String url) {
        Cursor cursor = database.query("cache", COLUMNS, "url=?", new String[]{url}, null, null, null);

        if (cursor == null) {
            return null;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        CacheEntry entry = new CacheEntry();
        entry.url = url;
        entry.date = cursor.getLong(cursor.getColumnIndex("date"));
        entry.lastAccessed = System.currentTimeMillis();
        entry.filename = cursor.getString(cursor.getColumnIndex("filename"));

        cursor.close();

        ContentValues values = new ContentValues();
        values.put("url", entry.url);
        values.put("date", entry.date);
        values.put("last_accessed", entry.lastAccessed);
        values.put("filename", entry.filename);

        database.update("cache", values, "url=?", new String[]{entry.url});

        return entry;
    }

    synchronized void evictExpired() {
        // The throttle time is stored before the query runs, so a pass that finds nothing still
        // blocks the next try for a full day.
        if (lastCleanupTime + 1000 * 60 * 60 * 24 > System.currentTimeMillis()) { // 1 day
            return;
        }
        lastCleanupTime = System.currentTimeMillis();

        // Worked case: with now = T, a row qualifies only if date < T - 86,400,000 and
        // last_accessed < T - 3,600,000, so a file saved two days ago but looked up thirty minutes
        // ago stays.
        Cursor cursor = database.query("cache", COLUMNS, "date + " + (1000 * 60 * 60 * 24) + " < " + lastCleanupTime + " AND last_accessed + " + (1000 * 60 * 60) + " < " + lastCleanupTime, null, null, null, null); // 1 hour

        if (cursor == null) {
            return;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        do {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String filename = cursor.getString(cursor.getColumnIndex("filename"));
            File file = new File(filename);
            // A row is deleted once its file is gone; a file that cannot be deleted keeps its row.
            if (file.exists()) {
                if (file.delete()) {
                    deleteByUrl(url);
                }
            } else {
                deleteByUrl(url);
            }
        } while (cursor.moveToNext());

        cursor.close();
    }

    private static class CacheDbHelper extends SQLiteOpenHelper {

        CacheDbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // url is the primary key, so each url has at most one row; the DATETIME columns hold
            // the millisecond longs written by save and findByUrl.
            db.execSQL("CREATE TABLE cache( url TEXT PRIMARY KEY, date DATETIME, last_accessed DATETIME, filename TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every cached row, while the files on disk are left as they
            // are.
            db.execSQL("DROP TABLE IF EXISTS cache");
            onCreate(db);
        }

    }

    /**
     * Holder for one table row; lastAccessed is in System.currentTimeMillis units, and
     * evictExpired compares date on the same scale.
     */
    static class CacheEntry {

        String url;
        String filename;
        long date;
        long lastAccessed;

    }

}
