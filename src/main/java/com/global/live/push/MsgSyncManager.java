/*
 * Keeps the local chat store in step with the server chat service. It builds JSON request bodies,
 * sends them through ChatSyncService calls created by HttpEngine2, writes the results into
 * XMessageDB and announces changes over EventBus. Session sync runs from bindClient through
 * syncSession or syncNoReplySession into autoSyncSession, which fetches sessions after the stored
 * sync point, saves them and caches group enter info, the last report time and top mids on the
 * singleton. Sending starts in the public sendChat, which uploads any local image or voice file,
 * rewrites the chat content and stored row, then calls the private sendChat to post the message
 * and map the reply onto the chat and session. Read receipts, deletes and cleaning are one-off
 * requests; cleanSession, deleteSession and deleteMessage retry once before reporting failure.
 */
package com.global.live.push;

import android.text.TextUtils;

import com.example.matisse.matisse.media.LocalMedia;
import com.example.upload.listener.UploadFinishCallback;
import com.global.base.json.chat.Chat;
import com.global.base.json.live.ChatGroupEnterJson;
import com.global.base.upload.Uploader;
import com.global.base.upload.impl.SoundUploader;
import com.global.base.utils.ToastUtil;
import com.global.live.accont.AccountManager;
import com.global.live.message.ChatType;
import com.global.live.message.CrumbManagerImpl;
import com.global.live.process.GameInstance;
import com.global.live.push.api.ChatSyncService;
import com.global.live.push.callback.OnChatSyncListener;
import com.global.live.push.data.ChatResult;
import com.global.live.push.data.XSession;
import com.global.live.push.database.XMessageDB;
import com.global.live.push.event.ChatUpdateEvent;
import com.global.live.push.event.Session2TopEvent;
import com.global.live.push.event.SessionUpdateEvent;
import com.global.live.push.service.HiyaMessageService;
import com.global.live.ui.badge.BadgeManager;
import com.solvevio.common.PathManager;
import com.solvevio.components.log.Z;
import com.solvevio.components.log.ZLog;
import com.solvevio.json.JSON;
import com.solvevio.media.FFmpeg;
import com.solvevio.network.EmptyData;
import com.solvevio.network.HttpEngine2;
import com.xl.basic.coreutils.log.XLLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Static helpers build requests and handle single-session operations. Instance members hold
 * session-sync results and the status of the latest send, shared by every caller of getInstance.
 */
public class MsgSyncManager {
    private static final String TAG = "MsgSyncManager";
    /**
     * Holds the sync point used by the most recent session request. It is one value for all
     * session types. A non-resume sync resets it to -1. A resumed sync is skipped when the stored
     * sync point still equals this value.
     */
    private static long LAST_SYNC = -1;
    /**
     * Page size sent as "limit" in each session request.
     */
    private static final int WIFI_SYNC_SESSION = 100;
    /**
     * Page size sent as "limit" in each message request built by createMessageRequest.
     */
    private static final int WIFI_SYNC_MESSAGE = 100;
    private static final int MAX_SYNC_COUNT = 50;
    private static final String SYNC_STATE_OVER = "OVER";
    /**
     * Compared case-insensitively with the "state" field of a message response. A match tells
     * saveChats and ChatResult that more messages remain in the range.
     */
    public static final String SYNC_STATE_CONTINUE = "CONTINUE";

    /**
     * Holds the last non-null group_enter_info parsed from a session response. The shown code
     * never sets it back to null. Once it is set, every later session sync posts update events,
     * even when no session changed.
     */
    public ChatGroupEnterJson chatGroupEnterJson;

    /**
     * Overwritten by each session response; optLong yields 0 when last_report_time is absent.
     */
    public Long lastReportTime = 0L;
    /**
     * Replaced in full whenever a session response carries a top_mids array. It is left unchanged
     * when the array is absent.
     */
    public ArrayList<Long> topMids = new ArrayList<>();

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so only one
     * instance is ever created and no explicit locking is needed.
     */
    private static class ChatSyncManagerLoader {
        private static final MsgSyncManager INSTANCE = new MsgSyncManager();
    }

    public static MsgSyncManager getInstance() {
        return ChatSyncManagerLoader.INSTANCE;
    }


