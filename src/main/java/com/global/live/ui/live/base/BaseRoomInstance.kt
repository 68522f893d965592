/*
 * Holds the state of the joined live room and runs its lifecycle. join enters the room on
 * LiveConnection, joins the voice channel through LiveVoiceModel and starts the heartbeat, and
 * exit and liveQuit undo these steps. Server pushes arrive in onNewMsg, and heartbeat details
 * arrive in update. roomDetailJson is the shared snapshot that nearly every query reads. meMicJson
 * is the user's own seat, which getMic derives from that snapshot, and it decides the broadcaster
 * or audience role and the record volume. Repeated detail or connection failures may force the own
 * mic closed under the close_mic_policy config. Changes fan out to registered
 * OnRoomChangedListener instances.
 */
package com.global.live.ui.live.base

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.ArrayMap
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.global.base.HiyaBase
import com.global.base.RoomEventInstance
import com.global.base.ext.thanZero
import com.global.base.json.live.BirthdayLikeMsgJson
import com.global.base.json.live.BossSeatInfoJson
import com.global.base.json.live.MicJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomInfoMsgJson
import com.global.base.json.live.RoomJson
import com.global.base.utils.DateUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.ToastUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.net.LiveConnection
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.base.json.ShieldMuteJson
import com.global.live.ui.live.base.json.YlmJson
import com.global.live.utils.LiveConfig
import com.solvevio.common.base.BaseApplication
import com.xl.basic.coreutils.log.XLLog
import io.agora.rtc2.IRtcEngineEventHandler
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements LiveConnection.OnNewMsgListener, so the connection calls this instance directly: join
 * installs it as the connection's listener and exit removes it. Most members are open, so a
 * subclass supplies the identity and activity hooks near the end of the class.
 */
open class BaseRoomInstance : LiveConnection.OnNewMsgListener {
    var source = ""
    /**
     * Reset to an empty string by exit; nothing else in this class reads it.
     */
    var mFrom = ""
    /**
     * Extra message listeners. As a HashSet, it keeps one copy of a listener added twice and has
     * no fixed dispatch order. Only initHistory dispatches to them here.
     */
    val onNewMsgListener = HashSet<LiveConnection.OnNewMsgListener>()
    /**
     * CopyOnWriteArrayList lets a listener register or unregister itself during a dispatch loop
     * without ConcurrentModificationException; each loop iterates the snapshot taken when it
     * started.
     */
    val roomChangedListener = CopyOnWriteArrayList<OnRoomChangedListener>()
    /**
     * Cleared by exit, and whenever a heartbeat finds the user seated on a mic.
     */
    var isRank = false
    /**
     * Gate for most behaviour: onNewMsg drops every message while it is false, and
     * adjustRecordVolume forces the audience role. join sets it and liveQuit clears it.
     */
    var isJoin = false
    var isInit = false
    var isShowActivity = false
    /**
     * Only the false-to-true transition replays buffered history. Setting true again does nothing
     * until liveQuit resets it to false.
     */
    var isInitHistory = false
        set(value) {
            if (!field && value) {
                // initHistory only posts to the heart handler, so the replay runs after field has
                // been assigned.
                initHistory()
            }
            field = value
        }
    /**
     * Dialog requests that arrived while no activity was in front, stored as JSON with a type and
     * an optional content. showBackstageDialogs consumes and clears them; exit discards them.
     */
    val backstageDialogs = ArrayList<JSONObject>()
    var onShowToastDialogListener: ToastDialogUtils.OnShowToastDialogListener? = null
    /**
     * Current room snapshot: setData and update replace it, and clear nulls it.
     */
    var roomDetailJson: RoomDetailJson? = null
    /**
     * The user's own seat as found by getMic; null means not seated.
     */
    var meMicJson: MicJson? = null
        set(value) {
            // Only a move between seats counts: both the old and new values must carry a member,
            // and pos must differ. Going on or off a mic fires nothing. Example: old pos 3 and new
            // pos 5, both occupied, so changeMic(old, new) fires before field is overwritten.
            if (value?.member != null && field?.member != null && field?.pos != value.pos) {
                for (OnRoomChangedListener in roomChangedListener) {
                    OnRoomChangedListener.changeMic(field!!, value)
                }
            }
            field = value
        }

    /**
     * connectionErrorTime and connectionErrorCount feed connectionError; netErrorTime and
     * netErrorCount feed updateError. clearNetError zeroes all four, and update calls it for every
     * accepted detail.
     */
    var connectionErrorTime: Long = 0
    var connectionErrorCount = 0
    var netErrorTime: Long = 0
    var netErrorCount: Long = 0
    /**
     * Set only by the first join while not joined. exit subtracts it from the current time to
     * report stayRoomTime.
     */
    var joinRoomTime: Long = 0
    /**
     * Reset by clear together with lastSendTime; not otherwise used in this class.
     */
    var emoji_fre = 0
    var text_fre = 0

    var lastSendTime: Long = 0
    /**
     * Snapshot of the room taken by exit when the view timer restarts; roomExit clears it.
     */
    var lastRoomDetail: RoomDetailJson? = null
    /**
     * Seconds counted by runnable after exit, stopping at 30.
     */
    var curViewTime = 0
    /**
     * Wall-clock time of the last accepted update; only written here.
     */
    var updateTime: Long = 0
    /**
     * Non-null while shieldRoomMute is in effect. It holds the audio state to restore, and while
     * it is set the voice helpers write into it instead of the engine.
     */
    var shieldMute: ShieldMuteJson? = null


    /**
     * A room counts as empty until a detail with room_info is set. exit uses this to skip
     * LiveConnection.exitRoom.
     */
    open fun isEmpty(): Boolean {
        return roomDetailJson?.room_info == null
    }

    /**
     * Connection entry point. It forwards to the four-argument overload with isUpdateInfo true,
     * which the base overload does not read.
     */
    override fun onNewMsg(type: Int, data: String, time: Long) {
        onNewMsg(type, data, time, true)
    }

