/*
 * Stores fan records for each account in the shared message database, in a table named msg_fans_
 * plus the login id. Each row is keyed by fan id and holds a read flag, a status and the fan
 * encoded as UTF-8 JSON. addFans inserts a fan or updates it in place, and for the signed-in
 * account it then either calls the one registered listener or reloads badges and posts an update
 * event. Reads return only rows with status 1, newest first, in pages of up to 1000. removeFan
 * hides a row without deleting it, and autoDelete trims large tables.
 */
package com.global.live.message.fans.model;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.global.live.accont.AccountManager;
import com.global.live.push.database.MessageDBHelper;
import com.global.live.push.event.NotifyUpdateEvent;
import com.global.live.ui.badge.BadgeManager;
import com.solvevio.db.AbsSQLiteOpenHelper;
import com.solvevio.json.JSON;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class FansDatabaseHelper {

    /**
     * The same charset encodes the content blobs on write and decodes them on read. Changing it on
     * only one side would garble every stored fan.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * There is a single static listener for the whole process, and each call to the setter
     * replaces it. While it is set, it takes the place of the badge reload and the event post.
     */
    private static OnFansChangeListener listener;

    /**
     * addFans ignores the returned boolean.
     */
    public interface OnFansChangeListener {
        boolean onChange(Fans fans);
    }

    public interface MsgFans {

        String _ID = "mid";
        String IS_READ = "is_read";
        String TIME = "update_time";
        String CONTENT = "content";
        /**
         * The %s takes the table name. Status defaults to 1, so a new row is visible to counts and
         * pages unless a write sets it otherwise.
         */
        String TABLE_TEMPLATE = "CREATE TABLE IF NOT EXISTS %s  (mid integer(64) PRIMARY KEY NOT NULL,is_read integer(32) default 0,status integer(32) default 1,content blob,update_time integer(64) default 0);";
        String STATUS = "status";
        /**
         * Serves both as the initial capacity of the result list and as the SQL LIMIT of one page.
         */
        int PageSize = 1000;
    }

    /**
     * Passing null clears the listener, so addFans goes back to reloading badges and posting the
     * event.
     */
    static void setOnFansChangeListener(OnFansChangeListener listener) {
        FansDatabaseHelper.listener = listener;
    }

    /**
     * Notifies only when the write changed a row and loginId is the account signed in now. Writes
     * for any other account are stored silently.
     */
    public static void addFans(long loginId, Fans fans) {
        if (_addFan(loginId, fans)) {
            if (loginId == AccountManager.getInstance().getId()) {
                if (listener != null) listener.onChange(fans);
                else {
                    BadgeManager.INSTANCE.reload();
                    EventBus.getDefault().post(new NotifyUpdateEvent());
                }
            }
        }
    }

    /**
     * Ids below 1 give null, and the callers treat null as having no table.
     */
    private static String getFansTable(long loginId) {
        if (loginId < 1) return null;
        return "msg_fans_" + loginId;
    }

    /**
     * Counts unread, visible rows of the signed-in account. A missing table or an empty cursor
     * gives 0.
     */
    public static int getFansCount(){
        long loginId = AccountManager.getInstance().getId();
        SQLiteDatabase database = MessageDBHelper.getDatabase();
        String table = null;
        table = getFansTable(loginId);
        if (AbsSQLiteOpenHelper.tableExist(database, table)){

            // mid is the primary key and NOT NULL, so counting it equals counting the rows that
            // match.
            String sql = "select count(" + MsgFans._ID + ") from " + table + " where is_read=0 and status=1";

            try (Cursor cursor = database.rawQuery(sql, null)) {
                if (cursor != null){
                    if (cursor.moveToFirst()){
                        return cursor.getInt(0);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns fans with update_time strictly below time, newest first, at most 1000. A row whose
     * time equals the argument is left out.
     */
    static List<Fans> getOldFansByTime(final long loginId, long time) {
        List<Fans> fansList = new ArrayList<>(MsgFans.PageSize);
        SQLiteDatabase database = MessageDBHelper.getDatabase();
        String table = getFansTable(loginId);
        if (AbsSQLiteOpenHelper.tableExist(database, table)){
            // The time is written into the SQL text as a number literal, so no bind arguments are
            // passed.
            String selection = MsgFans.TIME + "<" + time + " and "+ MsgFans.STATUS + "=1 ";
            String sortOrder = MsgFans.TIME + " desc";
            String limitCount = String.valueOf(MsgFans.PageSize);
            String sql = SupportSQLiteQueryBuilder.builder(table)
                    .columns(new String[]{MsgFans._ID, MsgFans.IS_READ, MsgFans.CONTENT, MsgFans.TIME})
                    .selection(selection, null)
                    .orderBy(sortOrder)
                    .limit(limitCount).create().getSql();
            try (Cursor cursor = database.rawQuery(sql, null)) {
                // Column indexes are looked up once, before the loop, and not on every row.
                int indexForContent = cursor.getColumnIndex(MsgFans.CONTENT);
                int indexForIsRead = cursor.getColumnIndex(MsgFans.IS_READ);
                int indexForTime = cursor.getColumnIndex(MsgFans.TIME);
                Fans fans;
                String content;
                while (cursor.moveToNext()) {
                    byte[] data = cursor.getBlob(indexForContent);
                    // Rows whose content is null or empty are skipped, such as a row written when
                    // the JSON came out empty.
                    if (data == null) {
                        continue;
                    }
                    content = new String(data, UTF_8);
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    fans = JSON.parseObject(content, Fans.class);
                    // The is_read and update_time columns override the values parsed from JSON.
                    // makeReadStatus changes only the column, so the JSON copy can be stale.
                    int isRead = cursor.getInt(indexForIsRead);
                    long time1 = cursor.getLong(indexForTime);
                    fans.isRead = isRead;
                    fans.time = time1;
                    fansList.add(fans);
                }
            }
        }
        return fansList;
    }

    /**
     * Rejects a null fan, a fan id below 1 or a login id below 1. If fan 42 already exists, the
     * ignored insert returns -1, the update then changes 1 row, and the result is true. It is
     * false only when neither statement took effect.
     */
    private static boolean _addFan(long loginId, Fans fan) {
        if (fan == null || fan.id < 1) return false;
        if (loginId < 1) return false;
        SQLiteDatabase database = MessageDBHelper.getDatabase();
        String table = getFansTable(loginId);
        checkTable(database, table);
        ContentValues cv = new ContentValues();
        cv.put(MsgFans._ID, fan.id);
        // The same values also feed the update path, so re-adding a fan marks it unread again and
        // sets status back to 1, which shows a removed fan again.
        cv.put(MsgFans.IS_READ, 0);
        cv.put(MsgFans.TIME, fan.time);
        cv.put(MsgFans.STATUS, 1);
        String json = JSON.toJSONString(fan);
        // With empty JSON the content column is left out. An insert then stores null content, and
        // an update keeps the old content.
        if (!TextUtils.isEmpty(json)) {
            cv.put(MsgFans.CONTENT,json.getBytes(UTF_8));
        }
        // fall back to an update when the row already exists
        return database.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE) >= 0 ||
                database.updateWithOnConflict(table, cv,
                        MsgFans._ID + "=?", new String[]{String.valueOf(fan.id)},
                        SQLiteDatabase.CONFLICT_IGNORE) > 0;
    }

    /**
     * Creates the table from the template on first use. Each writer needs this before it inserts
     * or updates.
     */
    private static void checkTable(SQLiteDatabase database, String table) {
        if (!AbsSQLiteOpenHelper.tableExist(database, table))
            database.execSQL(String.format(MsgFans.TABLE_TEMPLATE, table));
    }


    /**
     * @param loginId be sure who looks at the fans
     */
    public static void makeReadStatus(final long loginId) {
        // Marks every row read, whatever its status. If the table is missing it is only created,
        // since there is nothing to mark.
        ContentValues values = new ContentValues();
        values.put(MsgFans.IS_READ, 1);

        final SQLiteDatabase database = MessageDBHelper.getDatabase();
        String table = getFansTable(loginId);
        // The database is fetched before this check, but a null table name makes the method return
        // without writing.
        if (TextUtils.isEmpty(table)) return;
        if (!AbsSQLiteOpenHelper.tableExist(database, table)) {
            database.execSQL(String.format(MsgFans.TABLE_TEMPLATE, table));
        } else {
            database.updateWithOnConflict(table, values, null, null, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Writes only is_read and content and leaves status unchanged. Returns true only if a row with
     * the fan's id already existed, because nothing is inserted.
     */
    public static boolean updateFanReadAndStatus(long loginId, Fans fan) {
        String table = getFansTable(loginId);
        if (TextUtils.isEmpty(table)) return false;
        final SQLiteDatabase database = MessageDBHelper.getDatabase();
        if (!AbsSQLiteOpenHelper.tableExist(database, table)) {
            database.execSQL(String.format(MsgFans.TABLE_TEMPLATE, table));
        }
        ContentValues values = new ContentValues();
        // isRead is widened to long before it is stored in the ContentValues.
        values.put(MsgFans.IS_READ, (long) fan.isRead);
        String json = JSON.toJSONString(fan);
        if (!TextUtils.isEmpty(json)) {
            values.put(MsgFans.CONTENT,json.getBytes(UTF_8));
        }
        return database.updateWithOnConflict(table, values,
                MsgFans._ID + "=?", new String[]{String.valueOf(fan.id)},
                SQLiteDatabase.CONFLICT_IGNORE) > 0;
    }


    /**
     * A soft delete: status -1 and read 1 hide the row from getFansCount and getOldFansByTime. The
     * row stays in the table, so addFans can bring it back through its update path.
     */
    static boolean removeFan(long loginId, Fans fans) {
        String table = getFansTable(loginId);
        if (TextUtils.isEmpty(table)) return false;
        final SQLiteDatabase database = MessageDBHelper.getDatabase();
        if (!AbsSQLiteOpenHelper.tableExist(database, table)) {
            database.execSQL(String.format(MsgFans.TABLE_TEMPLATE, table));
        }
        ContentValues values = new ContentValues();
        values.put(MsgFans.IS_READ, 1);
        values.put(MsgFans.STATUS, -1);
        return database.updateWithOnConflict(table, values,
                MsgFans._ID + "=?", new String[]{String.valueOf(fans.id)},
                SQLiteDatabase.CONFLICT_IGNORE) > 0;
    }

    /**
     * The count covers every row, including soft-deleted ones.
     */
    static void autoDelete(final long loginId) {
        SQLiteDatabase database = MessageDBHelper.getDatabase();
        String table = getFansTable(loginId);
        if (AbsSQLiteOpenHelper.tableExist(database, table)) {
            // rowid and mid are selected only so the cursor can report a row count.
            try (Cursor cursor = database.rawQuery("select rowid," + MsgFans._ID + " from " + table, null)) {
                int count = cursor.getCount();
                // keep only the newest 1000 rows once the table reaches 2000
                if (count >= 2000) {
                    // Keeps the 1000 rows with the highest rowid. rowid is unique within a table,
                    // so update_time never breaks a tie. For example, 2500 rows become 1000, and
                    // 1500 are deleted.
                    database.execSQL("delete from " + table + " where rowid not in (select rowid from " + table + " order by rowid desc," + MsgFans.TIME + " desc limit 1000);");
                }
            }
        }
    }
}