    /**
     * For mask 32, last_mid is sent as-is. Otherwise the request begins after the last known id,
     * and 0 stays 0. Example: last_mid 500 gives msgid_begin 501 with mask 21 and 500 with mask
     * 32. A JSONException only prints a trace, and the partly filled object is still returned.
     */
    private static JSONObject createSessionRequest(long last_mid, long count, int session_mask, boolean no_reply) {
        JSONObject obj = new JSONObject();
        try {
            if (session_mask == 32) {
                obj.put("msgid_begin", last_mid);
            } else {
                obj.put("msgid_begin", last_mid == 0 ? 0 : last_mid + 1);
            }
            obj.put("mask", session_mask);
            obj.put("anonymous_mask", 1);
            obj.put("limit", count);
            obj.put("no_reply", no_reply);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * id_begin is made exclusive in the same way, so 120 becomes 121 and 0 stays 0. "me" is added
     * only for a positive mask, and syncChat passes -1 for session types that should omit it.
     * session_id is added only when the server has assigned one (value above 0).
     */
    public static JSONObject createMessageRequest(long sid, long id_begin, long id_end, long sessionId, int stype, long mask) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fromuser", sid);
            obj.put("session_type", stype);
            obj.put("id_begin", id_begin == 0 ? 0 : id_begin + 1);
            obj.put("id_end", id_end);
            if (mask > 0) {
                obj.put("me", mask);
            }
            if (sessionId > 0) {
                obj.put("session_id", sessionId);
            }
            obj.put("limit", WIFI_SYNC_MESSAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Builds the body of a read receipt. sessionAllRead passes the session owner's mask id and the
     * id of the last stored chat as msgid.
     */
    private static JSONObject createReadRequest(long ownerMid, long sessionId, int stype, long mid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("session_id", sessionId);
            obj.put("session_type", stype);
            obj.put("fromuser", ownerMid);
            obj.put("msgid", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Outcome callback for the clean and delete operations. With retry, onFailure fires only after
     * the second attempt fails.
     */
    public interface OnResultListener {
        void onSuccess();
        void onFailure(Throwable throwable);
    }

    /**
     * Starts with retry enabled, so one failed request is re-sent once before the listener hears
     * of the failure.
     */
    public static void cleanSession(final XSession session, OnResultListener listener) {
        cleanSession(session, true, listener);
    }

    private static void cleanSession(final XSession session, final boolean retry, OnResultListener listener) {
        // A negative session id or last message id skips the request entirely, and the listener is
        // still told it succeeded.
        if (session.session_id < 0 || session.x_last_msg_id < 0) {
            Z.e(TAG, "session.session_id or session.x_last_msg_id < 0");
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("session_id", session.session_id);
            object.put("session_type", session.session_type);
            object.put("msgid", session.x_last_msg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler and callbacks arrive on the main thread. On error
        // with retry true, the same call is repeated with retry false, so there are at most two
        // attempts. Success is reported from onNext.
        HttpEngine2.createAPI(ChatSyncService.class)
                .cleanMessages(object)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EmptyData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Z.e(TAG, e);
                        e.printStackTrace();
                        if (retry) {
                            cleanSession(session, false, listener);
                        } else if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(EmptyData emptyData) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
    }

    /**
     * Fire-and-forget form with no listener; one retry still applies.
     */
    public static void deleteSession(XSession session) {
        deleteSession(session, true, null);
    }

    public static void deleteSession(XSession session, OnResultListener listener) {
        deleteSession(session, true, listener);
    }

    /**
     * Follows the same rules as cleanSession: negative ids report success without a request, and
     * there is one retry before onFailure. The only difference is the deleteSession endpoint.
     */
    private static void deleteSession(final XSession session, final boolean retry, OnResultListener listener) {
        if (session.session_id < 0 || session.x_last_msg_id < 0) {
            Z.e(TAG, "session.session_id or session.x_last_msg_id < 0");
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("session_id", session.session_id);
            object.put("session_type", session.session_type);
            object.put("msgid", session.x_last_msg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same threading as cleanSession: request on io, listener calls on the main thread.
        HttpEngine2.createAPI(ChatSyncService.class)
                .deleteSession(object)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EmptyData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Z.e(TAG, e);
                        e.printStackTrace();
                        if (retry) {
                            deleteSession(session, false, listener);
                        } else if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(EmptyData emptyData) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
    }


    /**
     * Sends one batched request with an entry for each session's id, type and last message id. On
     * success it emits the same input list back. A null or empty list emits null without any
     * request. No schedulers are set here, so the subscriber decides the threads.
     */
    public static Observable<List<XSession>> deleteSessions(final List<XSession> sessions) {
        if (sessions == null || sessions.isEmpty()) {
            return Observable.just(null);
        }
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (XSession session : sessions) {
                JSONObject params = new JSONObject();
                params.put("session_id", session.session_id);
                params.put("session_type", session.session_type);
                params.put("msgid", session.x_last_msg_id);
                array.put(params);
            }
            object.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return HttpEngine2.createAPI(ChatSyncService.class)
                .deleteSessions(object)
                .map(new Func1<EmptyData, List<XSession>>() {
                    @Override
                    public List<XSession> call(EmptyData emptyData) {
                        return sessions;
                    }
                });
    }

    /**
     * The listener must be non-null, because both outcome paths call it without checking.
     */
    public static void deleteMessage(final Chat chat, final XSession session, final OnResultListener listener) {
        deleteMessage(chat, session, true, listener);
    }

    /**
     * Requires a non-negative session id and chat id. No schedulers are set, so callbacks run on
     * whatever thread the request observable uses.
     */
    private static void deleteMessage(final Chat chat, final XSession session, final boolean retry, final OnResultListener listener) {
        if (session.session_id < 0 || chat.id < 0) {
            Z.e(TAG, "session id <0 or chat id < 0");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("session_id", session.session_id);
            object.put("session_type", session.session_type);
            object.put("msgid", chat.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEngine2.createAPI(ChatSyncService.class)
                .deleteMessage(object)
                .subscribe(new Observer<EmptyData>() {
                    // Success is reported on completion rather than in onNext, because the
                    // EmptyData payload carries nothing needed here.
                    @Override
                    public void onCompleted() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Z.e(TAG, e);
                        e.printStackTrace();
                        // The first failure repeats the request once with retry off; the second
                        // failure goes to onFailure.
                        if (retry) {
                            deleteMessage(chat, session, false, listener);
                        } else {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(EmptyData emptyData) {
                    }
                });
    }


    /**
     * Maps a message type and sender side to a list layout id. Most types pick a self or other
     * layout from isSelf, and unlisted types keep TYPE_SUPPORT. Example: type 1 with isSelf true
     * gives TYPE_SELF_TEXT, and type 9999 gives TYPE_SUPPORT.
     */
    public static int generateChatLayoutType(boolean isSelf, int type, String content) {
        int itemType = ChatType.TYPE_SUPPORT;
        switch (type) {
            case 1:
                itemType = isSelf ? ChatType.TYPE_SELF_TEXT : ChatType.TYPE_TEXT;
                break;
            case 2:
                itemType = isSelf ? ChatType.TYPE_SELF_IMAGE : ChatType.TYPE_IMAGE;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
            case 20:
            case 21:
            case 22:
            case 25:
            case 99:
            case 122:
                // Every type in this group maps to layout 0, whatever the sender side.
                itemType = 0;
                break;
            case 100:
                // The content is parsed as JSON. Only stype 1 yields layout 0; any other value
                // leaves TYPE_SUPPORT.
                if (JSON.toJSON(content).optInt("stype") == 1) {
                    itemType = 0;
                }
                break;
            case 200:
                JSON.toJSON(content).optInt("stype");
                itemType = isSelf ? ChatType.TYPE_SELF_SEND_PARTY : ChatType.TYPE_SEND_PARTY;
                break;
            case 1001:
                itemType = ChatType.TYPE_IMAGE_TEXT;
                break;
            case 1002:
                itemType = ChatType.TYPE_LEVEL;
                break;
            case 1003:
                itemType = isSelf ? ChatType.TYPE_SELF_OP : ChatType.TYPE_OP;
                break;
            case 1004:
                itemType = ChatType.TYPE_SYSTEM;
                break;
            case 1005:
                itemType = isSelf ? ChatType.TYPE_SELF_GIFT : ChatType.TYPE_GIFT;
                break;
            case 1006:
                // Literal layout ids are returned here rather than named ChatType constants.
                itemType = isSelf ? 1002 : 1001;
                break;
            case 1007:
                itemType = isSelf ? ChatType.TYPE_SELF_SP : ChatType.TYPE_SP;
                break;
            case 1008:
                itemType = ChatType.TYPE_SYS_STATUS;
                break;
            case 1009:
                itemType = isSelf ? 1004 : 1003;
                break;
            case 1010:
                itemType = ChatType.TYPE_JUMP_TIP;
                break;
            case 1011:
                itemType = isSelf ? ChatType.TYPE_TIP_TEXT_SELF : 1005;
                break;
            case 1012:
                itemType = isSelf ? ChatType.TYPE_SELF_VOICE : ChatType.TYPE_VOICE;
                break;
            case 1013:
                itemType = ChatType.TYPE_MATCH_PROFILE;
                break;
            case 1017:
                itemType = isSelf ? ChatType.TYPE_SELF_INVITE_CHAT_GROUP : ChatType.TYPE_INVITE_CHAT_GROUP;
                break;
            case 1018:
                itemType = isSelf ? ChatType.TYPE_SELF_INVITE_ROOM : ChatType.TYPE_INVITE_ROOM;
                break;
            case 1019:
                itemType = isSelf ? ChatType.TYPE_SELF_WELCOME : ChatType.TYPE_WELCOME;
                break;
            case 1020:
                itemType = isSelf ? ChatType.TYPE_SELF_SHARE_FAMILY_PK : ChatType.TYPE_SHARE_FAMILY_PK;
                break;
            case 1021:
                itemType = isSelf ? ChatType.TYPE_SELF_APPLY_FAMILY_PK : ChatType.TYPE_APPLY_FAMILY_PK;
                break;
            case 1022:
                itemType = isSelf ? ChatType.TYPE_SELF_FAMINLY_PK_START : ChatType.TYPE_FAMINLY_PK_START;
                break;
            case 1025:
                itemType = isSelf ? ChatType.TYPE_SELF_LUDO_INVITE : ChatType.TYPE_LUDO_INVITE;
                break;
            case 1027:
                itemType = isSelf ? ChatType.TYPE_SELF_INVITE_DRESS_ROOM : ChatType.TYPE_INVITE_DRESS_ROOM;
                break;
            case 1028:
                itemType = isSelf ? ChatType.TYPE_SELF_GAME_INVITE : ChatType.TYPE_GAME_INVITE;
                break;
            case 1029:
                itemType = ChatType.TYPE_GUIDE_PROFILE;
                break;
            case 1030:
                itemType = isSelf ? ChatType.TYPE_SELF_SEND_PARTY : ChatType.TYPE_SEND_PARTY;
                break;
            case 1031:
                itemType = isSelf ? ChatType.TYPE_SELF_SHARE_DYNAMIC : ChatType.TYPE_SHARE_DYNAMIC;
                break;
            case 1032:
                itemType = ChatType.TYPE_TEXT_BOTH_SIDES;
                break;
            case 1033:
                itemType = ChatType.PRO_SYSTEM;
                break;
            case 1034:
                itemType = ChatType.PRO_SYSTEM_BUTTON;
                break;
            case 1035:
                // Types 1035 to 1037 reuse the plain text, image and voice layouts.
                itemType = isSelf ? ChatType.TYPE_SELF_TEXT : ChatType.TYPE_TEXT;
                break;
            case 1036:
                itemType = isSelf ? ChatType.TYPE_SELF_IMAGE : ChatType.TYPE_IMAGE;
                break;
            case 1037:
                itemType = isSelf ? ChatType.TYPE_SELF_VOICE : ChatType.TYPE_VOICE;
                break;
            case 1039:
                itemType = isSelf ? ChatType.TYPE_SELF_VOICE_TIP : ChatType.TYPE_VOICE_TIP;
                break;
            case 1040:
                itemType = isSelf ? ChatType.TYPE_SELF_TEXT_INTERACTION : ChatType.TYPE_TEXT_INTERACTION;
                break;
            case 1041:
                itemType = isSelf ? ChatType.TYPE_SELF_TEXT_INTERACTION_TIP : ChatType.TYPE_TEXT_INTERACTION_TIP;
                break;
            case 1042:
                itemType = isSelf ? ChatType.TYPE_SELF_TEXT_START_DICE : ChatType.TYPE_TEXT_START_DICE;
                break;
            case 1043:
                itemType = ChatType.TYPE_TEXT_SELF_DICE;
                break;
            case 1044:
                itemType = isSelf ? ChatType.TYPE_TEXT_SELF_DICE_QUESTION : ChatType.TYPE_TEXT_DICE_QUESTION;
                break;
            case 1045:
                itemType = ChatType.TYPE_TEXT_SYSTEM_DICE;
                break;
            case 1046:
                itemType = ChatType.TYPE_TEXT_SPECIAL_IDENTIFY;
                break;
            case 1050:
                itemType = isSelf ? ChatType.TYPE_SELF_TEXT_NEW : ChatType.TYPE_TEXT_NEW;
                break;
            case 1100:
                itemType = isSelf ? ChatType.TYPE_CP_SELF : ChatType.TYPE_CP;
                break;
            case 20000:
                itemType = ChatType.TYPE_SHUT;
                break;
            default:
                break;
        }

        return itemType;
    }

    public static Chat insertTimeLine(long lastTimeMills, long currentTimeMills) {
        // The threshold is 5 * 60 = 300 in whatever unit the caller passes, and the gap is taken
        // as an absolute value, so the argument order does not matter. Example: 1000 and 1301 give
        // a divider stamped 1301; 1000 and 1300 give null.
        if (Math.abs(currentTimeMills - lastTimeMills) > 5 * 60) {
            return insertTimeLine(currentTimeMills);
        }

        return null;
    }

    /**
     * Builds a synthetic chat row that the list shows as a time divider. The empty avatar and the
     * TYPE_TIME layout set it apart from real messages.
     */
    public static Chat insertTimeLine(long currentTimeMills) {
        Chat timeLine = new Chat();
        timeLine.time = currentTimeMills;
        timeLine.layoutType = ChatType.TYPE_TIME;
        timeLine.avatar = "";
        return timeLine;
    }

    public void bindClient() {
        // The push token is reset even when no user is logged in. Migration and the first session
        // sync happen only for a logged-in account, with migration first.
        HiyaMessageService.resetToken();

        if (AccountManager.getInstance().isLogin()) {
            MigrationManager.startMigration();
            syncSession(1);
        }
    }

    /**
     * Full sync: LAST_SYNC is cleared, and the no_reply flag in the request is false.
     */
    public void syncSession(int stype) {
        autoSyncSession(stype, false, false);
    }

    /**
     * Same as syncSession, but the request carries no_reply true.
     */
    public void syncNoReplySession(int stype) {
        autoSyncSession(stype, false, true);
    }

    private void autoSyncSession(final int stype, boolean resume, boolean no_reply) {
        // Without a login nothing is requested and LAST_SYNC is left as it was.
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        if (!resume) {
            LAST_SYNC = -1;
        }
        // Reads the stored sync point for this session type; it becomes msgid_begin in the
        // request.
        long last_sync = XMessageDB.getLastSessionSync(stype);
        if (resume && LAST_SYNC == last_sync) {
            return;
        }
        LAST_SYNC = last_sync;
        // Session type 1 is requested with mask 21. Any other type is sent as its own mask, so
        // type 32 also takes the unincremented msgid_begin branch of createSessionRequest.
        int session_mask = stype == 1 ? 21 : stype;
        HttpEngine2.createAPI(ChatSyncService.class)
                .session(createSessionRequest(last_sync, WIFI_SYNC_SESSION, session_mask, no_reply))
                .map(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject o) {
                        // The response is parsed and saved inside map, before the observer runs.
                        // The group info, report time and top mids are cached even when no session
                        // changed.
                        JSONArray sessions = o.optJSONArray("sessions");
                        String joinData = o.optString("group_enter_info");
                        lastReportTime = o.optLong("last_report_time");
                        ChatGroupEnterJson groupEnterJson = JSON.parseObject(joinData, ChatGroupEnterJson.class);
                        if (groupEnterJson != null){
                            chatGroupEnterJson = groupEnterJson;
                        }
                        JSONArray mids = o.optJSONArray("top_mids");
                        if (mids != null) {
                            topMids.clear();
                            for (int i = 0; i < mids.length(); i++) {
                                topMids.add(mids.optLong(i));
                            }
                        }
                        XLLog.d("dispatchChat","session---" + (sessions));
                        boolean sessionUpdated = false;
                        sessionUpdated = XMessageDB.saveSession(stype, sessions);
                        // Emits true only when saveSession reports a change and at least one
                        // session came back.
                        return (sessionUpdated && sessions.length() > 0);
                    }
                })
                .onBackpressureBuffer()
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Z.e(TAG, e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean updated) {
                        // Nothing is published only when nothing changed and no group info has
                        // ever been cached.
                        if (!updated && chatGroupEnterJson == null) {
                            return;
                        }

                        // Crumbs are reloaded first, then both events are posted so session lists
                        // refresh and reorder.
                        CrumbManagerImpl.getInstance().reload();
                        EventBus.getDefault().post(new SessionUpdateEvent());
                        EventBus.getDefault().post(new Session2TopEvent());

                        // The badge reload runs once per game room entry. The isFirst flag is
                        // cleared straight after, so later syncs skip it.
                        if (GameInstance.getInstance().getCurGameRoomId() != 0 && GameInstance.getInstance().isFirst()) {
                            BadgeManager.INSTANCE.reload();
                            GameInstance.getInstance().setFirst(false);
                        }
                    }
                });
    }

    public void syncLastChat(final XSession session) {
        // Fetches everything after the stored sync end. Long.MAX_VALUE as the end marks a
        // newest-message sync, which lets onNext send a read receipt.
        syncChat(session, XMessageDB.getSyncEnd(session), Long.MAX_VALUE);
    }

    private void syncChat(final XSession session, final long msg_begin, final long msg_end) {
        final long sid = session.x_sid;
        final long session_id = session.session_id;
        final int stype = session.session_type;
        // Session types 2, 8 and 32 send the owner's mask id as "me". Others pass -1, which
        // createMessageRequest leaves out.
        long me = (stype == 2 || stype == 8 || stype == 32) ? session.x_mask.id : -1;

        HttpEngine2.createAPI(ChatSyncService.class)
                .message(createMessageRequest(sid, msg_begin, msg_end, session_id, stype, me))
                .map(new Func1<JSONObject, ChatResult>() {
                    @Override
                    public ChatResult call(JSONObject o) {
                        // 处理消息
                        JSONArray messages = o.optJSONArray("messages");
                        String state = o.optString("state");
                        ChatResult ret = new ChatResult();
                        // With no messages array, nothing is saved and the result reports size 0,
                        // no continuation and failure. onNext still posts ChatUpdateEvent.
                        if (messages == null) {
                            ret._size = 0;
                            ret._continue = false;
                            ret._result = false;
                            return ret;
                        }
                        ret._size = messages.length();
                        // saveChats receives the requested range and whether the server has more,
                        // so it can record how far the range has been synced.
                        boolean b = XMessageDB.saveChats(session, msg_begin, msg_end, messages,
                                SYNC_STATE_CONTINUE.equalsIgnoreCase(state));
                        ret._result = b;
                        ret._continue = SYNC_STATE_CONTINUE.equalsIgnoreCase(state);
                        return ret;
                    }
                })
                .subscribe(new Observer<ChatResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Z.e(TAG, e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ChatResult r) {
                        // A read receipt goes out only when a newest-range sync saved at least one
                        // message.
                        if (r._result && r._size > 0 && msg_end == Long.MAX_VALUE) {
                            // 新的消息
                            sessionAllRead(session);
                        }
                        // Posted for every successful response, with the range, so open chat
                        // screens can reload it.
                        EventBus.getDefault().post(new ChatUpdateEvent(session.x_mask.id, sid, msg_begin, msg_end));
                    }
                });
    }


    public void sendChat(final XSession session, final Chat chat, final OnChatSyncListener listener, String from) {
        final long local_id = chat.id;
        // Session types 2, 8 and 32 also refresh their grouped session entry before sending.
        if (session.session_type == 2 || session.session_type == 8 || session.session_type == 32) {
            XMessageDB.updateRealTogetherSession(session);
        }
        // The session is stored with status 0 before any upload starts.
        session.status = 0;
        XMessageDB.updateLocalSession(session);
        // Image chats carry JSON content. An image with id 0 and a local path is uploaded first;
        // one that already has an id is sent as-is.
        if (chat.type == 2) {
            final JSONObject image = JSON.parseObject(chat.content);
            long id = image.optLong("id");
            int w = image.optInt("w");
            int h = image.optInt("h");
            String path = image.optString("path");
            if (id == 0 && !TextUtils.isEmpty(path)) {
                final Uploader uploader = new Uploader("chat");
                final LocalMedia localMedia = new LocalMedia();
                localMedia.width = w;
                localMedia.height = h;
                localMedia.path = path;
                localMedia.type = 2;
                // After upload, the media id and md5 replace the local path in the content. The
                // stored row is rewritten under the same local id before the send.
                uploader.upload(Collections.singletonList(localMedia), "chat", null, new UploadFinishCallback() {
                    @Override
                    public void onUploadFinished(List<Long> ids, List<Long> ids1, ArrayList<LocalMedia> mediaList) {
                        try {
                            image.put("id", localMedia.id);
                            image.put("md5", localMedia.md5);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        image.remove("path");
                        chat.content = JSON.toJSONString(image);
                        XMessageDB.updateLocalChat(session, chat, local_id);
                        sendChat(session, chat, local_id, listener, from);
                    }

                    @Override
                    public void onUploadFailed(Throwable e) {
                        // Status 2 marks the chat as failed. The listener gets status 0 and the
                        // cost_coins value currently held on the instance.
                        chat.status = 2;
                        ToastUtil.showLENGTH_SHORT(e);
                        XMessageDB.updateLocalChat(session, chat, local_id);
                        if (listener != null) {
                            listener.onFailed(local_id, chat, null, 0, cost_coins);
                        }
                    }
                });
            } else {
                sendChat(session, chat, local_id, listener, from);
            }

        } else if (chat.type == 1012) {
            // The wav-to-aac conversion runs on the io scheduler. The upload and send continue
            // from the main thread.
            Observable.just(chat)
                    .map(new Func1<Chat, JSONObject>() {
                        @Override
                        public JSONObject call(Chat chat) {
                            final JSONObject o = JSON.parseObject(chat.content);
                            String fmt = o.optString("fmt");
                            String orgName = o.optString("name");
                            // Without a file name there is nothing to convert, so the content
                            // passes through unchanged.
                            if (TextUtils.isEmpty(orgName)) {
                                return o;
                            }
                            String name = orgName;
                            // Only an extension after the first character is stripped. "rec.wav"
                            // becomes "rec.aac" in the chat directory, while ".wav" stays whole
                            // and becomes ".wav.aac".
                            final int index = orgName.lastIndexOf(".");
                            if (index > 0) {
                                name = orgName.substring(0, index);
                            }
                            final File outFile = new File(PathManager.getInstance().chatDir(), name + ".aac");
                            // wav recordings are converted to aac before upload
                            if ("wav".equalsIgnoreCase(fmt)) {
                                // Any old output is deleted first, so the existence check after
                                // conversion reflects only this conversion.
                                if (outFile.exists()) {
                                    outFile.delete();
                                }
                                String path = o.optString("path");
                                File file = new File(path);
                                if (!file.exists()) {
                                    ZLog.e("文件不存在");
                                    // A missing recording yields null. onNext then reports failure
                                    // to the listener.
                                    return null;
                                }
                                FFmpeg.wavToAac(path, outFile.getAbsolutePath());
                                // Conversion counts as successful only if the aac file now exists.
                                // In that case the content switches to the aac path, the wav is
                                // deleted, and the stored row is updated.
                                if (outFile.exists()) {
                                    try {
                                        o.put("fmt", "aac");
                                        o.put("path", outFile.getAbsolutePath());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    File wavFile = new File(path);
                                    if (wavFile.exists()) {
                                        wavFile.delete();
                                    }

                                    chat.content = JSON.toJSONString(o);
                                    XMessageDB.updateLocalChat(session, chat, local_id);
                                } else {
                                    // If conversion produced nothing, the content keeps the wav
                                    // format and original path, and that file is uploaded instead.
                                    try {
                                        o.put("fmt", "wav");
                                        o.put("path", path);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return o;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Z.e(TAG, e);
                            ToastUtil.showLENGTH_SHORT(e.getMessage());
                            chat.status = 2;
                            XMessageDB.updateLocalChat(session, chat, local_id);
                            if (listener != null) {
                                listener.onFailed(local_id, chat, e, 0, cost_coins);
                            }
                        }

                        @Override
                        public void onNext(final JSONObject voice) {
                            if (voice == null) {
                                if (listener != null) {
                                    listener.onFailed(local_id, chat, null, 0, cost_coins);
                                }
                                return;
                            }
                            String uri = voice.optString("uri");
                            // A voice that already has an uri was uploaded earlier, so it goes
                            // straight to the send step.
                            if (!TextUtils.isEmpty(uri)) {
                                sendChat(session, chat, local_id, listener, from);
                                return;
                            }
                            final String fmt = voice.optString("fmt");
                            String path = voice.optString("path");
                            // On success the uri is stored and "name" is dropped before the send.
                            // On failure the chat is marked failed with status 2, as in the image
                            // branch.
                            new SoundUploader(path, fmt, "chat", new SoundUploader.UploadListener() {
                                @Override
                                public void onUploadFinish(boolean success, String uri, String res) {
                                    if (success) {
                                        try {
                                            voice.put("uri", uri);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        voice.remove("name");
                                        chat.content = JSON.toJSONString(voice);
                                        XMessageDB.updateLocalChat(session, chat, local_id);
                                        sendChat(session, chat, local_id, listener, from);
                                    } else {
                                        ToastUtil.showLENGTH_SHORT(res);
                                        chat.status = 2;
                                        XMessageDB.updateLocalChat(session, chat, local_id);
                                        if (listener != null) {
                                            listener.onFailed(local_id, chat, null, 0, cost_coins);
                                        }
                                    }
                                }
                            }).upload();
                        }
                    });
        } else {
            // All other message types need no upload and go straight to the server send.
            sendChat(session, chat, local_id, listener, from);
        }
    }

    private void sendChat(final XSession session, final Chat chat, final long local_id, final OnChatSyncListener listener, String from) {
        // The body has the form {"type":"chat","data":params,"from":from,"system":chat.system}.
        // Any JSONException only prints a trace, and the partly built body is sent.
        JSONObject send = new JSONObject();
        try {
            send.put("type", "chat");
            JSONObject params = new JSONObject();
            params.put("session_type", session.session_type);
            // Type 8 adds its room id. Type 2 sends anonymous_type 1 only when room_data says 1,
            // and 0 otherwise; for that path x_room must be non-null.
            if (session.session_type == 8) {
                params.put("xroom_id", session.x_room_id);
            }
            if (session.session_type == 2) {
                JSONObject roomObject = session.x_room.room_data;
                if (roomObject != null && roomObject.has("anonymous_type") && 1 == roomObject.optInt("anonymous_type")) {
                    params.put("anonymous_type", 1);
                } else {
                    params.put("anonymous_type", 0);
                }
            }

            // The local id travels with the message. The reply's localid then selects which stored
            // row to update.
            params.put("localid", local_id);
            // For voice, only fmt, uri and duration are sent. The local path and other fields stay
            // in the stored content only.
            if (chat.type == 1012) {
                JSONObject content = JSON.parseObject(chat.content);
                JSONObject voice = new JSONObject();
                voice.put("fmt", content.getString("fmt"));
                voice.put("uri", content.getString("uri"));
                voice.put("duration", content.optLong("duration"));
                params.put("content", JSON.toJSONString(voice));
            } else if (chat.type == 1) {
                boolean newContent = false;
                if (!TextUtils.isEmpty(chat.content)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(chat.content);
                        if (jsonObject != null && jsonObject instanceof JSONObject) {
                            int newContectType =  jsonObject.optInt("newContent");
                            String text = jsonObject.optString("content");
                            boolean isContectNotNull = !TextUtils.isEmpty(text);
                            if (1 == newContectType && isContectNotNull) {
                                newContent = true;
                            }
                        }

                        if (newContent) {
                            String text = jsonObject.optString("content");
                            params.put("content", text);
                        } else {
                            params.put("content", chat.content);
                            JSONObject wrapped = new JSONObject();
                            wrapped.put("content", chat.content);
                            wrapped.put("newContent", 1);
                            chat.content = JSON.toJSONString(wrapped);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                params.put("content", chat.content);
            }
            params.put("icon_url", session.icon_url);
            // The sender is the session owner's mask id and the receiver is x_sid. session_id is
            // added only once the server has assigned one.
            params.put("fromuser", session.x_mask.id);
            params.put("touser", session.x_sid);
            params.put("mtype", chat.type);
            if (session.session_id > 0) {
                params.put("session_id", session.session_id);
            }

            send.put("data", params);
            send.put("from", from);
            send.put("system", chat.system);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request and the map step run on the io scheduler; the observer runs on the main
        // thread.
        HttpEngine2.createAPI(ChatSyncService.class)
                .send(send)
                .map(new Func1<JSONObject, JSONObject>() {
                    @Override
                    public JSONObject call(JSONObject object) {
                        // status and cost_coins are kept in instance fields so onError can report
                        // them after this map returns; onNext reads them from the response.
                        status = object.optInt("status");
                        cost_coins = object.optInt("cost_coins");
                        long localid = object.optLong("localid");
                        long session_id = object.optLong("session_id");
                        long msgid = object.optLong("msgid");
                        long time = object.optLong("time");

                        // For images, a non-empty "imgs" from the server replaces the local
                        // content.
                        if (chat.type == 2) {
                            String imgs = object.optString("imgs");
                            if (!TextUtils.isEmpty(imgs)) {
                                chat.content = imgs;
                            }
                        }
                        // A non-empty "note" from the server is merged into the chat's JSON
                        // content.
                        if (object != null && !TextUtils.isEmpty(object.optString("note"))) {
                            try {
                                JSONObject contentObj = new JSONObject(chat.content);
                                contentObj.put("note", object.optString("note"));
                                chat.content = contentObj.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The chat takes the server message id, status 0 and the server time. The
                        // row is found by the local id echoed in the reply.
                        chat.id = msgid;
                        chat.status = 0;
                        chat.time = time;
                        XMessageDB.updateLocalChat(session, chat, localid);

                        // The session adopts the server session id and this message as its latest,
                        // and its unread count is set to 0.
                        session.session_id = session_id;
                        session.x_last_msg_id = msgid;
                        session.time = time;
                        session.unread = 0;

                        XMessageDB.updateLocalSession(session);
                        // The response is emitted for every status; onNext treats status 1 or 2
                        // as a failure.
                        return object;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Transport errors mark the chat failed under the original local id. The
                    // listener receives whatever status and cost_coins the instance last held.
                    @Override
                    public void onError(Throwable e) {
                        Z.e(TAG, e);
                        e.printStackTrace();
                        chat.status = 2;
                        XMessageDB.updateLocalChat(session, chat, local_id);

                        if (listener != null) {
                            listener.onFailed(local_id, chat, e, status, cost_coins);
                        }
                    }

                    @Override
                    public void onNext(JSONObject obj) {
                        // Status 1 or 2 overwrites the row saved as sent in map back to failed
                        // through successFail. status is then set to -1.
                        if (obj.optInt("status") == 1 || obj.optInt("status") == 2) {
                            status = obj.optInt("status");
                            cost_coins = obj.optInt("cost_coins");
                            if (status == 1 || status == 2) {
                                successFail(session, chat, local_id, listener, null);
                                status = -1;
                                return;
                            }
                        } else {
                            // Any other status counts as delivered: sessions refresh, crumbs
                            // reload and the listener gets the local id.
                            EventBus.getDefault().post(new SessionUpdateEvent());
                            CrumbManagerImpl.getInstance().reload();
                            if (listener != null) {
                                listener.onSuccess(local_id, chat);
                            }
                        }
                    }
                });
    }

    /**
     * One pair of fields for the whole singleton, holding values from the most recent send
     * response. Both successFail and the failure callbacks read them.
     */
    int status = 0;
    int cost_coins = 0;

    /**
     * Marks the chat failed, stores it under its local id, and passes the current status and
     * cost_coins fields to the listener.
     */
    public void successFail(XSession session, Chat chat, long local_id, OnChatSyncListener listener, Throwable throwable) {
        chat.status = 2;
        XMessageDB.updateLocalChat(session, chat, local_id);
        if (listener != null) {
            listener.onFailed(local_id, chat, throwable, status, cost_coins);
        }
    }

    public List<Chat> loadChats(XSession session) {
        // Reads straight from XMessageDB; nothing is fetched from the server.
        return XMessageDB.loadChats(session);
    }

    /**
     * 将session id转换为通知id
     */
    private int session2Id(XSession session) {
        // Long.hashCode folds the high and low 32 bits together, so a small x_sid such as 12345
        // maps to 12345. abs removes the sign of larger values.
        return Math.abs(Long.valueOf(session.x_sid).hashCode());
    }

    /**
     * 已读回执
     */
    public void sessionAllRead(XSession session) {
        // The notification is cleared and the session marked read locally before any server check.
        // This happens even for sessions the server has not assigned an id yet.
        cn.melsania.push.PushNotification.getInstance().cleanNotification(session2Id(session));
        XMessageDB.readSession(session);
        //更新一起玩等界面的未读数量
        if (session.session_type == 2 || session.session_type == 8 || session.session_type == 32) {
            XMessageDB.updateTogetherSessionUnReadCount(session.session_type);
        }

        // A receipt needs a server session id of at least 1 and a stored last chat id; otherwise
        // only the local state changes.
        if (session.session_id < 1) {
            return;
        }
        long mid = XMessageDB.getLastChatId(session);
        if (mid == 0) {
            return;
        }
        // The receipt is fire-and-forget. Errors are only logged, and local read state is not
        // rolled back.
        HttpEngine2.createAPI(ChatSyncService.class)
                .read(createReadRequest(session.x_mask.id, session.session_id, session.session_type, mid))
                .subscribe(new Observer<EmptyData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Z.e(TAG, e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(EmptyData emptyData) {
                    }
                });
    }

    public void syncBlockUsers() {
        // An account id of 0 is treated as no user, and the method returns after logging.
        if (AccountManager.getInstance().getId() == 0) {
            Z.d(TAG, "syncBlockUsers mid==0");
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
