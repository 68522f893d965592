/*
 * Turns one pushed chat JSON message into local state. dispatchChat checks the payload and builds
 * the sender and the receiving side as ChatUser objects. It then loads or creates the XSession
 * keyed by session type and sender id, updates its unread count, time and preview message, and
 * writes the chat row through saveChat. Types 1040, 1042 and 1101 instead rewrite the stored
 * content of an existing row through updateChatData, and type 99 marks an earlier message as
 * revoked through dispatchRevoke. Listeners learn of changes through EventBus events, and the
 * small helpers at the end decide whether a stored chat may still be revoked or deleted.
 */
package com.global.live.push.hanlder;

import android.content.ContentValues;
import android.text.TextUtils;

import com.global.base.json.account.MemberJson;
import com.global.base.json.chat.Chat;
import com.global.base.json.img.URLStruct;
import com.global.base.utils.LiveLogUtils;
import com.global.live.accont.AccountManager;
import com.global.live.analytics.LiveStatKt;
import com.global.live.api.ServerHelper;
import com.global.live.common.AppController;
import com.global.live.message.CrumbManagerImpl;
import com.global.live.push.MsgSyncManager;
import com.global.live.push.data.ChatRoom;
import com.global.live.push.data.ChatUser;
import com.global.live.push.data.XMessage;
import com.global.live.push.data.XSession;
import com.global.live.push.database.MessageDBHelper;
import com.global.live.push.database.XMessageDB;
import com.global.live.push.event.ChatInsertEvent;
import com.global.live.push.event.ChatRevokeEvent;
import com.global.live.push.event.ChatSpRefreshEvent;
import com.global.live.push.event.Session2TopEvent;
import com.global.live.push.event.SessionUpdateEvent;
import com.global.live.ui.badge.BadgeManager;
import com.solvevio.components.log.Z;
import com.solvevio.db.AbsSQLiteOpenHelper;
import com.solvevio.json.JSON;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.xl.basic.coreutils.log.XLLog;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no instance state; every write goes to the shared database
 * returned by MessageDBHelper.getDatabase.
 */
public class ChatHandler {

    /**
     * Length of the revoke window, three minutes in milliseconds (180000). getLeftOverTime adds it
     * to a message time given in seconds.
     */
    private static final long OVER_TIME = TimeUnit.MINUTES.toMillis(3);

    /**
     * Added to the unread count for a type 99 message in place of +1, and then clamped at 0 by
     * Math.max.
     */
    private static final int REVOKE_UNREAD_VAR = -1;


