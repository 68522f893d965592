/*
 * Opens the database file through an android.database.sqlite.SQLiteOpenHelper built in the
 * constructor. That helper sends each lifecycle callback back to this class's overridable methods,
 * wrapping the handle first. wrap keeps one SQLiteDatabase wrapper per platform handle, and
 * getWritableDatabase, getReadableDatabase and the callbacks all share it. close drops the cached
 * wrapper, so the next get builds a wrapper around the reopened handle.
 */
package com.tencent.wcdb.database;

import android.content.Context;

/**
 * Host stand-in for WCDB's SQLiteOpenHelper (native library, Android builds only): opens the same
 * database file with the platform's SQLite and calls the same callbacks.
 */
public abstract class SQLiteOpenHelper {
    private final String name;
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.name = name;
        // The factory argument is not used; the platform helper always gets null and makes its
        // default cursors.
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                // Each callback gets the wrapper, so subclasses only ever see this package's
                // SQLiteDatabase.
                SQLiteOpenHelper.this.onConfigure(wrap(db));
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    /**
     * Reuses the cached wrapper while the platform helper returns the same handle. For example,
     * two getWritableDatabase calls return one object, and a different handle replaces the cache.
     * It is synchronized with close so a reset cannot interleave with a rebuild.
     */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.db != db) database = new SQLiteDatabase(db);
        return database;
    }

    public String getDatabaseName() {
        return name;
    }

    public SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
        // Clearing the cache makes the next get wrap the newly opened handle instead of the closed
        // one.
        database = null;
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * The platform helper calls this when the file's version is above the requested one. Throwing
     * here makes that open fail.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new IllegalStateException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
