/*
 * Gives the app's database calls by passing each one straight to the
 * android.database.sqlite.SQLiteDatabase handle held in db. Instances come from
 * SQLiteOpenHelper.wrap in this package. Queries return their platform cursors wrapped, so callers
 * receive the com.tencent.wcdb.Cursor type.
 */
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;

/**
 * Host stand-in for WCDB's SQLiteDatabase, whose engine is a native library (Android builds only):
 * the same calls, done by the platform's SQLite.
 */
public final class SQLiteDatabase {
    /**
     * These values equal the platform's CONFLICT_* constants of the same names, so
     * insertWithOnConflict and updateWithOnConflict pass them through unchanged.
     */
    public static final int CONFLICT_ROLLBACK = 1;
    public static final int CONFLICT_ABORT = 2;
    public static final int CONFLICT_FAIL = 3;
    public static final int CONFLICT_IGNORE = 4;
    public static final int CONFLICT_REPLACE = 5;

    public interface CursorFactory {
    }

    /**
     * Adds nothing to CursorWrapper; it only lets a platform cursor be returned as
     * com.tencent.wcdb.Cursor.
     */
    private static final class HostCursor extends CursorWrapper implements Cursor {
        HostCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    /**
     * Package-private so SQLiteOpenHelper.wrap can tell whether this wrapper still holds the
     * handle it was just given.
     */
    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        // The platform's two-argument execSQL rejects null bindArgs, so null becomes an empty
        // array.
        db.execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        String[] args = null;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length];
            // The platform rawQuery takes String[], so each argument becomes its String.valueOf
            // text; for example, 42 becomes "42".
            for (int i = 0; i < args.length; i++) args[i] = String.valueOf(selectionArgs[i]);
        }
        return new HostCursor(db.rawQuery(sql, args));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
