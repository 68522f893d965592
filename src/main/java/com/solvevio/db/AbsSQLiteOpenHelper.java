package com.solvevio.db;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * Base of the app's WCDB databases, with the helpers they share.
 */
public abstract class AbsSQLiteOpenHelper extends SQLiteOpenHelper {

    protected AbsSQLiteOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * True when the database has a table of that name. A null database or name gives false.
     */
    public static boolean tableExist(SQLiteDatabase database, String table) {
        if (database == null || TextUtils.isEmpty(table)) {
            return false;
        }
        try (Cursor cursor = database.rawQuery(
                "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }
}