    /**
     * Dispatches server pushes by type. Every type is ignored unless isJoin is true, and unmatched
     * types have no effect.
     */
    open fun onNewMsg(type: Int, data: String, time: Long, isUpdateInfo: Boolean) {
        if (!isJoin) return
        if (type == LiveAction.ACTION_ROOM_CLOSE) {//直播间关闭
            // The room owner stays in the room when it closes.
            if (isFangzhu()) return
            // Captured before exit because exit sets isShowActivity to false. It decides whether
            // the dialog waits DELAY_MILLS (400 ms when the heart manager gives none) or shows at
            // once.
            val wasShowActivity = isShowActivity
            // roomId is read here, before exit's clear() nulls roomDetailJson, so listeners still
            // get the real id in onFinish.
            liveQuit(roomId)
            exit()
            // Posted after exit, so exit's backstageDialogs.clear() cannot remove the entry queued
            // here. With no front activity, the entry waits for showBackstageDialogs.
            RoomInit.roomHeartManager?.mHandler?.postDelayed({
                if (frontActivity() != null) {
                    onShowToastDialogListener?.roomClose(frontActivity())
                } else {
                    val json = JSONObject()
                    json.put("type", type)
                    backstageDialogs.add(json)
                }
            }, if (wasShowActivity) RoomInit.roomHeartManager?.DELAY_MILLS ?: 400L else 0L)
        } else if (type == LiveAction.ACTION_ANCHOR_STOP) {//主播下播
            // Same teardown as room close, but the owner is not exempt; content defaults to an
            // empty string.
            val content = JSONObject(data).optString("content", "")
            val wasShowActivity = isShowActivity
            liveQuit(roomId)
            exit()
            RoomInit.roomHeartManager?.mHandler?.postDelayed({

                if (frontActivity() != null) {
                    onShowToastDialogListener?.anchorConetent(frontActivity(), content)
                } else {
                    val json = JSONObject()
                    json.put("type", type)
                    json.put("content", content)
                    backstageDialogs.add(json)
                }
            }, if (wasShowActivity) RoomInit.roomHeartManager?.DELAY_MILLS ?: 400L else 0L)
        } else if (type == LiveAction.ACTION_SYSTEM_TOAST) {//系统toast 文案
            // The toast is shown from the parse callback. The text is chosen by Language2Util from
            // msg_map and msg, and a missing text becomes an empty toast.
            MoshiUtils.parseAsync(
                data, MsgJson::class.java
            ) { msgJson ->
                onShowToastDialogListener?.let {
                    val content = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)
                    it.showToast(content ?: "")
                }
            }
        } else if (type == LiveAction.ACTION_VOICE_OFF) {//关麦
            // Own mic turned off by the server. Only when source is anchor does the user get toast
            // 3002, and muted audio unless RoomInstance.getInstance() reports type 1001.
            // onVoiceClose and the room_info_msg update run for any source.
            MoshiUtils.parseAsync(data, MsgJson::class.java) { msgJson ->
                if ("anchor" == msgJson.source) {
                    onShowToastDialogListener?.showToast(3002)
                    if (RoomInstance.getInstance().type != 1001) {
                        LiveVoiceModel.getInstance().musicModel.tryMuteAudio()
                    }
                }
                onVoiceClose(selfId())

                val infoMsg = msgJson.room_info_msg
                if (infoMsg != null) {
                    updateInfoMsg(infoMsg)
                }

            }
        } else if (type == LiveAction.ACTION_ANCHOR_INIVITE_MIC) {//主播邀请上麦
            // Shown only while the room screen is showing; otherwise the invite is dropped, not
            // queued.
            if (isShowActivity) {
                onShowToastDialogListener?.anchorIniviteMic(frontActivity(), data)
            }
        } else if (type == LiveAction.对方无响应消息) {//对方无响应消息
            MoshiUtils.parseAsync(data, MsgJson::class.java) { msgJson ->
                onShowToastDialogListener?.let {
                    val content = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)
                    it.showToast(content ?: "")
                }
            }
        } else if (type == LiveAction.直播间警告主播消息) {//警告主播消息
            // Unlike close and stop, this warning leaves the room joined. It shows at once, or is
            // queued when no activity is in front.
            val content = JSONObject(data).optString("content", "")

            if (frontActivity() != null) {
                onShowToastDialogListener?.anchorConetent(frontActivity(), content)
            } else {
                val json = JSONObject()
                json.put("type", type)
                json.put("content", content)
                backstageDialogs.add(json)
            }
        } else if (type == LiveAction.踢出直播间) {//被踢 直播间
            // The kick text is read from the msg key, not from content.
            val content = JSONObject(data).optString("msg", "")
            kickOutRoom(type, content)
        } else if (type == LiveAction.ACTION_INVITE_VOICE_ON) {//开麦邀请
            if (isShowActivity) {
                onShowToastDialogListener?.onVoiceOpen(frontActivity(), data)
            }
        } else if (type == LiveAction.ACTION_MIC_OFFED) {//关麦 ，下麦
            onShowToastDialogListener?.showToast(3001)
        } else if (type == 2019) {//上麦提示
            onShowToastDialogListener?.showToast(3004)
        } else if (type == LiveAction.ACTION_ANCHOR_INVITE_MIC_V2) {//主播邀请上麦
            if (isShowActivity) {
                onShowToastDialogListener?.anchorInviteMicV2(frontActivity(), data)
            }
        }
    }

    /**
     * Main-looper handler that drives runnable.
     */
    var roomHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Ticks curViewTime once per second after exit and stops posting at 30. curViewTime therefore
     * gives the seconds since leaving, up to 30.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {
            curViewTime++
            if (curViewTime < 30) roomHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Room-entry messages held until isInitHistory turns true; nothing in this class adds to it.
     */
    val initHistoryMsg: ArrayList<String> by lazy { ArrayList<String>() }

    /**
     * Replays each buffered string to every onNewMsgListener as ACTION_ROOM_IN with the current
     * time, then empties the buffer. This runs on the heart manager's handler. If that manager or
     * its handler is null, nothing is posted and the buffer is kept.
     */
    fun initHistory() {
        RoomInit.roomHeartManager?.mHandler?.post {
            for (str in initHistoryMsg) {
                for (OnNewMsgListener in onNewMsgListener) {
                    OnNewMsgListener.onNewMsg(LiveAction.ACTION_ROOM_IN, str, System.currentTimeMillis())
                }
            }
            initHistoryMsg.clear()
        }
    }

    /**
     * Only acts while not joined; repeated calls just set isJoin and event_start_time again.
     * roomDetailJson must already be set by setData, because the room id, voice channel and volume
     * branch are read from it. A missing room_id enters room 0.
     */
    open fun join(ext: JSONObject? = null, isExit: Boolean = false, sdk_type: Int?) {
        try {
            if (!isJoin) {
                joinRoomTime = System.currentTimeMillis()

                LiveConnection.getInstance().enterRoom(
                    roomDetailJson?.room_info?.room_id ?: 0, 1, "live_home", ext
                )

                // From here on, pushes, onRetry and onFailure reach this instance.
                LiveConnection.getInstance().onNewMsgListener = this

                joinVoice(isExit, sdk_type)

                RoomInit.roomHeartManager?.startHeart(true)
                // Type 1001 mixes music at 100 and every other type at 50; recording is always
                // 100.
                when (type) {
                    1001 -> {
                        LiveVoiceModel.getInstance().musicModel.setMixingVolume(100)
                        LiveVoiceModel.getInstance().adjustRecordingSignalVolume(100)
                    }

                    else -> {
                        LiveVoiceModel.getInstance().musicModel.setMixingVolume(50)
                        LiveVoiceModel.getInstance().adjustRecordingSignalVolume(100)
                    }
                }
            }
            // Reached only if nothing above threw. A swallowed exception leaves isJoin false, so a
            // later join runs the whole sequence again.
            isJoin = true
            RoomEventInstance.getInstance().event_start_time = SystemClock.elapsedRealtime()
        } catch (_: Exception) {
        }
    }

    /**
     * Tears down in a fixed order. After the connection listener is detached, pushes no longer
     * reach this instance. exitRoom runs only while room data still exists, and clear() runs last
     * because it nulls roomDetailJson, which the earlier steps read.
     */
    open fun exit() {
        // Restarts the 30 s view timer only when it is idle (0) or finished (30). Example: exit,
        // rejoin, then exit again after 10 s: curViewTime is 10, so lastRoomDetail keeps the first
        // snapshot.
        if (curViewTime >= 30 || curViewTime == 0) {
            curViewTime = 0
            lastRoomDetail = roomDetailJson
            roomHandler.removeCallbacks(runnable)
            roomHandler.postDelayed(runnable, 1000)
        }
        RoomEventInstance.getInstance().exit()
        // joinRoomTime is not reset here, so a second exit without a new join measures the stay
        // from the same join.
        RoomEventInstance.getInstance().stayRoomTime = System.currentTimeMillis() - joinRoomTime

        mFrom = ""
        isShowActivity = false
        backstageDialogs.clear()
        onShowToastDialogListener?.clearDialog()
        isRank = false
        LiveConnection.getInstance().onNewMsgListener = null
        if (!isEmpty()) {
            LiveConnection.getInstance().exitRoom()
        }
        RoomInit.roomHeartManager?.clear()
        LiveVoiceModel.getInstance().exitRoom()
        clear()
    }

    /**
     * Drops per-room state and the own seat. Setting meMicJson to null never fires changeMic,
     * because the setter needs a new value with a member.
     */
    open fun clear() {
        emoji_fre = 0
        text_fre = 0
        lastSendTime = 0
        shieldMute = null
        roomDetailJson = null
        meMicJson = null
        clearNetError()
        ylmList.clear()
    }

    /**
     * Zeroes both failure trackers and cancels their pending re-checks, so the next failure starts
     * a new window.
     */
    open fun clearNetError() {
        connectionErrorCount = 0
        connectionErrorTime = 0

        netErrorTime = 0
        netErrorCount = 0
        RoomInit.roomHeartManager?.mHandler?.removeCallbacks(updateErrorRunnable)
        RoomInit.roomHeartManager?.mHandler?.removeCallbacks(connectionErrorRunnable)
    }

    /**
     * Marks the room as left, by one of three paths. With a room id and no callback, or with
     * isNotQuit, listeners get onFinish at once, and the heart manager's liveQuit follows unless
     * isNotQuit. With a room id and a callback, the heart manager's liveQuit runs first, and its
     * completion calls onFinishQuit and then onFinish. Without a room id, the callback and
     * onFinish(0) run at once.
     */
    fun liveQuit(
        room_id: Long?,
        isNormal: Boolean = true,
        isNotQuit: Boolean = false,
        onFinishQuit: (() -> Unit)? = null
    ) {
        isJoin = false
        isInit = false
        // Resetting to false lets the next false-to-true assignment replay history again.
        isInitHistory = false
        Log.e("liveQuit", "liveQuit")
        if (room_id != null) {
            if (onFinishQuit == null || isNotQuit) {
                onFinish(room_id)
                if (!isNotQuit) {
                    RoomInit.roomHeartManager?.liveQuit(isNormal)
                }
            } else {
                RoomInit.roomHeartManager?.liveQuit(isNormal) {
                    onFinishQuit()
                    onFinish(room_id)
                }
            }
        } else {
            onFinishQuit?.invoke()
            onFinish(room_id)
        }
    }

    /**
     * A null room id is reported as 0.
     */
    fun onFinish(room_id: Long?) {
        for (OnRoomChangedListener in roomChangedListener) {
            OnRoomChangedListener.onFinish(room_id ?: 0)
        }
    }

    /**
     * Connection retry hook: refreshes the room detail only while joined.
     */
    override fun onRetry() {
        if (isJoin) {
            RoomInit.roomHeartManager?.refreshDetail()
        }
    }

    /**
     * Applies a partial room update whose type_list names the fields it carries. Code 8 is applied
     * before code 7 is checked. If code 7 brings a room type different from the current one, a
     * full refreshDetail replaces the partial update and no listener is told. Example: type_list
     * [8,7,3] with a new room_type copies pk_song_info, refreshes and returns without touching
     * member_cnt.
     */
    open fun updateInfoMsg(infoMsg: RoomInfoMsgJson) {
        if (!infoMsg.type_list.isNullOrEmpty()) {
            if (infoMsg.type_list!!.contains(8)) {
                roomDetailJson?.pk_song_info = infoMsg.pk_song_info
            }

            if (infoMsg.type_list!!.contains(7)) {
                if (roomDetailJson?.room_info?.type != infoMsg.room_type) {
                    RoomInit.roomHeartManager?.refreshDetail()
                    return
                }
            }


            if (infoMsg.type_list!!.contains(6)) {
                roomDetailJson?.room_info?.bg_cover_info = infoMsg.bg_cover_info
            }
            if (infoMsg.type_list!!.contains(5)) {
                roomDetailJson?.room_info?.income = infoMsg.income ?: 0
            }
            if (infoMsg.type_list!!.contains(4)) {
                roomDetailJson?.anchor_announcements = infoMsg.anchor_announcements
            }
            if (infoMsg.type_list!!.contains(3)) {
                roomDetailJson?.room_info?.member_cnt = infoMsg.member_cnt
            }
            if (infoMsg.type_list!!.contains(2)) {
                roomDetailJson?.online_members = infoMsg.online_members
            }
            if (infoMsg.type_list!!.contains(1)) {
                // The mic snapshot is replaced only when the message carries one and a room
                // exists. updateMic(true) then recomputes the own seat and voice role either way.
                if (infoMsg.mic_room_info != null && roomDetailJson != null) {
                    roomDetailJson?.mic_room_info = infoMsg.mic_room_info!!
                }
                updateMic(true)
            }
            // Code 0 forces a full refresh, but the fields above are still applied and listeners
            // are still notified.
            if (infoMsg.type_list!!.contains(0)) {
                RoomInit.roomHeartManager?.refreshDetail()
            }
            for (OnRoomChangedListener in roomChangedListener) {
                OnRoomChangedListener.updateInfoMsg(infoMsg)
            }
        } else {
            // A null or empty type_list triggers a full refresh and no listener call.
            RoomInit.roomHeartManager?.refreshDetail()
        }
    }

    /**
     * Listeners registered here only receive the history replay from initHistory.
     */
    fun registerOnNewMsgListener(listener: LiveConnection.OnNewMsgListener) {
        onNewMsgListener.add(listener)
    }

    fun unregisterOnNewMsgListener(listener: LiveConnection.OnNewMsgListener) {
        onNewMsgListener.remove(listener)
    }

    fun registerOnChangedListener(roomChangedListener: OnRoomChangedListener) {
        this.roomChangedListener.add(roomChangedListener)
    }

    fun unregisterOnChangedListener(roomChangedListener: OnRoomChangedListener) {
        this.roomChangedListener.remove(roomChangedListener)
    }

    /**
     * These getters read the current roomDetailJson, so after clear() they return null (or false).
     */
    open val roomJson: RoomJson?
        get() {
            return roomDetailJson?.room_info
        }
    val roomId: Long?
        get() = roomDetailJson?.room_info?.room_id
    val roomMode: Long?
        get() = roomDetailJson?.room_info?.mode_id

    val bossSeat: BossSeatInfoJson?
        get() = roomDetailJson?.template_room_info?.vip_mic_info

    /**
     * First detail for a room: stores it, finds the own seat and sets the voice role. An open seat
     * (close_status 0) keeps record volume. Publish volume is restored when the seat is not closed
     * (status other than 1) or isOpenMusic allows music for RoomInit.roomInstance's room type;
     * otherwise audio is muted. A user who is not seated becomes audience.
     */
    open fun setData(newsDetailJson: RoomDetailJson) {
        roomDetailJson = newsDetailJson
        val micJson = getMic()
        meMicJson = micJson
        if (micJson != null) {
            adjustRecordVolume(micJson.close_status == 0)
            val roomInstance = RoomInit.roomInstance
            if (micJson.isOpenMusic(roomInstance?.roomDetailJson?.room_info?.type) || micJson.close_status != 1) {
                LiveVoiceModel.getInstance().musicModel.tryRestorePublishVolume()
            } else {
                LiveVoiceModel.getInstance().musicModel.tryMuteAudio()
            }
        } else {
            voiceAudience()
        }
        if (isGameRoom) {
            gameTag = newsDetailJson.room_info.game_tag ?: ""
        }
    }

    /**
     * Result of a heartbeat or refresh. It is rejected as one failure through updateError(1) when
     * it is null, when no room is set yet, or when it belongs to another room. Otherwise it clears
     * the failure trackers and replaces roomDetailJson.
     */
    open fun update(newsDetailJson: RoomDetailJson?, isHeartBeat: Boolean, isEnterRoom: Boolean = false) {
        XLLog.d("TAG_TEST", "update--" + newsDetailJson?.room_info?.room_id + "--" + roomId)
        val currentRoomId = roomId
        if (newsDetailJson == null || currentRoomId == null || newsDetailJson.room_info.room_id != currentRoomId) {
            updateError(1)
            return
        }
        XLLog.d(
            "TAG_TEST", "roomDetailJson--" + roomDetailJson?.room_info?.type
                    + "--" + newsDetailJson.room_info.type
        )
        clearNetError()
        updateTime = System.currentTimeMillis()

        // Only a switch into type 1001 from another type stops mixing and resets both volumes to
        // 100; staying in 1001 does nothing here.
        val isOldType1001 = roomDetailJson?.room_info?.type == 1001
        if (!isOldType1001 && newsDetailJson.room_info.type == 1001) {
            LiveVoiceModel.getInstance().musicModel.stopAudioMixing()
            LiveVoiceModel.getInstance().musicModel.setMixingVolume(100)
            LiveVoiceModel.getInstance().adjustRecordingSignalVolume(100)
        }

        // Compared against the old detail before roomDetailJson is replaced, so the Compose-backed
        // gameTag is written only on a real change.
        if (isGameRoom) {
            if (roomDetailJson?.room_info?.game_tag != newsDetailJson.room_info.game_tag) {
                gameTag = newsDetailJson.room_info.game_tag ?: ""
            }
        }
        roomDetailJson = newsDetailJson
        LiveVoiceModel.getInstance().musicModel.setSyncProgress(roomDetailJson?.room_info?.type == 1001)
        val micJson = getMic()
        meMicJson = micJson
        LiveVoiceModel.getInstance().musicModel.setSyncProgress(roomDetailJson?.room_info?.type == 1001)
        // Enters the room again on the connection, without the ext payload that join may send.
        if (isEnterRoom) {
            LiveConnection.getInstance().enterRoom(
                roomId ?: 0, 1, "live_home"
            )
        }

        // With isHeartBeat true, this recomputes the seat and voice role; with false, updateMic
        // records one failure through updateError(1).
        updateMic(isHeartBeat)
        if (isHeartBeat) {
            if (micJson != null) {
                isRank = false
                adjustRecordVolume(micJson.close_status == 0)
                if (micJson.isOpenMusic(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) || micJson.close_status != 1) {
                    LiveVoiceModel.getInstance().musicModel.tryRestorePublishVolume()
                } else {
                    LiveVoiceModel.getInstance().musicModel.tryMuteAudio()
                }
            } else {
                voiceAudience()
            }
            for (OnRoomChangedListener in roomChangedListener) {
                OnRoomChangedListener.updateDetail(roomDetailJson!!) //同步上麦状态
            }
            for (OnRoomChangedListener in roomChangedListener) {
                OnRoomChangedListener.updateDetail(newsDetailJson) //同步上麦状态
            }
        }
    }

    /**
     * Recomputes meMicJson from roomDetailJson, and the assignment may fire changeMic. On a
     * heartbeat, a seated user gets record volume when the seat is open, and publish volume
     * follows the same open-or-music rule as setData. An unseated user becomes audience.
     */
    open fun updateMic(isHeartBeat: Boolean = true) {
        val micJson = getMic()
        meMicJson = micJson
        if (isHeartBeat) {
            if (micJson != null) {
                isRank = false
                adjustRecordVolume(micJson.close_status == 0)
                if (micJson.isOpenMusic(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) || micJson.close_status != 1) {
                    LiveVoiceModel.getInstance().musicModel.tryRestorePublishVolume()
                } else {
                    LiveVoiceModel.getInstance().musicModel.tryMuteAudio()
                }
            } else {
                voiceAudience()
            }
        } else {
            updateError(1)
        }
    }

    /**
     * Timer re-entry for updateError: passes 0, so the check runs again without adding a failure.
     */
    val updateErrorRunnable: Runnable by lazy {
        Runnable {
            updateError(0)
        }
    }

    /**
     * Decides whether repeated detail failures force the mic closed, using close_mic_policy.
     * netErrorTime marks the start of the failure window and is set only when it is empty;
     * errorCount 1 uses the current time, and errorCount 2 moves it 15 s earlier. Nothing is
     * decided unless auto_close_enabled is 1 and req_failed_counter is above 0.
     */
    open fun updateError(errorCount: Int) {
        RoomInit.roomHeartManager?.mHandler?.removeCallbacks(updateErrorRunnable)
        if (netErrorTime <= 0) {
            netErrorTime =
                System.currentTimeMillis() - (errorCount - 1) * 15 * 1000L
        }
        netErrorCount = netErrorCount.plus(errorCount)
        val count =
            LiveConfig.getLiveConfig().close_mic_policy?.req_failed_counter ?: 0
        val isSwitch =
            LiveConfig.getLiveConfig().close_mic_policy?.auto_close_enabled
                ?.let { it == 1 } ?: false
        if (isSwitch && count > 0) {
            val time =
                LiveConfig.getLiveConfig().close_mic_policy?.req_failed_duration ?: 0

            val diff = System.currentTimeMillis() - netErrorTime
            // Example with req_failed_duration 60 and counter 3: the mic closes once 3 failures
            // have built up and more than 60 s have passed, or after 90 s whatever the count. At
            // 20 s in, the next check is scheduled 40 s later. From 55 s on, the next check waits
            // RECONNECTION_DELAY_MILLS, or 10 s when that is unavailable.
            if ((netErrorCount >= count && diff > time * 1000) || diff > time * 1500) {
                onCompulsoryVoiceClose(1)
            } else {
                RoomInit.roomHeartManager?.mHandler?.postDelayed(
                    updateErrorRunnable,
                    if (diff > (time * 1000 - 5000)) RoomInit.roomHeartManager?.RECONNECTION_DELAY_MILLS
                        ?: 10000L else (time * 1000 - diff)
                )
            }
        }
    }

    /**
     * Timer re-entry for connectionError: passes 0 to check again without counting a new failure.
     */
    val connectionErrorRunnable: Runnable by lazy {
        Runnable {
            connectionError(0)
        }
    }

    /**
     * Counts connection failures from onFailure and forces the mic closed once after_disconnected
     * seconds have passed, or once half that many failures have built up. Example with
     * after_disconnected 20: the threshold is 10 failures. After 8 s and 4 failures, it checks
     * again in 12 s. At exactly 5 failures (threshold / 2), with at most 2 detail failures, it
     * also refreshes the detail. A value of 1 gives threshold 0, which closes at once.
     */
    open fun connectionError(errorCount: Int) {
        RoomInit.roomHeartManager?.mHandler?.removeCallbacks(connectionErrorRunnable)
        connectionErrorCount += errorCount
        if (connectionErrorTime <= 0) {
            connectionErrorTime =
                System.currentTimeMillis()
        }
        if (LiveConfig.getLiveConfig().close_mic_policy?.auto_close_enabled == 1) {
            val time =
                LiveConfig.getLiveConfig().close_mic_policy?.after_disconnected
                    ?: 0
            if (time > 0) { //大于0才会开启 强制断麦
                val count = ((LiveConfig.getLiveConfig().close_mic_policy?.after_disconnected
                    ?: 0) / 2).toInt()
                val diff = System.currentTimeMillis() - connectionErrorTime
                if (!(connectionErrorCount >= count || diff >= time * 1000)) {
                    RoomInit.roomHeartManager?.mHandler?.postDelayed(
                        connectionErrorRunnable,
                        time * 1000 - diff
                    )
                    if (connectionErrorCount == count / 2) {
                        if (netErrorCount <= 2)
                            RoomInit.roomHeartManager?.refreshDetail { }
                    }
                    return
                }
                // Posted to the heart handler rather than called inline; type 2 marks the
                // connection path.
                RoomInit.roomHeartManager?.mHandler?.post { onCompulsoryVoiceClose(2) }
            }
        }
    }

    /**
     * Connection failure hook: adds one failure per call.
     */
    override fun onFailure() {
        connectionError(1)
    }

    /**
     * Forced close of the own mic, reached from updateError (type 1) or connectionError (type 2),
     * and acting only when auto-close is enabled. It reports a close_mic event with the room id
     * and own id, and shows the network toast. It then marks the seat as closed by the anchor,
     * drops to audience through adjustRecordVolume(false) and notifies listeners.
     */
    open fun onCompulsoryVoiceClose(type: Int) {
        if (LiveConfig.getLiveConfig().close_mic_policy?.auto_close_enabled == 1) {
            // in a mic that is open or not closed by the anchor, otherwise only while broadcasting
            val isReplace = RoomInit.roomInstance?.isInMic() == true &&
                    (meMicJson?.close_status == 0 || meMicJson?.close_source != "anchor")
            if (!isReplace && !LiveVoiceModel.getInstance().isBroadcaster) {
                return
            }

            val map = HashMap<String, Any?>()
            map["type"] = type
            map["room_id"] = roomId
            map["mid"] = selfId()
            liveEvent(BaseApplication.getAppContext(), "live_ynm", "close_mic", map)

            ToastUtil.showLENGTH_LONG_CENTER(R.string.Your_network_is_abnormal)
            meMicJson?.close_status = 1
            // Once the status is 1 and the source is anchor, a later forced close passes the check
            // above only if the engine still reports broadcaster.
            meMicJson?.close_source = "anchor"

            adjustRecordVolume(false)
            if (this.meMicJson != null) {
                for (OnRoomChangedListener in roomChangedListener) {
                    OnRoomChangedListener.voiceChange(meMicJson!!)
                }
            }

            // Only the connection path asks for a fresh detail afterwards.
            if (type == 2) {
                RoomInit.roomHeartManager?.refreshDetail { }
            }
        }
    }

    /**
     * Room type from the current detail; null when no room is set.
     */
    val type: Int?
        get() = roomDetailJson?.room_info?.type

    val isGameRoom: Boolean
        get() = roomDetailJson?.room_info?.type == RoomInstance.TYPE_GAME

    val isSingRoom: Boolean
        get() = roomDetailJson?.room_info?.type == RoomInstance.TYPE_SING

    /**
     * The default argument reads the current room, so isHouseRoom() checks this room and
     * isHouseRoom(t) checks any given type.
     */
    fun isHouseRoom(type: Int? = roomDetailJson?.room_info?.type): Boolean {
        return type == RoomInstance.TYPE_HOUSE_OLD || type == RoomInstance.TYPE_HOUSE
    }

    val isPartyRoom: Boolean
        get() = roomDetailJson?.room_info?.type == 2

    /**
     * For type 1001, the host is the mic_list entry at pos 1; other types use anchor_mic.
     */
    val host: MicJson?
        get() {
            return if (type == 1001) {
                roomDetailJson?.mic_room_info?.mic_list?.find {
                    it.pos == 1
                }
            } else {
                roomDetailJson?.mic_room_info?.anchor_mic
            }
        }

    val boss: MicJson?
        get() = roomDetailJson?.mic_room_info?.boss_mic

    /**
     * Positions 1000, 4000 and 4001 take titles from resources. These need a front activity and
     * give null without one. Any other pos is shown as its number, so 3 becomes the text 3.
     */
    open fun getMicTitle(pos: Int = 0): String? {
        return when (pos) {
            1000 -> {
                frontActivity()?.getString(R.string.Host)
            }

            4000 -> {
                frontActivity()?.getString(R.string.Bridegroom)
            }

            4001 -> {
                frontActivity()?.getString(R.string.Bride)
            }

            else -> {
                pos.toString()
            }
        }
    }

    open fun isHost(mid: Long = selfId()): Boolean {
        return mid == roomDetailJson?.mic_room_info?.anchor_mic?.member?.id
    }

    open fun isFangzhu(mid: Long? = selfId()): Boolean {
        return mid == roomDetailJson?.room_info?.member?.id
    }

    open fun fangzhuId(): Long? {
        return roomDetailJson?.room_info?.member?.id
    }

    open fun isBoss(mid: Long = selfId()): Boolean {
        return mid == roomDetailJson?.mic_room_info?.boss_mic?.member?.id
    }

    /**
     * The owner, or a member of the joined group whose id is in manage_mids. Because && binds
     * tighter than ||, the owner check alone is enough.
     */
    open fun isManager(mid: Long? = selfId()): Boolean {
        return isFangzhu(mid) || roomDetailJson?.room_info?.group_info?.manage_mids?.isNullOrEmpty() == false &&
                (roomDetailJson?.room_info?.group_info?.joined == true) && (roomDetailJson?.room_info?.group_info?.manage_mids?.contains(
            mid
        )
            ?: false)
    }

    /**
     * Same manager test as isManager, but the owner is excluded.
     */
    open fun isAdmin(mid: Long? = selfId()): Boolean {
        return !isFangzhu(mid) && roomDetailJson?.room_info?.group_info?.manage_mids?.isNullOrEmpty() == false &&
                (roomDetailJson?.room_info?.group_info?.joined == true) && (roomDetailJson?.room_info?.group_info?.manage_mids?.contains(
            mid
        )
            ?: false)
    }

    /**
     * Whether the current user may act on mid. The owner always may. A manager may act only if mid
     * is not itself a manager, and the owner counts as one.
     */
    open fun isManagerPermission(mid: Long?): Boolean {
        return isFangzhu() || (mid != null && isManager() && !isManager(mid))
    }

    /**
     * Role-based variant: the owner always may. Otherwise role must be neither 1 nor 2, mid must
     * be non-null and the current user must be a manager.
     */
    open fun isManagerPermission(mid: Long?, role: Int?): Boolean {
        return isFangzhu() || role != 1 && role != 2 && mid != null && isManager()
    }

    /**
     * Checks the seats in order: anchor, boss, mic_list, then special_mic_list. The first matching
     * member id returns true.
     */
    open fun isInMic(mid: Long? = selfId()): Boolean {
        if (mid == roomDetailJson?.mic_room_info?.anchor_mic?.member?.id) {
            return true
        }
        if (mid == roomDetailJson?.mic_room_info?.boss_mic?.member?.id) {
            return true
        }
        roomDetailJson?.mic_room_info?.mic_list?.let {
            if (!it.isNullOrEmpty()) {
                it.forEach {
                    if (mid == it.member?.id) {
                        return true
                    }
                }
            }
        }
        roomDetailJson?.mic_room_info?.special_mic_list?.let {
            if (!it.isNullOrEmpty()) {
                it.forEach {
                    if (mid == it.member?.id) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Only the ordinary mic_list counts here; the anchor, boss and special seats are ignored.
     */
    open fun isInMicGod(mid: Long? = selfId()): Boolean {

        roomDetailJson?.mic_room_info?.mic_list?.let {
            if (!it.isNullOrEmpty()) {
                it.forEach {
                    if (mid == it.member?.id) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Returns 1000 for the anchor seat and 2000 for the boss seat, the same codes getMicPos
     * accepts. Otherwise it returns the matching seat's pos, or -1 when the user is not seated.
     */
    open fun getMicIndex(mid: Long = selfId()): Int {
        if (mid == roomDetailJson?.mic_room_info?.anchor_mic?.member?.id) {
            return 1000
        }
        if (mid == roomDetailJson?.mic_room_info?.boss_mic?.member?.id) {
            return 2000
        }
        roomDetailJson?.mic_room_info?.mic_list?.let {
            if (!it.isNullOrEmpty()) {
                it.forEach {
                    if (mid == it.member?.id) {
                        return it.pos
                    }
                }
            }
        }
        roomDetailJson?.mic_room_info?.special_mic_list?.let {
            if (!it.isNullOrEmpty()) {
                it.forEach {
                    if (mid == it.member?.id) {
                        return it.pos
                    }
                }
            }
        }
        return -1
    }

    /**
     * Same search order as isInMic, but returns the seat itself. meMicJson is always derived
     * through this with selfId().
     */
    open fun getMic(mid: Long = selfId()): MicJson? {
        if (mid == roomDetailJson?.mic_room_info?.anchor_mic?.member?.id) {
            return roomDetailJson?.mic_room_info?.anchor_mic
        }
        if (mid == roomDetailJson?.mic_room_info?.boss_mic?.member?.id) {
            return roomDetailJson?.mic_room_info?.boss_mic
        }
        roomDetailJson?.mic_room_info?.mic_list?.let {
            if (!it.isNullOrEmpty()) {
                it.forEach {
                    if (mid == it.member?.id) {
                        return it
                    }
                }
            }
        }
        roomDetailJson?.mic_room_info?.special_mic_list?.let {
            if (!it.isNullOrEmpty()) {
                it.forEach {
                    if (mid == it.member?.id) {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * True when the anchor seat or any mic_list seat fails thanZero on its member id. It is also
     * true when mic_list is null or empty, whatever the anchor seat holds. Boss and special seats
     * are not considered.
     */
    open fun hasEmptyMic(): Boolean {
        val empty = !roomDetailJson?.mic_room_info?.anchor_mic?.member?.id.thanZero()
        roomDetailJson?.mic_room_info?.mic_list?.let {
            if (it.isNotEmpty()) {
                return empty || it.any { !it.member?.id.thanZero() }
            }
        }
        return true
    }

    /**
     * Lookup by position: 1000 and 2000 map to the anchor and boss seats. Other values search
     * mic_list and then special_mic_list by pos, and a null pos returns null.
     */
    open fun getMicPos(pos: Int?): MicJson? {
        if (pos == null) {
            return null
        }
        when (pos) {
            1000 -> {
                return roomDetailJson?.mic_room_info?.anchor_mic
            }

            2000 -> {
                return roomDetailJson?.mic_room_info?.boss_mic
            }

            else -> {
                roomDetailJson?.mic_room_info?.mic_list?.let {
                    if (!it.isNullOrEmpty()) {
                        it.forEach {
                            if (pos == it.pos) {
                                return it
                            }
                        }
                    }
                }
                roomDetailJson?.mic_room_info?.special_mic_list?.let {
                    if (!it.isNullOrEmpty()) {
                        it.forEach {
                            if (pos == it.pos) {
                                return it
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * A close_status missing from the message is stored as -1, which liveVoiceJoinSuccess treats
     * as open because it tests for != 1. No listener is called when no seat matches pos.
     */
    open fun voiceChange(msgJson: MsgJson) {
        val micJson = getMicPos(msgJson.pos)
        val closeStatus = msgJson.close_status ?: -1
        micJson?.let {
            it.close_status = (closeStatus)
            for (OnRoomChangedListener in roomChangedListener) {
                OnRoomChangedListener.voiceChange(it)
            }
        }
    }

    /**
     * voiceBroadcaster turns this into audience unless the seat is open or music is mixing;
     * listeners are told the pos either way.
     */
    open fun onApplySuccess(pos: Int) {
        voiceBroadcaster()
        for (OnRoomChangedListener in roomChangedListener) {
            OnRoomChangedListener.onApplySuccess(pos)
        }
    }

    /**
     * Occupied seats only (member id above 0): anchor first, then boss, mic_list and
     * special_mic_list. Each read builds a fresh list.
     */
    open val mics: List<MicJson>
        get() {
            val mThisMics: MutableList<MicJson> = ArrayList()
            if ((roomDetailJson?.mic_room_info?.anchor_mic?.member?.id ?: 0) > 0) {
                mThisMics.add(roomDetailJson?.mic_room_info?.anchor_mic!!)
            }
            if ((roomDetailJson?.mic_room_info?.boss_mic?.member?.id ?: 0) > 0) {
                mThisMics.add(roomDetailJson?.mic_room_info?.boss_mic!!)
            }
            roomDetailJson?.mic_room_info?.mic_list?.let {
                if (!it.isNullOrEmpty()) {
                    it.forEach {
                        if ((it.member?.id ?: 0) > 0) {
                            mThisMics.add(it)
                        }
                    }
                }
            }
            roomDetailJson?.mic_room_info?.special_mic_list?.let {
                if (!it.isNullOrEmpty()) {
                    it.forEach {
                        if ((it.member?.id ?: 0) > 0) {
                            mThisMics.add(it)
                        }
                    }
                }
            }
            return mThisMics
        }

    /**
     * For the own id, the seat is marked closed only if the engine still had record volume, and
     * then the voice role is recomputed as closed. Every listener gets onVoiceClose for any
     * non-null id. With the base isSelf, which returns false, only the listener calls run.
     */
    open fun onVoiceClose(mid: Long?) {
        if (isSelf(mid)) {
            if (LiveVoiceModel.getInstance().isHasRecordVolume) {
                this.meMicJson?.close_status = (1)
            }
            adjustRecordVolume(false)
            if (this.meMicJson != null) {
                for (OnRoomChangedListener in roomChangedListener) {
                    OnRoomChangedListener.voiceChange(meMicJson!!)
                }
            }
        }
        mid?.let {
            for (OnRoomChangedListener in roomChangedListener) {
                OnRoomChangedListener.onVoiceClose(it)
            }
        }
    }

    /**
     * For the own id, record volume is turned back on only if it was off, and then the seat is
     * marked open. adjustRecordVolume(true) therefore runs while close_status may still say
     * closed, which is harmless because it uses its argument, not the status. Listeners are told
     * in every case.
     */
    open fun onVoiceOpen(mid: Long) {
        if (isSelf(mid)) {
            if (!LiveVoiceModel.getInstance().isHasRecordVolume) {
                adjustRecordVolume(true)
            }
            this.meMicJson?.close_status = (0)
        }
        for (OnRoomChangedListener in roomChangedListener) {
            OnRoomChangedListener.onVoiceOpen(mid)
        }
    }

    /**
     * Null when not seated.
     */
    open fun voiceCloseStatus(): Int? {
        return this.meMicJson?.close_status
    }

    /**
     * The audience role is set first, then the own seat is dropped. This fires no changeMic
     * because the new value is null.
     */
    open fun onLeave() {
        voiceAudience()
        this.meMicJson = null
        for (OnRoomChangedListener in roomChangedListener) {
            OnRoomChangedListener.onLeave()
        }
    }


    /**
     * Kick-out path, active only while joined. It quits with isNormal false and tears down. After
     * DELAY_MILLS (400 ms fallback) it shows the content, or queues it. Unlike room close, the
     * delay applies even when no screen was showing.
     */
    open fun kickOutRoom(type: Int, content: String) {
        if (isJoin) {
            liveQuit(roomId, false)
            exit()
            RoomInit.roomHeartManager?.mHandler?.postDelayed({
                if (frontActivity() != null) {
                    onShowToastDialogListener?.anchorConetent(frontActivity(), content)
                } else {
                    val json = JSONObject()
                    json.put("type", type)
                    json.put("content", content)
                    backstageDialogs.add(json)
                }
            }, RoomInit.roomHeartManager?.DELAY_MILLS ?: 400L)
        }
    }

    /**
     * Replays queued dialogs. Room-close entries use the given activity, while content entries go
     * to frontActivity(). Other types are dropped, and the list is emptied afterwards.
     */
    open fun showBackstageDialogs(activity: Activity) {
        backstageDialogs.forEach {
            if (it.optInt("type") == LiveAction.ACTION_ROOM_CLOSE) {
                onShowToastDialogListener?.roomClose(activity)
            } else if (it.optInt("type") == LiveAction.ACTION_ANCHOR_STOP
                || it.optInt("type") == LiveAction.直播间警告主播消息 ||
                it.optInt("type") == LiveAction.踢出直播间
            ) {
                if (onShowToastDialogListener != null) {
                    onShowToastDialogListener!!.anchorConetent(
                        frontActivity(), it.optString(
                            "content"
                        )
                    )
                }
            }
        }
        backstageDialogs.clear()
    }

    /**
     * Joins the voice channel named by agora_info.channel, falling back to the room id as text,
     * with the token and tencent_yun_info from the detail; isExit and sdk_type pass through
     * unchanged. Only a broadcaster join sets record volume, which is on when the seat is open.
     */
    @Throws(JSONException::class)
    open fun joinVoice(isExit: Boolean = false, sdk_type: Int?) {
        val selfId = selfId()
        val channel = roomDetailJson?.agora_info?.channel ?: roomId.toString()
        val meMicJson = this.meMicJson
        // role 1 when the own mic is open, or closed while own music is mixing; role 2 otherwise
        val isBroadcasterRole = meMicJson != null && (meMicJson.close_status == 0 ||
                meMicJson.isOpenMusic(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) &&
                LiveVoiceModel.getInstance().musicModel.audioMixingState == 1)
        LiveVoiceModel.getInstance().join(
            if (isBroadcasterRole) 1 else 2,
            sdk_type,
            channel,
            selfId,
            roomDetailJson?.agora_info?.token,
            type,
            roomDetailJson?.tencent_yun_info,
            isExit
        )
        if (isBroadcasterRole) LiveVoiceModel.getInstance().adjustRecordVolume(meMicJson?.close_status == 0)
    }

    /**
     * Reapplies the seat state once the voice join succeeds. Record volume is on unless
     * close_status is exactly 1, and publish volume follows the open-or-music rule. A user who is
     * not seated sees no change.
     */
    open fun liveVoiceJoinSuccess() {
        val micJson = meMicJson
        if (micJson != null) {
            LiveVoiceModel.getInstance().adjustRecordVolume(micJson.close_status != 1)
            if (micJson.isOpenMusic(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) || micJson.close_status != 1) {
                LiveVoiceModel.getInstance().musicModel.tryRestorePublishVolume()
            } else {
                LiveVoiceModel.getInstance().musicModel.tryMuteAudio()
            }
        }
    }

    open fun isBroadcaster(): Boolean? {
        return LiveVoiceModel.getInstance().isBroadcaster
    }

    /**
     * Resets the shielded mixing state to 0, so resetshieldRoomMute will not resume music, then
     * leaves the broadcaster role if held.
     */
    open fun voiceAudience() {
        shieldMute?.audioMixingState = 0
        if (LiveVoiceModel.getInstance().isBroadcaster) {
            LiveVoiceModel.getInstance().doSwitchToBroadcaster(false)
        }
    }

    /**
     * Becomes or stays audience unless the user is joined, seated, and either open (close_status
     * 0) or on a music-allowed seat with mixing state 1. As broadcaster without a shield, record
     * volume follows the open flag. With a shield active and a closed seat, only the saved shield
     * value is set to false, so the reset keeps recording off.
     */
    open fun voiceBroadcaster() {
        if (!isJoin || meMicJson == null || meMicJson?.close_status != 0 && (meMicJson?.isOpenMusic(
                RoomInit.roomInstance?.roomDetailJson?.room_info?.type
            ) != true
                    || LiveVoiceModel.getInstance().musicModel.audioMixingState != 1)
        ) {
            voiceAudience()
            return
        }
        voiceBroadcasterTo()
        if (shieldMute == null) {
            LiveVoiceModel.getInstance().adjustRecordVolume(meMicJson != null && meMicJson!!.close_status == 0)
        } else {
            if (!(meMicJson != null && meMicJson!!.close_status == 0)) {
                if (shieldMute == null) return
                shieldMute?.isHasRecordVolume = (meMicJson != null && meMicJson!!.close_status == 0)
            }
        }
    }

    /**
     * True while joined and seated with an open mic or a music-allowed seat; the mixing state is
     * not checked.
     */
    open fun isMusicPes(): Boolean {
        return isJoin && meMicJson != null && (meMicJson!!.close_status == 0 || meMicJson!!.isOpenMusic(
            RoomInit.roomInstance?.roomDetailJson?.room_info?.type
        ))
    }

    /**
     * Switches only when not already broadcaster, so repeated calls cause no extra role changes.
     */
    open fun voiceBroadcasterTo() {
        if (!LiveVoiceModel.getInstance().isBroadcaster) {
            LiveVoiceModel.getInstance().doSwitchToBroadcaster(true)
        }
    }

    /**
     * Maps a wanted record volume to a voice role. While joined and seated, the user goes audience
     * if volume is not wanted and allowed music is not mixing (state 1); otherwise the user
     * becomes broadcaster. The engine volume is set only without a shield; with a shield, only a
     * false value is stored for the later restore. Not joined or not seated always means audience.
     */
    open fun adjustRecordVolume(hasVolume: Boolean) {
        if (isJoin) { //房间初始化之后
            val micJson = meMicJson
            if (micJson != null) {
                if (!(hasVolume || micJson.isOpenMusic(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) && LiveVoiceModel.getInstance().musicModel.audioMixingState
                    == 1)
                ) {
                    voiceAudience()
                    return
                }
                voiceBroadcasterTo()
                val shieldMuteJson = shieldMute
                if (shieldMuteJson == null) {
                    LiveVoiceModel.getInstance().adjustRecordVolume(hasVolume)
                } else {
                    if (!hasVolume) shieldMuteJson.isHasRecordVolume = hasVolume
                }
                return
            }
        }
        voiceAudience()
    }

    /**
     * The getter reads the engine. The setter changes playback and notifies listeners but stores
     * no flag itself.
     */
    open var isRoomMute: Boolean
        get() = LiveVoiceModel.getInstance().isRoomMute()
        set(roomMute) {
            if (roomMute) {
                // Muting zeroes playback and, except in type 1001 rooms, stops music mixing.
                // Unmuting restores the default playback level of 100.
                adjustPlaybackSignalVolume(0)
                if (type != 1001) {
                    LiveVoiceModel.getInstance().musicModel.stopAudioMixing()
                }
            } else {
                adjustPlaybackSignalVolume()
            }
            for (OnRoomChangedListener in roomChangedListener) {
                OnRoomChangedListener.muteChange(roomMute)
            }
        }

    /**
     * Reset to false in updateRoomMute's callback when muting; nothing in this class sets it true.
     */
    var isnitiativeClosedVolume = false

    /**
     * Toggles room mute. The server is asked through roomChangeVoice, with 1 when currently
     * unmuted and 0 when muted, in two cases: unmuted with a seat not closed, or muted with a
     * closed seat that disallows music while isnitiativeClosedVolume is false. The callback then
     * flips isRoomMute. In every other case, including not seated, the value flips locally at
     * once.
     */
    open fun updateRoomMute(onError: (() -> Unit)? = null) {
        if (meMicJson != null) {
            val isCloseStatus = meMicJson?.close_status == 1
            if ((!isRoomMute && !isCloseStatus) || (isRoomMute && isCloseStatus &&
                        meMicJson?.isOpenMusic(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) != true &&
                        !isnitiativeClosedVolume)
            ) {
                RoomHeartManager.getInstance().roomChangeVoice(
                    HiyaBase.getMid() ?: 0,
                    "self",
                    meMicJson?.pos ?: -1,
                    if (!isRoomMute) 1 else 0,
                    frontActivity(),
                    {
                        if (!isRoomMute) {
                            isnitiativeClosedVolume = false
                            isRoomMute = true
                        } else {
                            isRoomMute = false
                        }
                    },
                    onError
                )
            } else {
                if (!isRoomMute) isRoomMute = true
                else isRoomMute = false
            }
        } else {
            if (!isRoomMute) isRoomMute = true
            else isRoomMute = false
        }
    }

    /**
     * Saves the mixing state, mute and record volume, then drops recording and playback and pauses
     * active mixing. Acts only while joined and not already shielded, so a second call keeps the
     * first snapshot.
     */
    open fun shieldRoomMute() {
        if (shieldMute == null && isJoin) {
            shieldMute = ShieldMuteJson()
            shieldMute?.audioMixingState = LiveVoiceModel.getInstance().musicModel.audioMixingState
            shieldMute?.isMute = LiveVoiceModel.getInstance().isRoomMute()
            shieldMute?.isHasRecordVolume = LiveVoiceModel.getInstance().isHasRecordVolume
            LiveVoiceModel.getInstance().adjustRecordVolume(false)
            adjustPlaybackSignalVolume(0)
            if (LiveVoiceModel.getInstance().musicModel.audioMixingState == 1) {
                LiveVoiceModel.getInstance().musicModel.pauseAudioMixing()
            }
        }
    }

    /**
     * Restores from the snapshot: record volume as saved, and mute through the isRoomMute setter,
     * so listeners hear muteChange. Mixing resumes only if it was active when shielded and no
     * voiceAudience call has reset that state since. shieldMute is cleared in every case.
     */
    open fun resetshieldRoomMute() {
        if (shieldMute != null) {
            LiveVoiceModel.getInstance().adjustRecordVolume(shieldMute != null && shieldMute!!.isHasRecordVolume)
            val mute = shieldMute?.isMute
            if (mute != null) {
                isRoomMute = mute
                if (shieldMute?.audioMixingState == 1)
                    LiveVoiceModel.getInstance().musicModel.resumeMixing()
            }
        }
        shieldMute = null
    }

    /**
     * The default of 100 is the unmuted level used by the isRoomMute setter.
     */
    open fun adjustPlaybackSignalVolume(volume: Int = 100) {
        LiveVoiceModel.getInstance().adjustPlaybackSignalVolume(volume)
    }

    /**
     * Scans RoomViewInstance's game user list and returns true when HiyaBase.isSelf accepts any
     * entry's uid; returns false when the list is null.
     */
    fun isInLudoGame(mid: Long? = selfId()): Boolean {
        val list = RoomViewInstance.getInstance().gameUserList?.list
        if (list != null) {
            val size = list.size
            for (index in 0 until size) {
                if (HiyaBase.isSelf(list[index].uid)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Newest entry first; removeOldYlm trims it and clear empties it.
     */
    val ylmList: CopyOnWriteArrayList<YlmJson> by lazy { CopyOnWriteArrayList<YlmJson>() }
    /**
     * Time each uid was first heard while not seated, keyed by uid.
     */
    val ylmNewTime: ArrayMap<Int, Long> by lazy { ArrayMap<Int, Long>() }

    /**
     * Logs unseated speakers from the volume callback while HiyaBase.isSwitchYLM is on. A uid's
     * first report only stores its first-seen time. Reports more than 3000 ms after that either
     * update the newest entry, if it is the same speaker, or prepend a new entry and trim. Each
     * change reaches listeners through ynmChange, with isUpdate telling which case happened.
     */
    open fun ylm(infos: Array<IRtcEngineEventHandler.AudioVolumeInfo>?) {
        if (HiyaBase.isSwitchYLM && infos != null && infos.isNotEmpty()) {
            for (i in infos) {
                if (i.uid > 0 && !isInMic(i.uid.toLong())) {
                    val currentTimeMillis = System.currentTimeMillis()
                    val newTime = ylmNewTime.get(i.uid) ?: 0
                    val mid = i.uid.toLong()
                    if (newTime > 0) {
                        if (currentTimeMillis - newTime > 3000) { //3秒执行一次
                            //尝试更新
                            if (ylmList.isNotEmpty() && ylmList.get(0).mid == mid) {
                                val json = ylmList.get(0)
                                json.time = currentTimeMillis
                                json.text = "${DateUtils.getDateTime(json.time ?: 0, "HH:mm:ss:SSS")}" +
                                        "  ID:${i.uid}  音量:${i.volume}  "
                                for (listener in roomChangedListener) {
                                    listener.ynmChange(json, true)
                                }
                            } else {
                                val json = YlmJson(mid)
                                json.time = currentTimeMillis
                                json.text = "${DateUtils.getDateTime(json.time ?: 0, "HH:mm:ss:SSS")}" +
                                        "  ID:${i.uid}  音量:${i.volume}  "
                                // Inserted at index 0, so ylmList.get(0) is always the most recent
                                // speaker, as the check above expects.
                                ylmList.add(0, json)
                                for (listener in roomChangedListener) {
                                    listener.ynmChange(json, false)
                                }
                                removeOldYlm()
                            }
                        }
                    } else {
                        ylmNewTime.put(i.uid, currentTimeMillis)
                    }
                }
            }
        }
    }

    /**
     * Set back to false each time detectYlmMic runs.
     */
    var isDetectYlmMic = false
    val detectYlmMicRunnable: Runnable by lazy {
        Runnable {
            detectYlmMic()
        }
    }

    /**
     * Marks recent entries whose speaker has since taken a seat. It looks at the newest 20 entries
     * only, and only at entries under 10 s old that are not already marked. Exceptions are
     * swallowed.
     */
    private fun detectYlmMic() {
        try {
            isDetectYlmMic = false
            var size = ylmList.size
            if (size > 0) {
                if (size > 20) size = 20
                for (i in 0 until size) {
                    val ylmJson = ylmList.get(i)
                    if (ylmJson.isMic != true) { //真就不找了
                        val currentTimeMillis = System.currentTimeMillis()
                        if (currentTimeMillis - (ylmJson.time ?: 0) < 10000) {//10秒以内的 数据才会找
                            if (RoomInstance.getInstance().isInMic(ylmJson.mid)) {
                                ylmJson.isMic = true
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Trims once the list grows past 300, keeping the newest 200. Example: with 301 entries, 301 -
     * 200 = 101 are removed from the tail, leaving 200.
     */
    private fun removeOldYlm() {
        try {
            val maxSize = 300
            var size = ylmList.size
            if (size > maxSize) {
                size -= 200
                // Clearing the subList view removes those entries from ylmList itself.
                val subList: MutableList<YlmJson> = ylmList.subList(ylmList.size - size, ylmList.size)
                subList.clear()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Stops the post-exit view timer and forgets the exit snapshot, so the next exit starts
     * counting from 0.
     */
    fun roomExit() {
        curViewTime = 0
        roomHandler.removeCallbacks(runnable)
        lastRoomDetail = null
    }

    /**
     * Overridable hooks. The base returns null, false or 0, so a bare instance has no front
     * activity (dialogs are queued), never recognises its own id (own mic updates are skipped) and
     * uses id 0.
     */
    open fun application(): Application? {
        return null
    }

    open fun frontActivity(): Activity? {
        return null
    }

    open fun isSelf(mid: Long?): Boolean {
        return false
    }

    open fun meVoiceVolume(volume: Int) {}

    /**
     * Three-argument connection callback; the base ignores it.
     */
    override fun onNewMsg(type: Int, msgJson: MsgJson, data: String?) {}

    open fun selfId(): Long {
        return 0L
    }

    /**
     * Overload taking raw data and a type; empty in the base and separate from
     * updateMic(isHeartBeat).
     */
    open fun updateMic(data: String, type: Int) {}

    open fun volumeUp(): Boolean {
        return false
    }

    /**
     * Compose state, so composables that read gameTag recompose when setData or update writes it.
     */
    var gameTag: String by mutableStateOf("")

    /**
     * Listener base with empty defaults, so a listener overrides only what it handles. This class
     * dispatches updateDetail, changeMic, voiceChange, onVoiceClose, onVoiceOpen, onApplySuccess,
     * onLeave, updateInfoMsg, muteChange, onFinish and ynmChange. updateMic, onApplyMic and
     * updateBirthdayMsg are not called here.
     */
    abstract class OnRoomChangedListener {
        open fun updateMic(micJson: MicJson) {}

        open fun updateDetail(newsDetailJson: RoomDetailJson) {}


        open fun changeMic(oldMicJson: MicJson, newMicJson: MicJson) {}

        open fun voiceChange(micJson: MicJson) {}

        open fun onVoiceClose(mid: Long) {}

        open fun onVoiceOpen(mid: Long) {}

        open fun onApplyMic(micPos: Int) {}

        open fun onApplySuccess(micPos: Int) {}

        open fun onLeave() {}

        open fun updateInfoMsg(infoMsg: RoomInfoMsgJson) {}

        open fun updateBirthdayMsg(birthdayLikeMsgJson: BirthdayLikeMsgJson) {}

        open fun muteChange(isRoomMute: Boolean) {}

        open fun onFinish(room_id: Long) {}

        open fun ynmChange(ylmJson: YlmJson, isUpdate: Boolean) {}
    }
}
