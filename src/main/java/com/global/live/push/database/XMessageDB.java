package com.global.live.push.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.global.base.json.chat.Chat;
import com.global.live.accont.AccountManager;
import com.global.live.push.MsgSyncManager;
import com.global.live.push.data.ChatRoom;
import com.global.live.push.data.XMessage;
import com.global.live.push.data.XSession;
import com.solvevio.db.AbsSQLiteOpenHelper;
import com.solvevio.json.JSON;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Local store of private chats, per signed-in account:
 * <ul>
 * <li>x_session_&lt;mid&gt;: one row per session (session_type, x_sid), the session as JSON plus
 * the range of message ids already fetched from the server (sync_begin .. sync_end);</li>
 * <li>x_sync_&lt;mid&gt;: the session sync cursor per sync type (the newest message id seen);</li>
 * <li>x_chat_&lt;mid&gt;_&lt;type&gt;_&lt;sid&gt;: the messages of one session (content as UTF-8 bytes,
 * status 4 for revoked);</li>
 * <li>x_room_&lt;mid&gt;: the rooms sessions of type 2 and 8 belong to.</li>
 * </ul>
 * Messages being sent have negative local ids until the server assigns the real one. All values go
 * into the SQL as arguments; only table names are built from the account and session ids.
 */
public class XMessageDB {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String CHAT_TABLE_TEMPLATE = "CREATE TABLE IF NOT EXISTS %s (msgid INTEGER PRIMARY KEY NOT NULL, "
            + "fromuser INTEGER DEFAULT 0, touser INTEGER DEFAULT 0, mtype INTEGER DEFAULT 0, time INTEGER DEFAULT 0, "
            + "unsup TEXT, content BLOB, status INTEGER DEFAULT 0);";

    private static long lastLocalId;

    private static long mid() {
        return AccountManager.getInstance().getId();
    }

    private static String sessionTable() {
        return "x_session_" + mid();
    }

    private static String syncTable() {
        return "x_sync_" + mid();
    }

    private static String roomTable() {
        return "x_room_" + mid();
    }