    /**
     * Handles one pushed message. It returns early, with nothing written, when from or content is
     * missing, the session type is not one of the six accepted values, or a room session (type 2
     * or 8) lacks to or xroom. It also returns early when a non-room session finds no logged-in
     * user, or when the type is 1013.
     */
    static void dispatchChat(JSONObject jsonObject) {
        XLLog.d("dispatchChat","私信---"+ jsonObject);
        JSONObject from = jsonObject.optJSONObject("from");
        if (from == null) {
            Z.e("ZY_MSG", "it has a empty from");
            return;
        }
        int sessionType = jsonObject.optInt("session_type");

        // A type 1040 message is always handled as session type 1, whatever session_type holds.
        // xType below still reads the raw field, but it is only used for room sessions.
        if (jsonObject.optInt("mtype") == 1040) {
            sessionType = 1;
        }

        if (sessionType != 1 && sessionType != 2 && sessionType != 8 && sessionType != 32 && sessionType != 1000 && sessionType != 1001) {
            Z.e("ZY_MSG", "xType is error!");
            return;
        }

        // Room sessions (types 2 and 8) name the receiving side in to. For the other types the
        // receiving side is the logged-in account, filled in below.
        JSONObject to = jsonObject.optJSONObject("to");
        if (sessionType == 8 || sessionType == 2) {
            if (to == null) {
                Z.e("ZY_MSG", "it has a empty to");
                return;
            }
        }

        JSONObject xroom = jsonObject.optJSONObject("xroom");
        if (sessionType == 2 || sessionType == 8) {
            if (xroom == null) {
                Z.e("ZY_MSG", "it has a empty xroom");
                return;
            }
        }
        // optString yields an empty string for a missing key, so the emptiness check below rejects
        // both a missing and an empty content.
        String msgContent = jsonObject.optString("content");
        // optBoolean defaults to false when the key is absent, so inner push stays enabled unless
        // the server says otherwise.
        Boolean no_inner_push = jsonObject.optBoolean("no_inner_push");
        String icon_url = jsonObject.optString("icon_url");
        int mtype2 = jsonObject.optInt("mtype2", 0);
        if (TextUtils.isEmpty(msgContent)) {
            Z.e("ZY_MSG", "it has a empty content");
            return;
        }

        // Read only to fill session_id on a newly built session; the session lookup itself uses
        // the sender id.
        long sessionId = jsonObject.optLong("session_id");
        int xType = jsonObject.optInt("session_type");
        // dd is the sender; its id becomes x_sid and x_other of the session and the from of the
        // stored chat.
        ChatUser dd = new ChatUser();
        dd.id = from.optLong("id");
        dd.avatar = from.optString("avatar");
        dd.name = from.optString("name");
        dd.gender = from.optInt("gender");
        dd.remark_name = from.optString("remark_name");
        dd.official = from.optInt("official");
        JSONObject fromAvatar = from.optJSONObject("avatar_urls");
        if (fromAvatar != null) {
            dd.avatar_urls = JSON.toJavaObject(fromAvatar, URLStruct.class);
        }
        // chatUser is the receiving side; it is stored as x_mask of the session and as the to of
        // the chat.
        ChatUser chatUser = new ChatUser();
        if (sessionType == 8 || sessionType == 2) {
            chatUser.id = to.optLong("id");
            chatUser.name = to.optString("name");
            chatUser.gender = to.optInt("gender");
            chatUser.avatar = to.optString("avatar");
            JSONObject avatarUrlsObj = to.optJSONObject("avatar_urls");
            if (avatarUrlsObj != null) {
                chatUser.avatar_urls = JSON.toJavaObject(avatarUrlsObj, URLStruct.class);
            }
        } else {
            // For non-room sessions the receiver is always the current account, so without user
            // info there is no receiver and the message is dropped.
            MemberJson member = AccountManager.getInstance().getAccount().getUserInfo();
            if (member == null) {
                return;
            }

            chatUser.id = member.getId();
            chatUser.avatar = member.getAvatar();
            chatUser.avatar_urls = member.getAvatar_urls();
            chatUser.gender = member.getGender();
            chatUser.name = member.getName();
        }

        // When isPrevent reports the sender as muted, the unread count is forced to 0 on every
        // path below.
        boolean isPreventDisturb = ZYMessageHandler.isPrevent(dd.id);

        ChatRoom chatRoom = null;
        if (sessionType == 2 || sessionType == 8) {
            if (xroom != null) {
                chatRoom = new ChatRoom();
                chatRoom.room_id = xroom.optLong("xroom_id");
                chatRoom.room_name = xroom.optString("subject");
                chatRoom.room_type = xType;
                chatRoom.room_data = xroom;
                chatRoom.room_mask = chatUser;
            }
        }
        long msgId = jsonObject.optLong("msgid");
        int msgType = jsonObject.optInt("mtype");
        long msgTime = jsonObject.optLong("time");
        String unsup = jsonObject.optString("unsup");

        // Plain text (type 1) is wrapped by convertTextMessage, so layout and storage see the
        // wrapped form. For example, content "hi" with note "n" becomes an object with content
        // "hi", newContent 1 and note "n".
        if (msgType == 1) {
            String note = jsonObject.optString("note");
            msgContent = convertTextMessage(msgContent, note);
        }

        // Type 1013 is dropped after parsing, before any session lookup or write.
        if (msgType == 1013) {
            return;
        }

        // Candidate preview message of the session; whether it replaces x_msg is decided further
        // down.
        XMessage message = new XMessage();
        message.msg_id = msgId;
        message.msg_type = msgType;
        message.content = msgContent;
        message.time = msgTime;
        message.unsup = unsup;
        message.msg_uid = dd.id;
        // The lookup key is the type and the sender id. A copy of a message the account sent
        // itself therefore resolves by its own id here, and is redirected to the touser session
        // below.
        XSession session = XMessageDB.getSessionBySid(sessionType, dd.id);
        //根据mtype 1050 1008 1010，如果当前是被删除者(在content中)，则不更新
        if (session == null) {
            // This runs only when no session exists yet. If content's hide_mid is positive and
            // equals the current account id, a session is built only in memory and never passed to
            // updateLocalSession. The chat row is still saved against it, and the method returns
            // without posting insert events.
            if (msgType == 1050 || msgType == 1008 || msgType == 1010) {
                JSONObject contentObj = JSON.parseObject(msgContent);
                // 说明是被删除掉的人
                long hideMid = contentObj.optLong("hide_mid");
                if (hideMid > 0 && hideMid == AccountManager.getInstance().getId()) {
                    XSession hiddenSession = new XSession();
                    hiddenSession.session_id = sessionId;
                    hiddenSession.session_type = sessionType;
                    hiddenSession.status = 0;
                    hiddenSession.x_mask = chatUser;
                    // Starts at 1 unread unless the sender is muted or the message is a revoke.
                    hiddenSession.unread = isPreventDisturb || msgType == 99 ? 0 : 1;
                    hiddenSession.x_other = dd;
                    hiddenSession.x_sid = dd.id;
                    hiddenSession.time = msgTime;
                    hiddenSession.weight = 0;
                    hiddenSession.x_last_msg_id = message.msg_id;

                    // For a self-sent copy, the interaction and dice updates target the session of
                    // touser, with x_sid set to that id. Nothing is saved for that copy.
                    if (dd.id == chatUser.id) {
                        Long toUserid = jsonObject.optLong("touser");
                        XSession session1 = XMessageDB.getSessionBySid(sessionType, toUserid);
                        if (session1 != null) {
                            session1.x_sid = toUserid;
                        }
                        checkIsInterActionMesUpdate(jsonObject, msgType, session1, chatUser.id, toUserid);
                        checkDiceStartUpdate(jsonObject, msgType, session1, chatUser.id, toUserid);
                    } else {
                        checkIsInterActionMesUpdate(jsonObject, msgType, hiddenSession, dd.id, chatUser.id);
                        checkDiceStartUpdate(jsonObject, msgType, hiddenSession, dd.id, chatUser.id);
                    }

                    Chat chat = new Chat();
                    chat.id = msgId;
                    chat.from = dd.id;
                    chat.to = chatUser.id;
                    chat.time = msgTime;
                    chat.type = msgType;
                    chat.content = msgContent;
                    chat.no_inner_push = no_inner_push;
                    chat.avatar = dd.avatar;
                    chat.avatar_urls = dd.avatar_urls;
                    chat.gender = dd.gender;
                    chat.name = dd.name;
                    chat.unsup = unsup;
                    chat.icon_url = icon_url;
                    chat.mtype2 = mtype2;
                    chat.layoutType = MsgSyncManager.generateChatLayoutType(false, msgType, msgContent);
                    if (dd.id != chatUser.id) {
                        saveChat(jsonObject, msgType, hiddenSession, chat);
                    }
                    return;
                }
            }
            // First message of a new session: unread starts at 1, or at 0 when the sender is muted
            // or the message is a revoke (99).
            session = new XSession();
            session.session_id = sessionId;
            session.session_type = sessionType;
            session.status = 0;
            session.x_mask = chatUser;
            session.unread = isPreventDisturb ? 0 : (msgType == 99 ? 0 : 1);
        } else {
            if (session.x_last_msg_id < msgId && msgId > 0) {
                // Unread changes only for a message id newer than the stored one, and never for id
                // 0. A revoke lowers unread by one but not below 0, and any other type raises it by one.
                session.unread = Math.max(0, session.unread + (msgType == 99 ? REVOKE_UNREAD_VAR : 1));
                session.x_last_msg_id = msgId;
                session.status = 0;
            }
            // Muting forces 0 even when the id check above did not run, for example on a duplicate
            // or older message id.
            session.unread = isPreventDisturb ? 0 : session.unread;
            session.session_type = sessionType;
        }

        // The sender profile is overwritten on every message, so the session always shows the
        // latest name and avatar sent.
        session.x_other = dd;
        session.x_sid = dd.id;

        session.weight = 0;
        // The time and x_last_msg_id only move forward, so an older message does not replace them.
        if (session.x_last_msg_id <= message.msg_id) {
            session.time = msgTime;
            session.x_last_msg_id = message.msg_id;
        }

        // Type 1101 edits an earlier stored row. content carries update_id, and that row's content
        // is replaced by the whole new content. A refresh event is then posted and processing
        // stops, with no session update and no new chat row. If no row has that id, nothing is
        // written. A parse failure is printed and handling continues below as for a normal
        // message.
        if (msgType == 1101) {
            try {
                JSONObject chatContent = new JSONObject(jsonObject.optString("content"));
                long msgidNew = chatContent.optLong("update_id");

                Chat oldChat = XMessageDB.loadChatAll(session, msgidNew);
                if (oldChat == null) {
                    return;
                }

                updateChatData(session, msgidNew, chatContent.toString());

                Chat chat = new Chat();
                chat.from = dd.id;
                chat.to = chatUser.id;
                EventBus.getDefault().post(new ChatSpRefreshEvent(chat));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // When the sender id equals the receiving id (a copy of the account's own message), only
        // the interaction and dice updates run. The session row, chat table and insert events are
        // left untouched.
        if (dd.id == chatUser.id) {
            XLLog.d("dispatchChat","ccccc_111111");
            Long toUserid = jsonObject.optLong("touser");
            XSession session1 = XMessageDB.getSessionBySid(sessionType, toUserid);
            if (session1 != null) {
                session1.x_sid = toUserid;
            }
            checkIsInterActionMesUpdate(jsonObject, msgType, session1, chatUser.id, toUserid);
            checkDiceStartUpdate(jsonObject, msgType, session1, chatUser.id, toUserid);
        } else {
            XLLog.d("dispatchChat","ccccc_22222");
            checkIsInterActionMesUpdate(jsonObject, msgType, session, dd.id, chatUser.id);
            checkDiceStartUpdate(jsonObject, msgType, session, dd.id, chatUser.id);
            // A revoke replaces the preview only when the session's current x_msg is the revoked
            // message (param.message_id). For example, an x_msg id of 500 with message_id 500
            // switches the preview to the revoke, while message_id 480 keeps the old preview.
            if (msgType == 99) {
                if(!TextUtils.isEmpty(message.content)) {
                    try {
                        org.json.JSONObject contentObject = JSON.toJSON(message.content);
                        org.json.JSONObject paramObject = contentObject.optJSONObject("param");
                        if (paramObject != null) {
                            if (session.x_msg != null) {
                                long oldMsgId = paramObject.optLong("message_id", -1);
                                if (session.x_msg.msg_id == oldMsgId) {
                                    session.x_msg = message;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Every other type becomes the preview. No id comparison is made here, unlike the
                // time and x_last_msg_id update above.
                session.x_msg = message;
            }
            // Room sessions keep a reference to the room and its id, and the room itself is saved
            // for later lookups.
            if (sessionType == 8 || sessionType == 2) {
                session.x_room = chatRoom;
                session.x_room_id = chatRoom.room_id;
                XMessageDB.saveChatRoom(chatRoom);
            }
            // This is the same hide_mid rule as for a new session: if the current account is the
            // hidden member, the existing session row is not updated.
            if (msgType == 1050 || msgType == 1008 || msgType == 1010) {
                JSONObject contentObj = JSON.parseObject(msgContent);
                // 说明是被删除掉的人
                long hideMid = contentObj.optLong("hide_mid");
                if (hideMid > 0 && hideMid == AccountManager.getInstance().getId()) {

                } else {
                    XMessageDB.updateLocalSession(session);
                }
            } else {
                XMessageDB.updateLocalSession(session);
            }


            // Types 32, 8 and 2 are also written through updateRealTogetherSession, in addition to
            // updateLocalSession.
            if (sessionType == 32 || sessionType == 8 || sessionType == 2) {
                XMessageDB.updateRealTogetherSession(session);
            }

            Chat chat = new Chat();
            chat.id = msgId;
            chat.from = dd.id;
            chat.to = chatUser.id;
            chat.time = msgTime;
            chat.type = msgType;
            chat.content = msgContent;
            chat.no_inner_push = no_inner_push;
            chat.avatar = dd.avatar;
            chat.avatar_urls = dd.avatar_urls;
            chat.gender = dd.gender;
            chat.name = dd.name;
            chat.unsup = unsup;
            chat.icon_url = icon_url;
            chat.mtype2 = mtype2;
            chat.layoutType = MsgSyncManager.generateChatLayoutType(false, msgType, msgContent);
            // saveChat returns true only for a revoke (99), which has already posted
            // SessionUpdateEvent and reloaded the crumbs. The badge reload and the three events
            // below are therefore skipped for it.
            if (dd.id != chatUser.id) {
                boolean hasUpdated = saveChat(jsonObject, msgType, session, chat);
                if (hasUpdated) {
                    return;
                }
            }

            // The badge is reloaded before the events are posted, so listeners that read badge
            // counts see the new unread value.
            BadgeManager.INSTANCE.reload();

            EventBus.getDefault().post(new ChatInsertEvent(chat));
            EventBus.getDefault().post(new SessionUpdateEvent());
            EventBus.getDefault().post(new Session2TopEvent());

            // Records a show statistic for these two types, with an empty parameter map.
            if (msgType == 1018) {
                LiveStatKt.liveEvent(AppController.instance, "show", "group_chat_room_share", new HashMap<String, Object>());
            } else if (msgType == 1017) {
                LiveStatKt.liveEvent(AppController.instance, "show", "group_chat_invite_card", new HashMap<String, Object>());
            }
            // Raw chat logging needs both debug flags set.
            if (ServerHelper.isSwitchDebug) {
                if (ServerHelper.isChatLogSave) {
                    LiveLogUtils.chatlog(jsonObject.toString(), chat.from, 1, chat.type);
                }
            }
        }
    }

    /**
     * Runs only for type 1040. It loads the stored row whose id is the incoming msgid and copies
     * question, answer, lock, question_msg_id, kind and question_id into the stored JSON. question
     * and answer are written under the keys msg and tips. The row is written back and a refresh
     * event is posted for the given from and to ids. Any exception is printed and swallowed, so
     * dispatchChat carries on.
     */
    private static void checkIsInterActionMesUpdate(JSONObject jsonObject, int msgType, XSession session, Long fromId, Long toId) {
        if (msgType == 1040) {
            try {
                JSONObject chatContent = new JSONObject(jsonObject.optString("content"));
                long msgidNew = jsonObject.optLong("msgid");
                String question = chatContent.optString("question");
                String answer = chatContent.optString("answer");
                Boolean lock = chatContent.optBoolean("lock");
                Long question_msg_id = chatContent.optLong("question_msg_id");
                int kind = chatContent.optInt("kind");
                int question_id = chatContent.optInt("question_id");

                Chat oldChat = XMessageDB.loadChat(session, msgidNew);
                JSONObject newContent = new JSONObject(oldChat.content);
                newContent.put("msg", question);
                newContent.put("tips", answer);
                newContent.put("lock", lock);
                newContent.put("question_msg_id", question_msg_id);
                newContent.put("kind", kind);
                newContent.put("question_id", question_id);

                updateChatData(session, msgidNew, newContent.toString());

                Chat chat = new Chat();
                chat.from = fromId;
                chat.to = toId;
                EventBus.getDefault().post(new ChatSpRefreshEvent(chat));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only for type 1042. It loads the stored row with the incoming msgid, sets its joined
     * flag from the new content, writes it back and posts a refresh event. Exceptions are printed
     * and swallowed.
     */
    private static void checkDiceStartUpdate(JSONObject jsonObject, int msgType, XSession session, Long fromId, Long toId) {
        if (msgType == 1042) {
            try {
                JSONObject chatContent = new JSONObject(jsonObject.optString("content"));
                long msgidNew = jsonObject.optLong("msgid");
                Boolean joined = chatContent.optBoolean("joined");

                Chat oldChat = XMessageDB.loadChat(session, msgidNew);
                JSONObject newContent = new JSONObject(oldChat.content);
                newContent.put("joined", joined);

                updateChatData(session, msgidNew, newContent.toString());

                Chat chat = new Chat();
                chat.from = fromId;
                chat.to = toId;
                EventBus.getDefault().post(new ChatSpRefreshEvent(chat));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts only msgid and content for one row of the session's chat table. It first tries an
     * update keyed on msgid, and if no row matched it inserts a row with status 0. The table is
     * created inside the same transaction when missing. If anything throws before
     * setTransactionSuccessful, endTransaction rolls the whole step back.
     */
    public static void updateChatData(XSession session, long msgIdNew, String updateContent) {
        SQLiteDatabase xdb = MessageDBHelper.getDatabase();
        String tableName = XMessageDB.generateChatTableName(session);
        xdb.beginTransaction();
        try {
            if (!AbsSQLiteOpenHelper.tableExist(xdb, tableName)) {
                XMessageDB.createXChatTable(xdb, tableName);
            }
            ContentValues values = new ContentValues();
            values.put("msgid", msgIdNew);
            // Content is stored as UTF-8 bytes rather than as a string.
            values.put("content", updateContent.getBytes(Charset.forName("UTF-8")));
            if (values.size() > 0) {
                long row = xdb.updateWithOnConflict(tableName, values, "msgid=?", new String[]{String.valueOf(msgIdNew)}, SQLiteDatabase.CONFLICT_IGNORE);
                // The update leaves status out, so an existing row keeps its status, for example a
                // revoked one. Only a newly inserted row gets status 0.
                if (row < 1) {
                    values.put("status", 0);
                    xdb.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            xdb.setTransactionSuccessful();
        } finally {
            xdb.endTransaction();
        }
    }

    /**
     * Same upsert as updateChatData but with all chat columns, taking the table from the given
     * session.
     */
    public static void saveChatData(XSession session, Chat chat) {
        SQLiteDatabase xdb = MessageDBHelper.getDatabase();
        String tableName = XMessageDB.generateChatTableName(session);
        xdb.beginTransaction();
        try {
            if (!AbsSQLiteOpenHelper.tableExist(xdb, tableName)) {
                XMessageDB.createXChatTable(xdb, tableName);
            }
            ContentValues values = new ContentValues();
            values.put("msgid", chat.id);
            values.put("fromuser", chat.from);
            values.put("touser", chat.to);
            values.put("mtype", chat.type);
            values.put("time", chat.time);
            values.put("unsup", chat.unsup);
            values.put("content", chat.content.getBytes(Charset.forName("UTF-8")));
            if (values.size() > 0) {
                long row = xdb.updateWithOnConflict(tableName, values, "msgid=?", new String[]{String.valueOf(chat.id)}, SQLiteDatabase.CONFLICT_IGNORE);
                if (row < 1) {
                    values.put("status", 0);
                    xdb.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            xdb.setTransactionSuccessful();
        } finally {
            xdb.endTransaction();
        }
    }

    /**
     * Writes the incoming chat into the session's table and returns true when dispatchChat should
     * stop. For type 99 it does not insert the revoke itself. Instead it marks the referenced
     * earlier row through dispatchRevoke inside this transaction, commits, posts
     * SessionUpdateEvent, reloads the crumbs and returns true. In that case the event is posted
     * before endTransaction runs in finally.
     */
    private static boolean saveChat(JSONObject jsonObject, int msgType, XSession session, Chat chat) {
        SQLiteDatabase xdb = MessageDBHelper.getDatabase();
        String tableName = XMessageDB.generateChatTableName(session);
        xdb.beginTransaction();
        try {
            if (!AbsSQLiteOpenHelper.tableExist(xdb, tableName)) {
                XMessageDB.createXChatTable(xdb, tableName);
            }
            if (msgType == 99) {
                removeRevokeImage(session, jsonObject);
                dispatchRevoke(jsonObject, xdb, tableName, true);
                xdb.setTransactionSuccessful();
                EventBus.getDefault().post(new SessionUpdateEvent());
                CrumbManagerImpl.getInstance().reload();
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("msgid", chat.id);
            values.put("fromuser", chat.from);
            values.put("touser", chat.to);
            values.put("mtype", chat.type);
            values.put("time", chat.time);
            values.put("unsup", chat.unsup);
            values.put("unsup", chat.unsup);
            values.put("content", chat.content.getBytes(Charset.forName("UTF-8")));
            if (values.size() > 0) {
                // Update first, insert only when no row has this msgid. A message pushed twice is
                // overwritten in place and keeps its stored status.
                long row = xdb.updateWithOnConflict(tableName, values, "msgid=?", new String[]{String.valueOf(chat.id)}, SQLiteDatabase.CONFLICT_IGNORE);
                if (row < 1) {
                    values.put("status", 0);
                    xdb.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            xdb.setTransactionSuccessful();
        } finally {
            xdb.endTransaction();
        }

        return false;
    }

    /**
     * Wraps text in a JSON object with a newContent marker and an optional note. On a
     * JSONException it returns the original text unchanged.
     */
    private static String convertTextMessage(String msgContent, String note) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("content", msgContent);
            object.put("newContent", 1);
            if (!TextUtils.isEmpty(note)) {
                object.put("note", note);
            }
            return JSON.toJSONString(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgContent;
    }

    private static void removeImage(Chat chat) {
    }

    /**
     * Reads param.message_id from content (-1 when absent) and updates that row to status 4,
     * emptying its content when clearContent is set. If no row matched, a row with that id is
     * inserted. It uses the caller's database and table and neither begins nor commits a
     * transaction itself. It returns false, with no write and no event, when content is empty.
     */
    public static boolean dispatchRevoke(JSONObject jsonObject, SQLiteDatabase xdb, String tableName, boolean clearContent) {
        long sessionId = jsonObject.optLong("session_id");
        String msgContent = jsonObject.optString("content");
        if (!TextUtils.isEmpty(msgContent)) {
            JSONObject contentObject = JSON.toJSON(msgContent);
            JSONObject paramObject = contentObject.optJSONObject("param");
            long oldMsgId = paramObject.optLong("message_id", -1);
            ContentValues values = new ContentValues();
            values.put("msgid", oldMsgId);
            values.put("status", 4);
            if (clearContent) {
                values.put("content", "".getBytes(Charset.forName("UTF-8")));
            }
            if (values.size() > 0) {
                long row = xdb.updateWithOnConflict(tableName, values, "msgid=?", new String[]{String.valueOf(oldMsgId)}, SQLiteDatabase.CONFLICT_IGNORE);
                if (row < 1) {
                    values.put("status", 0);
                    xdb.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // The event carries the session_id from the payload and the revoked message id, so
            // open chat screens can find the row.
            EventBus.getDefault().post(new ChatRevokeEvent(sessionId, oldMsgId));
            return true;
        }
        return false;
    }

    /**
     * Looks up the revoked message with fetchChat over the id range from message_id to message_id
     * + 1, and passes only the exact id match to removeImage. Any throwable is logged rather than
     * thrown, so saveChat's transaction continues.
     */
    public static void removeRevokeImage(XSession session, JSONObject jsonObject) {
        try {
            String msgContent = jsonObject.optString("content");
            if (!TextUtils.isEmpty(msgContent)) {
                JSONObject contentObject = JSON.toJSON(msgContent);
                JSONObject paramObject = contentObject.optJSONObject("param");
                long oldMsgId = paramObject.optLong("message_id", -1);
                List<Chat> chatList = XMessageDB.fetchChat(session, oldMsgId, oldMsgId + 1);
                if (chatList != null && !chatList.isEmpty()) {
                    for (Chat chat : chatList) {
                        if (chat.id == oldMsgId) {
                            removeImage(chat);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Z.e("ZY_MSG", e);
        }
    }

    private static boolean isOverTime(long msgTime) {
        return getLeftOverTime(msgTime) < 0;
    }

    /**
     * msgTime is in seconds and the result is in milliseconds. Example: msgTime 1000 s with the
     * clock at 1,100,000 ms gives 1,000,000 + 180,000 − 1,100,000 = 80,000 ms left. A negative
     * result means the window has passed.
     */
    public static long getLeftOverTime(long msgTime) {
        return msgTime * 1000 + OVER_TIME - System.currentTimeMillis();
    }

    /**
     * True only for the account's own message with status 0 that is still inside the revoke
     * window. A time below 1 (unknown) also counts as inside the window.
     */
    public static boolean isSupportRevoke(Chat chat, boolean isFromSelf) {
        return chat != null && isFromSelf && chat.status == 0 && (chat.time < 1 || !isOverTime(chat.time));
    }

    /**
     * Only a chat with status 0 can be deleted, so a revoked row (status 4) cannot.
     */
    public static boolean isSupportDelete(Chat chat) {
        return chat != null && chat.status == 0;
    }

}