    private static SQLiteDatabase db() {
        SQLiteDatabase db = MessageDBHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + sessionTable() + " (session_type INTEGER NOT NULL, x_sid INTEGER NOT NULL, "
                + "data BLOB, time INTEGER DEFAULT 0, weight INTEGER DEFAULT 0, unread INTEGER DEFAULT 0, "
                + "sync_begin INTEGER DEFAULT 0, sync_end INTEGER DEFAULT 0, PRIMARY KEY(session_type, x_sid));");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + syncTable() + " (stype INTEGER PRIMARY KEY NOT NULL, last_sync INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + roomTable() + " (room_id INTEGER PRIMARY KEY NOT NULL, data BLOB);");
        return db;
    }

    // ------------------------------------------------------------------ ids and tables

    /**
     * A new id for a message being sent: negative, so it never collides with a server id, and
     * unique within the process.
     */
    public static synchronized long generateLocalId() {
        long id = -System.currentTimeMillis();
        if (id >= lastLocalId) {
            id = lastLocalId - 1;
        }
        lastLocalId = id;
        return id;
    }

    public static String generateChatTableName(XSession session) {
        return "x_chat_" + mid() + "_" + session.session_type + "_" + session.x_sid;
    }

    public static void createXChatTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format(CHAT_TABLE_TEMPLATE, tableName));
    }

    private static String chatTable(SQLiteDatabase db, XSession session) {
        String table = generateChatTableName(session);
        if (!AbsSQLiteOpenHelper.tableExist(db, table)) {
            createXChatTable(db, table);
        }
        return table;
    }

    // ------------------------------------------------------------------ sessions

    /**
     * Stores the sessions the server sent for sync type stype and moves its cursor to the newest
     * message among them. Local message ranges of known sessions are kept.
     *
     * @return true when at least one session was stored
     */
    public static boolean saveSession(int stype, JSONArray sessions) {
        if (sessions == null || sessions.length() == 0) {
            return false;
        }
        SQLiteDatabase db = db();
        boolean saved = false;
        long lastSync = getLastSessionSync(stype);
        db.beginTransaction();
        try {
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject item = sessions.optJSONObject(i);
                XSession session = item == null ? null : JSON.parseObject(item.toString(), XSession.class);
                if (session == null) {
                    continue;
                }
                writeSession(db, session);
                lastSync = Math.max(lastSync, session.x_last_msg_id);
                saved = true;
            }
            ContentValues values = new ContentValues();
            values.put("stype", stype);
            values.put("last_sync", lastSync);
            db.insertWithOnConflict(syncTable(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return saved;
    }

    /**
     * The newest message id of the sessions synced for stype; 0 before the first sync.
     */
    public static long getLastSessionSync(int stype) {
        try (Cursor cursor = db().rawQuery("SELECT last_sync FROM " + syncTable() + " WHERE stype=?",
                new String[]{String.valueOf(stype)})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    /**
     * Inserts or replaces the session, keeping its stored message range.
     */
    public static void updateLocalSession(XSession session) {
        if (session == null) {
            return;
        }
        writeSession(db(), session);
    }

    private static void writeSession(SQLiteDatabase db, XSession session) {
        ContentValues values = new ContentValues();
        values.put("data", JSON.toJSONString(session).getBytes(UTF_8));
        values.put("time", session.time);
        values.put("weight", session.weight);
        values.put("unread", session.unread);
        String[] key = {String.valueOf(session.session_type), String.valueOf(session.x_sid)};
        int rows = db.updateWithOnConflict(sessionTable(), values, "session_type=? AND x_sid=?", key, SQLiteDatabase.CONFLICT_IGNORE);
        if (rows < 1) {
            values.put("session_type", session.session_type);
            values.put("x_sid", session.x_sid);
            db.insertWithOnConflict(sessionTable(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static XSession getSessionBySid(int sessionType, long sid) {
        try (Cursor cursor = db().rawQuery("SELECT data FROM " + sessionTable() + " WHERE session_type=? AND x_sid=?",
                new String[]{String.valueOf(sessionType), String.valueOf(sid)})) {
            return cursor.moveToFirst() ? readSession(cursor, 0) : null;
        }
    }

    /**
     * The sessions of one type (1 private chats, 1001 the ones not replied to ...), pinned and
     * newest first.
     */
    public static List<XSession> loadSessions(int sessionType) {
        List<XSession> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT data FROM " + sessionTable()
                        + " WHERE session_type=? AND x_sid<>0 ORDER BY weight DESC, time DESC",
                new String[]{String.valueOf(sessionType)})) {
            while (cursor.moveToNext()) {
                XSession session = readSession(cursor, 0);
                if (session != null) {
                    list.add(session);
                }
            }
        }
        return list;
    }

    /**
     * Sessions with members the user has not talked to (the no-reply sessions, type 1001).
     */
    public static List<XSession> loadStrangerSessions() {
        return loadSessions(1001);
    }

    private static XSession readSession(Cursor cursor, int column) {
        byte[] data = cursor.getBlob(column);
        return data == null ? null : JSON.parseObject(new String(data, UTF_8), XSession.class);
    }

    public static void readSession(XSession session) {
        session.unread = 0;
        updateLocalSession(session);
    }

    /**
     * Puts a session back in the list (status 0).
     */
    public static void showSession(XSession session) {
        session.status = 0;
        updateLocalSession(session);
    }

    /**
     * Sessions of the play-together types (2, 8, 32) are summed up in one entry of their type
     * (x_sid 0), which shows the newest of them. This brings that entry up to date with session.
     */
    public static void updateRealTogetherSession(XSession session) {
        XSession summary = getSessionBySid(session.session_type, 0);
        if (summary == null || summary.time <= session.time) {
            summary = JSON.parseObject(JSON.toJSONString(session), XSession.class);
            summary.x_sid = 0;
        }
        summary.unread = sumUnread(session.session_type);
        updateLocalSession(summary);
    }

    /**
     * Recounts the unread messages of a play-together type into its summary entry.
     */
    public static void updateTogetherSessionUnReadCount(int sessionType) {
        XSession summary = getSessionBySid(sessionType, 0);
        if (summary != null) {
            summary.unread = sumUnread(sessionType);
            updateLocalSession(summary);
        }
    }

    /**
     * Unread messages over the sessions of one type.
     */
    public static int getUnreadCount(int sessionType) {
        return sumUnread(sessionType);
    }

    private static int sumUnread(int sessionType) {
        try (Cursor cursor = db().rawQuery("SELECT sum(unread) FROM " + sessionTable() + " WHERE session_type=? AND x_sid<>0",
                new String[]{String.valueOf(sessionType)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public static void saveChatRoom(ChatRoom chatRoom) {
        if (chatRoom == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("room_id", chatRoom.room_id);
        values.put("data", JSON.toJSONString(chatRoom).getBytes(UTF_8));
        db().insertWithOnConflict(roomTable(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ------------------------------------------------------------------ messages

    /**
     * Oldest message id fetched from the server for the session (0 when none is).
     */
    public static long getSyncBegin(XSession session) {
        return syncRange(session)[0];
    }

    /**
     * Newest message id fetched from the server for the session (0 when none is).
     */
    public static long getSyncEnd(XSession session) {
        return syncRange(session)[1];
    }

    private static long[] syncRange(XSession session) {
        try (Cursor cursor = db().rawQuery("SELECT sync_begin, sync_end FROM " + sessionTable() + " WHERE session_type=? AND x_sid=?",
                new String[]{String.valueOf(session.session_type), String.valueOf(session.x_sid)})) {
            return cursor.moveToFirst() ? new long[]{cursor.getLong(0), cursor.getLong(1)} : new long[]{0L, 0L};
        }
    }

    /**
     * Stores the messages the server sent for the range begin .. end and widens the session's
     * fetched range by them.
     *
     * @param hasContinue the server has more messages in that range
     * @return true when at least one message was stored
     */
    public static boolean saveChats(XSession session, long begin, long end, JSONArray messages, boolean hasContinue) {
        if (messages == null || messages.length() == 0) {
            return false;
        }
        SQLiteDatabase db = db();
        long[] range = syncRange(session);
        long syncBegin = range[0];
        long syncEnd = range[1];
        boolean saved = false;
        db.beginTransaction();
        try {
            String table = chatTable(db, session);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message == null) {
                    continue;
                }
                Chat chat = parseChat(message);
                if (chat.id <= 0) {
                    continue;
                }
                writeChat(db, table, chat);
                syncBegin = syncBegin <= 0 ? chat.id : Math.min(syncBegin, chat.id);
                syncEnd = Math.max(syncEnd, chat.id);
                saved = true;
            }
            if (saved) {
                ContentValues values = new ContentValues();
                values.put("sync_begin", syncBegin);
                values.put("sync_end", syncEnd);
                int rows = db.updateWithOnConflict(sessionTable(), values, "session_type=? AND x_sid=?",
                        new String[]{String.valueOf(session.session_type), String.valueOf(session.x_sid)}, SQLiteDatabase.CONFLICT_IGNORE);
                if (rows < 1) {
                    writeSession(db, session);
                    db.updateWithOnConflict(sessionTable(), values, "session_type=? AND x_sid=?",
                            new String[]{String.valueOf(session.session_type), String.valueOf(session.x_sid)}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return saved;
    }

    private static Chat parseChat(JSONObject message) {
        Chat chat = new Chat();
        chat.id = message.optLong("msgid", message.optLong("id"));
        JSONObject from = message.optJSONObject("from");
        chat.from = from != null ? from.optLong("id") : message.optLong("fromuser");
        JSONObject to = message.optJSONObject("to");
        chat.to = to != null ? to.optLong("id") : message.optLong("touser");
        chat.type = message.optInt("mtype", message.optInt("type"));
        chat.time = message.optLong("time");
        chat.content = message.optString("content");
        chat.unsup = message.optString("unsup", null);
        chat.status = message.optInt("status");
        return chat;
    }

    /**
     * Stores a message of the user's; when the server has given it its id (chat.id differs from
     * localId) the row of the local id is replaced.
     */
    public static void updateLocalChat(XSession session, Chat chat, long localId) {
        if (session == null || chat == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            String table = chatTable(db, session);
            if (chat.id != localId) {
                db.delete(table, "msgid=?", new String[]{String.valueOf(localId)});
            }
            writeChat(db, table, chat);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void writeChat(SQLiteDatabase db, String table, Chat chat) {
        ContentValues values = new ContentValues();
        values.put("msgid", chat.id);
        values.put("fromuser", chat.from);
        values.put("touser", chat.to);
        values.put("mtype", chat.type);
        values.put("time", chat.time);
        values.put("unsup", chat.unsup);
        values.put("content", chat.content == null ? new byte[0] : chat.content.getBytes(UTF_8));
        values.put("status", chat.status);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Messages with ids from begin up to (not including) end, oldest first; end 0 or less means no
     * upper limit. Messages still being sent (negative ids) are not in any range.
     */
    public static ArrayList<Chat> fetchChat(XSession session, long begin, long end) {
        SQLiteDatabase db = db();
        String table = chatTable(db, session);
        if (end > 0) {
            return queryChats(db, "SELECT * FROM " + table + " WHERE msgid>=? AND msgid<? ORDER BY msgid",
                    new String[]{String.valueOf(begin), String.valueOf(end)});
        }
        return queryChats(db, "SELECT * FROM " + table + " WHERE msgid>=? ORDER BY msgid",
                new String[]{String.valueOf(begin)});
    }

    /**
     * All messages of the session in time order, including those still being sent.
     */
    public static List<Chat> loadChats(XSession session) {
        SQLiteDatabase db = db();
        return queryChats(db, "SELECT * FROM " + chatTable(db, session) + " ORDER BY time, msgid", null);
    }

    /**
     * One message, or null when it is not stored or was revoked.
     */
    public static Chat loadChat(XSession session, long msgId) {
        Chat chat = loadChatAll(session, msgId);
        return chat != null && chat.status == 4 ? null : chat;
    }

    /**
     * One message whatever its state, or null when it is not stored.
     */
    public static Chat loadChatAll(XSession session, long msgId) {
        SQLiteDatabase db = db();
        List<Chat> chats = queryChats(db, "SELECT * FROM " + chatTable(db, session) + " WHERE msgid=?",
                new String[]{String.valueOf(msgId)});
        return chats.isEmpty() ? null : chats.get(0);
    }

    /**
     * The newest message id stored for the session; 0 when it has none.
     */
    public static long getLastChatId(XSession session) {
        SQLiteDatabase db = db();
        try (Cursor cursor = db.rawQuery("SELECT max(msgid) FROM " + chatTable(db, session), null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    public static void deleteChat(XSession session, Chat chat) {
        SQLiteDatabase db = db();
        db.delete(chatTable(db, session), "msgid=?", new String[]{String.valueOf(chat.id)});
    }

    /**
     * After a message was removed, shows the newest remaining one as the session's last message.
     */
    public static void updateLastChatOnSession(XSession session, Chat chat) {
        SQLiteDatabase db = db();
        List<Chat> last = queryChats(db, "SELECT * FROM " + chatTable(db, session) + " ORDER BY time DESC, msgid DESC LIMIT 1", null);
        if (last.isEmpty()) {
            session.x_msg = null;
        } else {
            XMessage message = new XMessage();
            message.update(last.get(0));
            session.x_msg = message;
        }
        updateLocalSession(session);
    }

    private static ArrayList<Chat> queryChats(SQLiteDatabase db, String sql, String[] args) {
        ArrayList<Chat> list = new ArrayList<>();
        long self = mid();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            int msgid = cursor.getColumnIndex("msgid");
            int fromuser = cursor.getColumnIndex("fromuser");
            int touser = cursor.getColumnIndex("touser");
            int mtype = cursor.getColumnIndex("mtype");
            int time = cursor.getColumnIndex("time");
            int unsup = cursor.getColumnIndex("unsup");
            int content = cursor.getColumnIndex("content");
            int status = cursor.getColumnIndex("status");
            while (cursor.moveToNext()) {
                Chat chat = new Chat();
                chat.id = cursor.getLong(msgid);
                chat.from = cursor.getLong(fromuser);
                chat.to = cursor.getLong(touser);
                chat.type = cursor.getInt(mtype);
                chat.time = cursor.getLong(time);
                chat.unsup = cursor.getString(unsup);
                byte[] data = cursor.getBlob(content);
                chat.content = data == null ? "" : new String(data, UTF_8);
                chat.status = cursor.getInt(status);
                chat.layoutType = MsgSyncManager.generateChatLayoutType(chat.from == self, chat.type, chat.content);
                list.add(chat);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ all

    /**
     * Forgets every session, message and sync cursor of the account, so everything is fetched
     * again from the server.
     */
    public static void cleanDatabase() {
        SQLiteDatabase db = MessageDBHelper.getDatabase();
        String prefix = "x_chat_" + mid() + "_";
        List<String> tables = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name GLOB ?",
                new String[]{prefix + "*"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        tables.add(sessionTable());
        tables.add(syncTable());
        tables.add(roomTable());
        for (String table : tables) {
            if (!TextUtils.isEmpty(table)) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
        }
    }
}
