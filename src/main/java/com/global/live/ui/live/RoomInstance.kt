/*
 * Holds the state and message handling of the current live room as a process-wide singleton that
 * extends BaseRoomInstance. Socket messages enter through the four-argument onNewMsg. Chat-like
 * messages are queued in cacheList on a dedicated HandlerThread, and msgRunnable replays them to
 * the UI thread one at a time. Seat and voice events are parsed into MsgJson and go through the
 * three-argument onNewMsg and updateMic, which edit roomDetailJson in place. Room state changes
 * reach UI code through the roomExpandListener and roomChangedListener callback sets. update(),
 * setData(), exit() and clear() keep RoomSongInstance, LiveVoiceModel and the double-task timer in
 * step with the room data.
 */
package com.global.live.ui.live

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ActivityJson
import com.global.base.json.live.GameIconJson
import com.global.base.json.live.GameTagJson
import com.global.base.json.live.MicJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PkAnimJson
import com.global.base.json.live.PkRoomInfoJson
import com.global.base.json.live.PkUpdateJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomGameInfoJson
import com.global.base.json.live.RoomTypeJson
import com.global.base.json.live.RoomTypesAssetsItem
import com.global.base.json.live.ThemeAssets
import com.global.base.json.live.TurntableInfoJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UiHandler
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.common.HiyaProfilerPlugin
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.floatingview.FloatingView
import com.global.live.utils.AnalyticManager
import com.global.live.utils.LiveConfig
import com.global.live.utils.moshi.MoshiListUtils
import com.solvevio.common.base.BaseApplication
import org.json.JSONObject
import java.util.HashSet
import java.util.LinkedList

// 直播间操作处理逻辑
@Suppress("UNUSED_VARIABLE", "UNUSED_PARAMETER")
class RoomInstance : BaseRoomInstance() {

    /**
     * Set back to 0 by exit().
     */
    var remindGiftId = 0L             //记录提醒送礼时，送的礼物id
    /**
     * Set back to false by clear().
     */
    var sendAllMic = false             //是否选择全麦
    var facetimeMsg: String? = null    //视频连麦申请消息
    /**
     * clear() sets this back to 0.
     */
    var oldBroadcastTime = 0L         //上次弹幕时间
    /**
     * Emptied by clear(), so a selection does not carry over to the next room.
     */
    var sendGiftUser = ArrayList<MemberJson>()//我选中的赠送接收者，主播or部分or观众席等
    /**
     * clear() restores -1, and so do sendSeg, sendCount, clickPage and clickIndex.
     */
    var sendGiftIndex = -1 // 记录当前用户点击了周边弹窗的哪一个礼物
    //标识这个礼物包在页面呈现的第几个打包数据
    var sendSeg = -1
    var sendCount = -1 //记录当前用户点击了周边弹窗的哪一个礼物数量
    var clickPage = -1
    var clickIndex = -1

    /**
     * Producers add at the head with addFirst and msgRunnable takes from the tail with pollLast,
     * so messages are replayed oldest first. Every mutation is posted to cacheHandler, so only
     * cacheThread touches the list.
     */
    var cacheList = LinkedList<CacheMsg>()      //弹幕缓存队列
    /**
     * Wall-clock time of the last setTurntableInfo call; it is the local side of
     * turntableDifferenceTime.
     */
    var turntableUpdateTime = 0L      //birthday转盘拿到最新数据的时间
    var activity_info: ActivityJson? = null  //签到入口活动
    var isGreedyOpen = false    //是否允许展示贪吃蛇
    var hasSpeakInRoom = 0         // 是否在房间内发过言；0代表否，1代表是
    /**
     * Read through getGameStatus() and written through setLudoGameStatus(); isLudoGaming() is true
     * only for 1.
     */
    var is_ludo = 0                   // 0 未进行 1进行中
    var isGameOpen = false
    var is_leisure_whitelist = false        //休闲白名单
    var is_probability_whitelist = false    // 概率玩法白名单
    /**
     * Set once by addBulletCache so that msgRunnable is posted only one time; the runnable then
     * keeps rescheduling itself.
     */
    var cacheIsStart = false //缓存消息队列是否调用
    var pkAnimJson: PkAnimJson? = null
    /**
     * Smallest gap seen between local time and the turntable's server timestamp, in milliseconds.
     * It is null while the turntable status is 0.
     */
    var turntableDifferenceTime: Long? = null
    var isRoomClear = false
    var isRemindMeMic = 0
    var last_blind_box = false
    var followUser: MsgJson? = null    // follow-up-mic message that took the current user onto a mic
    val blockMembers = HashSet<Long>() // ids of members blocked in this room

    fun removeBlockMember(mid: Long) {
        blockMembers.remove(mid)
    }

    /**
     * Queues a chat-like message for throttled replay by msgRunnable. The first call starts the
     * replay loop. An ACTION_ARI_MIC_MSG is not queued itself: after 4 seconds it becomes one
     * ACTION_EMOJI per seat in mics, skipping the member whose id matches ari_mid. isUpdateInfo is
     * stored with each entry and handed back to onNewMsg at replay time.
     */
    fun addBulletCache(type: Int, data: String, time: Long, isUpdateInfo: Boolean = true) {
        if (!cacheIsStart) {
            cacheIsStart = true
            // Posting the runnable before the enqueue task runs both on cacheThread in order, so
            // the first poll can find the queue empty and simply reschedules.
            cacheHandler.post(msgRunnable)
        }
        cacheHandler.post {
            if (type == LiveAction.ACTION_ARI_MIC_MSG) {
                val id = roomId
                // Remembers which room the message arrived in. A room switch during the 4 second
                // delay changes roomId, and the check below then drops the fan-out.
                delayRoomId = id ?: 0L
                cacheHandler.postDelayed({
                    // Runs only if the room is still the same non-zero room. For example, if
                    // roomId was 55 on arrival and is null or 77 after 4 s, nothing is queued.
                    if (roomId != null && delayRoomId == roomId && delayRoomId != 0L) {
                        val obj = JSONObject(data)
                        val vipMid = obj.optLong("ari_mid")
                        val url = obj.optString("url")
                        // Walks the seats as they are when the delay ends, not when the message
                        // arrived.
                        for (mic in mics) {//跳过发送者本人
                            if (mic.member?.id == vipMid) continue
                            val json = JSONObject()
                            json.put("type", LiveAction.ACTION_EMOJI)
                            val json2 = MoshiUtils.toJSONString(mic.member)
                            json.put("member", JSONObject(json2))
                            json.put("url", url)
                            // msgRunnable drops messages whose member is the current user unless
                            // extra is 1041. This marker lets the fan-out emoji on the user's own
                            // seat through.
                            json.put("extra", 1041)
                            // Added at the head like any other entry, so these emojis replay after
                            // the messages already waiting.
                            cacheList.addFirst(
                                CacheMsg(
                                    LiveAction.ACTION_EMOJI,
                                    json.toString(),
                                    time,
                                    isUpdateInfo
                                )
                            )
                        }
                    }
                }, 4000)
            } else {
                // Queued on cacheThread like the ARI case, keeping cacheList single-threaded.
                cacheList.addFirst(CacheMsg(type, data, time, isUpdateInfo))
            }
        }
    }

    /**
     * Written only on cacheThread, inside addBulletCache.
     */
    var delayRoomId = 0L

    /**
     * True whenever roomDetailJson carries a broadcast object. False when there is no room detail.
     */
    fun isPublishing(): Boolean {
        return (roomDetailJson?.broadcast != null)
    }

    /**
     * Plays a sound effect through the shared music model only when the playback volume is above 0
     * and a path is given. Otherwise the call does nothing.
     */
    fun playEffect(
        filePath: String?, soundId: Int = 0, loop: Int = 0,
        volume: Int = 100
    ) {
        //播放音量为0时不播放
        if (LiveVoiceModel.instance.playbackSignalVolume > 0 && filePath != null) {
            LiveVoiceModel.instance.musicModel.playEffect(filePath, soundId = soundId, loop = loop, volume = volume)
        }
    }

    /**
     * A call written as stopEffect() binds to the no-argument overload below. Kotlin prefers the
     * candidate that needs no default values, so this one runs only when a soundId is passed.
     */
    fun stopEffect(soundId: Int = 0) {
        LiveVoiceModel.instance.musicModel.stopEffect(soundId)
    }

    fun stopEffect() {
        LiveVoiceModel.instance.musicModel.stopEffect()
    }

    /**
     * False when roomDetailJson or rush_song_info is missing, or when is_show is null.
     */
    fun robSongShow(): Boolean {
        //抢唱入口是否展示
        return roomDetailJson?.rush_song_info?.is_show == true
    }

    /**
     * Worker thread that owns cacheList and runs msgRunnable.
     */
    val cacheThread = HandlerThread("cacheMsg")
    val cacheHandler: Handler

    /**
     * The thread must be started before its looper exists, so start() comes before the Handler is
     * built. The field initializers above run before this block, so cacheThread is already set.
     */
    init {
        onShowToastDialogListener = ToastDialogDelegate()
        cacheThread.start()
        cacheHandler = Handler(cacheThread.looper)
    }

    /**
     * Entry point for raw socket messages, where data is the JSON text. Before the parent runs,
     * messages go to BulletInstance only while joined and while no activity is being shown.
     * Everything after the parent call needs isJoin. The first when handles room-level effects and
     * the second routes the message to listeners.
     */
    override fun onNewMsg(type: Int, data: String, time: Long, isUpdateInfo: Boolean) {
        if (isJoin) {
            if (!isShowActivity) {//显示Activity的情况下不走弹幕逻辑
                BulletInstance.instance.onNewMsg(type, data)
            }
        }
        // The parent is called even when not joined. Only the code after the next line is skipped.
        super.onNewMsg(type, data, time, isUpdateInfo)
        if (!isJoin) return
        if (type == LiveAction.ACTION_ROOM_CLOSE || type == LiveAction.ACTION_RUSH_ALL_RESULT) {
            //刷新房间详情
            RoomInit.roomHeartManager?.refreshDetail()
        }
        //唱歌相关消息
        if (type == LiveAction.ACTION_PICK_SONG_START || type == LiveAction.ACTION_PICK_SONG_STOP ||
            type == LiveAction.ACTION_SONG_PK_STATUS || type == LiveAction.ACTION_CHANGE_MIC_UPDATE || type == LiveAction.ACTION_RUSH_SONG_START_ROUND || type == LiveAction.ACTION_RUSH_SONG_START_ROUND_SING ||
            type == LiveAction.ACTION_RUSH_SONG_RESULT || type == LiveAction.ACTION_RUSH_RESULT || type == LiveAction.ACTION_PICK_SONG_STOP_NULL
        ) {
            // Song and rush-singing messages go to RoomSongInstance. They also fall through to the
            // generic listener dispatch below.
            RoomSongInstance.instance.onNewMsg(type, data, time)
        }
        when (type) {
            LiveAction.有人拒绝私信房邀请消息 -> {
                JSONObject(data).let {
                    onShowToastDialogListener?.showToast(it.optString("msg"))
                }
            }
            LiveAction.ACTION_HOST_LEAVE -> {//主播离开房间
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.The_anchor_temporarily_leaves)
            }
            LiveAction.ACTION_HOST_BACK -> {//主播回来房间
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.The_anchor_is_back)
            }
            LiveAction.ACTION_INVITE_GROUP -> {
                if (isShowActivity) {
                    MoshiUtils.parseAsync(data, MsgJson::class.java) { msg: MsgJson ->
                        onShowToastDialogListener?.anchorIniviteGroup(
                            frontActivity(),
                            msg.member?.name ?: ""
                        )
                    }
                }
            }
            LiveAction.ACTION_ROOM_INIT -> { //房间各种状态消息加载完成后回调
                // isInit changes only from false to true here; this branch never resets it.
                if (!isInit) {
                    isInit = true
                }
            }
            LiveAction.ACTION_PK_UPDATE -> {//pk 中 开始、暂停、终止显示
                // Parsed off the UI path, and the callback applies the result. Actions 1 and 2
                // store pk_info and apply scores; any other action marks the PK stopped with
                // status 0 and zeroes every seat's pk_score.
                MoshiUtils.parseAsync(data, PkUpdateJson::class.java) { json: PkUpdateJson ->
                    when (json.action) {
                        1, 2 -> { //更新房间数据
                            roomJson?.pk_info = json.pk_info
                            //更新分数
                            val score_map = json.pk_info?.score_map
                            // For example, score_map {42: 300} sets pk_score 300 on the mic that
                            // getMic returns for member 42. Seats not in the map keep their old
                            // score.
                            if (score_map?.isNotEmpty() == true) {
                                json.pk_info?.score_map?.forEach { (mid, score) ->
                                    getMic(mid)?.let {
                                        it.pk_score = score
                                    }
                                }
                            } else {
                                // An empty or missing score_map resets every regular seat in
                                // mic_list to 0.
                                val mic = roomDetailJson?.mic_room_info?.mic_list
                                mic?.forEach {
                                    it.pk_score = 0
                                }
                            }
                        }
                        else -> {
                            // Status is forced to 0 before pk_info is stored, so isPk() turns
                            // false for any action other than 1 and 2.
                            json.pk_info?.status = 0
                            val mic = roomDetailJson?.mic_room_info?.mic_list
                            mic?.forEach {
                                it.pk_score = 0
                            }
                            roomJson?.pk_info = json.pk_info
                        }
                    }
                    // Listeners get the parsed json in both branches, after roomJson has been
                    // updated.
                    for (callback in roomExpandListener) {
                        callback.updatePK(json)
                    }
                }
            }
            LiveAction.ACTION_PK_ROOM_UPDATE -> {
                MoshiUtils.parseAsync(data, PkRoomInfoJson::class.java) { json: PkRoomInfoJson ->
                    json.is_boosted = roomDetailJson?.pk?.is_boosted
                    updatePKRoom(json)
                }
            }
            LiveAction.ACTION_UPDATE_ROOM_TYPE -> {//房间模式更新，主播更换了直播间模式
            }
            LiveAction.ACTION_MIC_REFUSE -> {
                //观众拒绝邀请
                var json = JSONObject(data)
                var refusedMid = json.optLong("mid")
                for (callback in roomExpandListener) {
                    callback.refuseInvite(refusedMid)
                }
            }
            LiveAction.ACTION_MERGE_MSG -> { //服务端合并的一些消息
                // A server-batched message. The callback gets the item list plus an optional
                // birthday message and room-info message. Items are sent back through this class
                // one by one.
                MoshiListUtils.parseAsyncList(data) { list, infoMsg, birthdayMsg ->
                    if (birthdayMsg != null) {
                        for (chang in roomChangedListener) {
                            chang.updateBirthdayMsg(birthdayMsg)
                        }
                    }
                    for (json in list.orEmpty()) {
                        val msgType = json.type ?: 0
                        if (json.msgJson != null) {
                            // Bullet, emoji, room-entry and follow-entry items go to the throttled
                            // cache queue. Other items are handled at once.
                            if (msgType == LiveAction.ACTION_BULLET ||
                                msgType == LiveAction.ACTION_EMOJI ||
                                msgType == LiveAction.ACTION_ROOM_IN ||
                                msgType == LiveAction.ACTION_FOLLOW_IN_ROOM
                            ) {
                                // isUpdateInfo is false, so an embedded room_info_msg is not
                                // applied per item. The batch's infoMsg is applied once at the
                                // end.
                                addBulletCache(
                                    type = msgType,
                                    data = json.data ?: "",
                                    time = json.s_t ?: 0L,
                                    isUpdateInfo = false
                                )
                            } else {
                                // The item was already parsed, so it skips the async parse and
                                // goes straight to the MsgJson overload with its raw data.
                                onNewMsg(msgType, json.msgJson!!, json.data)
                            }
                        } else if (!json.data.isNullOrEmpty()) {
                            if (msgType == LiveAction.ACTION_BULLET ||
                                msgType == LiveAction.ACTION_EMOJI ||
                                msgType == LiveAction.ACTION_ROOM_IN ||
                                msgType == LiveAction.ACTION_FOLLOW_IN_ROOM
                            ) {
                                addBulletCache(
                                    type = msgType,
                                    data = json.data ?: "",
                                    time = json.s_t ?: 0L,
                                    isUpdateInfo = false
                                )
                            } else {
                                onNewMsg(
                                    type = msgType,
                                    data = json.data ?: "",
                                    time = json.s_t ?: 0L,
                                    isUpdateInfo = false
                                )
                            }
                        }
                    }
                    // Applied after all items so the room state matches the end of the batch.
                    // on_mic_vfx on the anchor seat is cleared first so updateInfoMsg does not
                    // carry that effect.
                    if (infoMsg != null) {
                        infoMsg.mic_room_info?.anchor_mic?.member?.live_privilege?.on_mic_vfx = null
                        updateInfoMsg(infoMsg)
                    }
                }
            }
        }
        when (type) {
            // Seat, voice and room-entry events go to the MsgJson overload after an async parse.
            // All other types reach onNewMsgListener as raw text.
            LiveAction.ACTION_ROOM_IN, LiveAction.ACTION_ROOM_OUT, LiveAction.ACTION_APPLY_MIC_SUCCESS,
            LiveAction.ACTION_MIC_SUCCESS, LiveAction.ACTION_FOLLOW_UP_MIC, LiveAction.ACTION_MIC_OFF,
            LiveAction.ACTION_MIC_OFFED,
            LiveAction.ACTION_VOICE_ON, LiveAction.ACTION_VOICE_OFF,
            LiveAction.ACTION_MIC_FAILED, LiveAction.ACTION_VOICE_CHANGE,
            LiveAction.ACTION_REFRESH_ROOM, 2019 -> {
                val tempType = type
                MoshiUtils.parseAsync(data, MsgJson::class.java) {
                    onNewMsg(tempType, it, data)
                    // A room_info_msg is applied only if the caller allows it. Replays from a
                    // batch pass false.
                    if (isUpdateInfo) {
                        if (it.room_info_msg != null) {
                            updateInfoMsg(it.room_info_msg!!)
                        }
                    }
                }
            }
            else -> {
                for (callback in onNewMsgListener) {
                    // Welcome-bubble messages reach listeners with the bullet type, so listeners
                    // handle them as ordinary chat bullets.
                    if (type == LiveAction.ACIONT_WELCOME_BROADCAST_BUBBLE) {
                        callback.onNewMsg(
                            LiveAction.ACTION_BULLET,
                            data, time
                        )
                    } else {
                        callback.onNewMsg(type, data, time)
                    }
                }
            }
        }
    }

    /**
     * Handles parsed messages. Seat changes go to updateMic, a voice-off closes the user's own
     * voice, and a voice change is passed on. The message is then forwarded to onNewMsgListener:
     * as raw text for room entry, otherwise as MsgJson.
     */
    override fun onNewMsg(type: Int, msgJson: MsgJson, data: String?) {
        when (type) {
            // Follow-up-mic is handled like a normal mic success: the member takes the seat at
            // msgJson.pos.
            LiveAction.ACTION_MIC_SUCCESS, LiveAction.ACTION_FOLLOW_UP_MIC, LiveAction.ACTION_MIC_OFF -> {
                updateMic(msgJson, type)
            }
            LiveAction.ACTION_VOICE_OFF -> {
                // Only a voice-off with source "anchor" shows a toast and mutes local audio.
                // onVoiceClose runs for the current user whatever the source.
                if (msgJson.source == "anchor") {
                    onShowToastDialogListener?.showToast(3002)
                    if (type != 1001) {
                        LiveVoiceModel.instance.musicModel.tryMuteAudio()
                    }
                }
                onVoiceClose(selfId())
            }
            LiveAction.ACTION_VOICE_CHANGE -> {
                voiceChange(msgJson)
            }
        }
        val socketData = data
        // Room-entry messages with raw data reach listeners as text stamped with the time of local
        // receipt, not the server time.
        if (socketData != null && type == LiveAction.ACTION_ROOM_IN) {
            if (!isInitHistory && type == TYPE_GAME) {
                initHistoryMsg.add(socketData)
            } else {
                for (callback in onNewMsgListener) {
                    callback.onNewMsg(type, socketData, System.currentTimeMillis())
                }
            }
        } else {
            for (callback in onNewMsgListener) {
                // Same welcome-bubble mapping as the raw-text path.
                if (type == LiveAction.ACIONT_WELCOME_BROADCAST_BUBBLE) {
                    callback.onNewMsg(LiveAction.ACTION_BULLET, msgJson)
                } else {
                    callback.onNewMsg(type, msgJson)
                }
            }
        }
    }

    /**
     * Replaces the PK room object, null included, and notifies every expand listener with the same
     * value.
     */
    fun updatePKRoom(pkUpdateJson: PkRoomInfoJson?) {
        roomDetailJson?.pk = pkUpdateJson
        for (callback in roomExpandListener) {
            callback.updatePKRoom(pkUpdateJson)
        }
    }

    /**
     * Replays one queued message every 400 ms on cacheThread. Each run takes the oldest entry,
     * drops it if it is the user's own chat or emoji, and otherwise hands it to the UI thread. It
     * then trims the queue and reschedules itself.
     */
    var msgRunnable: Runnable = object : Runnable {
        override fun run() {
            // Returns null when the queue is empty; the run then only trims and reschedules.
            val msg = cacheList.pollLast()
            if (msg != null) {
                if (msg.type == LiveAction.ACTION_BULLET || msg.type == LiveAction.ACTION_EMOJI ||
                    msg.type == LiveAction.ACTION_BULLET_LINK ||
                    msg.type == LiveAction.ACTION_GAME_TOUZI ||
                    msg.type == LiveAction.ACTION_GAME_SHUZI
                ) {
                    val json = MoshiUtils.parseObject(msg.data, MsgJson::class.java)
                    // The user's own bullet, emoji, link and dice or number game messages are
                    // dropped, except for extra 1041. The runnable reposts with no delay so an own
                    // message does not use up a 400 ms slot.
                    if (json?.member?.id == HiyaBase.mid && json?.extra != 1041) {
                        cacheHandler.postDelayed(this, 0L)
                        return
                    }
                }
                // Replays on the UI thread through onNewMsg with the saved isUpdateInfo, so cached
                // messages take the same path as live ones.
                UiHandler.postAction {
                    onNewMsg(msg.type, msg.data, msg.time, msg.isUpdateInfo)
                }
            }
            // Keeps at most 100 waiting entries by dropping the oldest. For example, with 130
            // queued, the 30 oldest are dropped without display.
            while (cacheList.size > 100) {
                cacheList.pollLast()
            }
            // Reschedules itself with no stop condition. Once started, the loop runs for as long
            // as cacheThread is alive.
            cacheHandler.postDelayed(this, 400)
        }
    }

    /**
     * One queued message with the arguments needed to replay it through onNewMsg.
     */
    class CacheMsg(val type: Int, val data: String, val time: Long, val isUpdateInfo: Boolean)

    /**
     * Runs the parent exit first, then resets reminders, removes the floating view and ends
     * singing state.
     */
    override fun exit() {
        super.exit()
        isRemindMeMic = 0
        remindGiftId = 0L
        FloatingView.get().remove(true)
        RoomSongInstance.instance.exit()
        isGameOpen = false
    }

    /**
     * Resets per-room selection state after the parent clear. The cache is cleared through
     * cacheHandler so the list is still touched only on cacheThread.
     */
    override fun clear() {
        super.clear()
        facetimeMsg = null
        BulletInstance.instance.clear()
        // Entries still waiting in cacheHandler, such as a pending 4 second ARI fan-out, can still
        // add to the list after this runs.
        cacheHandler.post { cacheList.clear() }
        sendGiftUser.clear()
        sendGiftIndex = -1
        sendSeg = -1
        sendCount = -1
        sendAllMic = false
        oldBroadcastTime = 0L
        clickPage = -1
        clickIndex = -1
        RoomViewInstance.instance.isPkRoomShowLevel = false
        // Cancels a pending double-task completion and resets its flag, so a timer from this room
        // cannot fire into the next one.
        RoomHeartManager.instance.mHandler.removeCallbacks(twoTaskProgressRun)
        isFinishDoubleRoomTask = false
    }

    /**
     * After the parent stores the detail, singing state is loaded with false as the second
     * argument. The room type is logged as a profiler action such as "<HP_ACTION_ROOM>_1001".
     */
    override fun setData(newsDetailJson: RoomDetailJson) {
        super.setData(newsDetailJson)
        RoomSongInstance.instance.setData(newsDetailJson, false)
        HiyaProfilerPlugin.addAction("${HiyaProfilerPlugin.HP_ACTION_ROOM}_${roomDetailJson?.room_info?.type}")
    }

    /**
     * Merges new room data. When the room switches into or out of singing mode, the audio profile
     * is rebuilt first. Several local fields are copied onto the incoming object so super.update
     * does not lose them. Turntable and song data are refreshed only if the data is for the
     * current room. The double-task timer is then re-evaluated.
     */
    override fun update(
        newsDetailJson: RoomDetailJson?,
        isHeartBeat: Boolean,
        isEnterRoom: Boolean
    ) {
        val oldIsSing = roomDetailJson?.room_info?.type == TYPE_SING
        val newIsSing = newsDetailJson?.room_info?.type == TYPE_SING
        // Leaving singing mode stops the current song and restores the defaults: in-ear monitoring
        // off, mixing volume 50, recording volume 100.
        if (oldIsSing && !newIsSing) {//当前是唱聊房，切换模式
            //恢复默认音频设置
            RoomSongInstance.instance.deleteSong(false)
            LiveVoiceModel.instance.enableInEarMonitoring(false)
            LiveVoiceModel.instance.setEarMonitoringStatus=0
            LiveVoiceModel.instance.musicModel.setMixingVolume(50)
            LiveVoiceModel.instance.adjustRecordingSignalVolume(100)
        }
        // The profile is rebuilt only when the singing flag changes. Mode changes between two
        // non-singing types leave audio alone.
        if (oldIsSing != newIsSing) {
            val mid = selfId()
            val channel =
                newsDetailJson?.agora_info?.channel ?: roomId.toString()
            val json = meMicJson
            // True when the user is not on a seat or the seat's close_status is not 0.
            if (json == null||json?.close_status!=0) {//无需开麦的情况
                val type = RoomInit.roomInstance?.roomJson?.type
                val isPlaying = json != null && json.isOpenMusic(type)
                // Music counts as playing only if the seat's music flag is set and the mixer
                // reports state 1.
                val isPlaying2 = isPlaying && LiveVoiceModel.instance.musicModel.audioMixingState == 1
                if (!isPlaying2) {
                    // Profile 2 is used when the user has no open seat and is not playing music.
                    LiveVoiceModel.instance.updateAudioProfile(
                        2, channel, mid,
                        newsDetailJson?.agora_info?.token,
                        newsDetailJson?.room_info?.type
                    );
                } else {
                    // An off-seat or closed-seat user who is playing music keeps profile 1. The
                    // recording volume follows close_status, which is false here.
                    LiveVoiceModel.instance.updateAudioProfile(
                        1, channel,
                        mid,
                        newsDetailJson?.agora_info?.token,
                        newsDetailJson?.room_info?.type
                    );
                    // Always passes false here, because this branch is reached only when the seat
                    // is missing or not open.
                    LiveVoiceModel.instance.adjustRecordVolume(
                        json?.close_status == 0
                    )
                }
            } else {
                LiveVoiceModel.instance.updateAudioProfile(
                    1, channel, mid,
                    newsDetailJson?.agora_info?.token,
                    newsDetailJson?.room_info?.type
                );
                LiveVoiceModel.instance.adjustRecordVolume(
                    json?.close_status == 0
                )
            }
        }
        //沿用本地已有的数据
        newsDetailJson?.pk_song_info?.let { pkSongInfo ->
            pkSongInfo.quick_words = roomDetailJson?.pk_song_info?.quick_words
        }

        // The incoming object gets the local mp3_url, volume and room_types, replacing whatever it
        // carried.
        newsDetailJson?.mp3_url = roomDetailJson?.mp3_url
        newsDetailJson?.volume = roomDetailJson?.volume
        newsDetailJson?.room_types = roomDetailJson?.room_types
        super.update(newsDetailJson, isHeartBeat, isEnterRoom)
        // Data for a different room_id skips the turntable and song refresh but has already gone
        // through super.update.
        newsDetailJson?.let { room ->
            if (room.room_info.room_id == roomId) {
                setTurntableInfo(room.turntable_info)
                RoomSongInstance.instance.setData(room, true)
            }
        }
        // Runs after every update, heartbeats included, so the timer follows the latest
        // double_task_info.
        twoTaskProgress()
    }

    //游戏房标签变更
    fun updateGameTag(newTag: String, oldTag: String) {
        // Listeners see both tags before the new tag is written to roomDetailJson and gameTag.
        for (callback in roomExpandListener) {
            callback.updateGameTag(newTag, oldTag)
        }
        roomDetailJson?.room_info?.game_tag = newTag
        gameTag = newTag
    }

    fun updateGameRoomRed() {
        for (callback in roomExpandListener) {
            callback.updateGameRoomRed()
        }
    }

    //Gift:点击送礼需要
    fun getSendGiftMid(): Long? {
        // Chooses who receives a gift by default. In singing rooms: the rush singer when rush mode
        // is on and their mid is above 0; otherwise the host when rush is on; the current singer
        // when a song is playing; otherwise the host. All other room types use the host.
        val host = host
        return when (type) {
            TYPE_SING -> {//自由唱聊
                // With rush on and no rush singer (mid missing or 0), the host is returned even if
                // someone is singing.
                if (RoomSongInstance.instance.isOpenRush) {//抢单开关
                    if ((RoomSongInstance.instance.rushSongInfo?.member?.mid ?: 0L) > 0L) {
                        RoomSongInstance.instance.rushSongInfo?.member?.mid
                    } else {
                        host?.member?.id
                    }
                } else if (RoomSongInstance.instance.isSonging) {//有人演唱
                    RoomSongInstance.instance.song?.mid
                } else {
                    host?.member?.id
                }
            }
            else -> {
                host?.member?.id
            }
        }
    }


    /**
     * roomExpandListener is a HashSet, so registering the same listener twice keeps one entry and
     * one unregister removes it.
     */
    fun registerOnExpandListener(l: OnRoomExpandListener) {
        roomExpandListener.add(l)
    }

    fun unregisterOnExpandListener(l: OnRoomExpandListener) {
        roomExpandListener.remove(l)
    }

    /**
     * Declared after init, but filled only through the register calls, which run after
     * construction.
     */
    val roomExpandListener = HashSet<OnRoomExpandListener>()
    val turntableInfo: TurntableInfoJson?
        get() = roomDetailJson?.turntable_info

    /**
     * True when either the user switch or the room switch has status 2.
     */
    fun isEffectClose(): Boolean {
        return roomDetailJson?.user_effects_switch?.status == 2 ||
                roomDetailJson?.room_effects_switch?.status == 2
    }

    /**
     * Only the room switch is checked, for status 3.
     */
    fun isEffectCloseAudio(): Boolean {
        return roomDetailJson?.room_effects_switch?.status == 3
    }

    override fun meVoiceVolume(volume: Int) {
        super.meVoiceVolume(volume)
        RoomSongInstance.instance.meVoiceVolume(volume)
    }

    /**
     * True only when the turntable status is 0 or 2 and mid appears in join_users. A null mid
     * always gives false.
     */
    fun isTurntableGame(mid: Long? = selfId()): Boolean {
        // Any other status, null included, returns false at once.
        if (roomDetailJson?.turntable_info?.status != 0 && roomDetailJson?.turntable_info?.status != 2) {
            return false
        } else {
            if (roomDetailJson?.turntable_info?.join_users != null) {
                roomDetailJson?.turntable_info?.join_users?.forEach {
                    val id = it.id
                    if (mid != null && id == mid) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Statuses 0, 2 and 3 count as active. Unlike isTurntableGame, status 3 is included and
     * membership is not checked.
     */
    fun isTurntableGameing(): Boolean {
        return roomDetailJson?.turntable_info?.status == 0 ||
                roomDetailJson?.turntable_info?.status == 2 ||
                roomDetailJson?.turntable_info?.status == 3
    }

    fun getGameStatus(): Int {
        return is_ludo
    }

    fun setLudoGameStatus(status: Int) {
        is_ludo = status
    }

    fun isLudoGaming(): Boolean {
        return getGameStatus() == 1
    }

    /**
     * Passing null matches when the room's gaming_game_id is also null or missing.
     */
    fun isCurGaming(gaming_game_id: Int?): Boolean {
        return gaming_game_id == roomDetailJson?.room_info?.gaming_game_id
    }

    /**
     * Looks up the icon set of the room's current game in the ludo game config.
     */
    fun getGameIcons(): GameIconJson? {
        // A game id of 0 returns null at once, without a lookup.
        if (roomDetailJson?.room_info?.gaming_game_id == 0) return null
        val list = com.global.live.utils.LiveConfig.liveConfig.ludo_game_infos

        if (list == null) return null
        for (item in (list)) {
            if (item.game_id == roomDetailJson?.room_info?.gaming_game_id) {
                return item.game_icons
            }
        }
        return null
    }

    fun getAllGame(): ArrayList<RoomGameInfoJson>? {
        return com.global.live.utils.LiveConfig.liveConfig.ludo_game_infos
    }

    fun getGameId(): Int? {
        return roomDetailJson?.room_info?.gaming_game_id
    }

    /**
     * Returns the first config entry whose game_id equals the room's game id. A missing config
     * gives null.
     */
    fun getGameUrl(): String? {
        for (item in (getAllGame() ?: ArrayList())) {
            if (item.game_id == getGameId()) {
                return item.game_url
            }
        }
        return null
    }

    fun setGameStatus(status: Int) {
        roomDetailJson?.room_info?.gaming_game_status = status
    }

    fun setGameId(id: Int) {
        roomDetailJson?.room_info?.gaming_game_id = id
    }

    fun isJoinGroup(): Boolean {
        return roomJson?.group_info?.joined == true
    }

    fun updateJoinGroup() {
        for (callback in roomExpandListener) {
            callback.updateJoinGroup()
        }
    }

    fun updateFollowGroup() {
        for (callback in roomExpandListener) {
            callback.updateFollowGroup()
        }
    }

    /**
     * True only while the PK countdown is positive and pk_info_list has more than one entry. A
     * countdown of 30 with 3 entries gives true; a single entry gives false.
     */
    fun isPkRooming(): Boolean {
        val countDown = roomDetailJson?.pk?.count_down ?: 0L
        if (countDown > 0) {
            val piecesCount = roomDetailJson?.pk?.pk_info_list?.size ?: 0
            if (piecesCount > 1) { //大小局
                return true
            }
        }
        return false
    }

    /**
     * Stores new turntable data, notifies listeners and keeps a local-to-server time offset.
     * Status 0 clears the offset. Any other status keeps the smallest offset seen so far. For
     * example, local 10000 with timestamp 9200 gives 800; a later 900 keeps 800, while 700
     * replaces it.
     */
    fun setTurntableInfo(turntable_info: TurntableInfoJson?, isInTurntable: Boolean = false) {
        turntableUpdateTime = System.currentTimeMillis()
        // A null turntable_info does not match status 0. It goes to the else branch with timestamp
        // 0, making the offset the whole local time.
        if (turntable_info?.status == 0) {
            turntableDifferenceTime = null
        } else {
            if (turntableDifferenceTime == null || turntableDifferenceTime!! > turntableUpdateTime - (turntable_info?.timestamp
                    ?: 0L)
            ) {
                turntableDifferenceTime = turntableUpdateTime - (turntable_info?.timestamp ?: 0L)
            }
        }
        roomDetailJson?.turntable_info = turntable_info
        for (callback in roomExpandListener) {
            callback.setTurntableInfo(turntable_info, isInTurntable)
        }
    }

    /**
     * Built once, so the same Runnable object can be both posted and removed on RoomHeartManager's
     * handler.
     */
    val twoTaskProgressRun: Runnable by lazy {
        Runnable {
            isFinishDoubleRoomTask = true
            RoomHeartManager.instance.finishDoubleRoomTask()
        }
    }

    /**
     * Set when the double task is reported finished, so it is reported once per round.
     * twoTaskProgress resets it when a new round is detected, and clear() resets it too.
     */
    var isFinishDoubleRoomTask = false
    /**
     * Schedules the end of the double-room task for the anchor seat. Any pending run is cancelled
     * first. Only when the current user holds pos 1000, the anchor seat in updateMic, does it work
     * out the remaining time. The task is then finished at once, scheduled, or marked as a new
     * round.
     */
    fun twoTaskProgress() {
        RoomHeartManager.instance.mHandler.removeCallbacks(twoTaskProgressRun)
        // Seat 1000 is the seat that updateMic stores as anchor_mic.
        val mid = getMicPos(1000)?.member?.id
        if (HiyaBase.isSelf(mid)) {
            val dTaskInfo = roomDetailJson?.template_room_info?.double_task_info
            val duration = dTaskInfo?.duration ?: 0L
            val finishTaskTime = dTaskInfo?.finish_task_time ?: 0L
            val taskInterval = dTaskInfo?.task_interval ?: 0L
            val heartBeatTime = RoomHeartManager.instance.heartbeatTime()

            // Remaining seconds. heartbeatTime() is in milliseconds, so (heartbeat*3)/1000 is
            // three heartbeats in seconds. With a 10000 ms heartbeat the limit is 30. finish 600
            // and duration 580 leave 20, which is below the limit.
            val lastTime = finishTaskTime - duration
            //数据小于3个心跳说明此时需要执行定时逻辑
            if (lastTime < (heartBeatTime * 3) / 1000) {
                if (!isFinishDoubleRoomTask) {
                    // A negative remainder, such as finish 500 and duration 580, finishes at once.
                    // Otherwise the run is posted for lastTime*1000 ms, for example 20000 ms.
                    if (finishTaskTime < duration) {
                        isFinishDoubleRoomTask = true
                        RoomHeartManager.instance.finishDoubleRoomTask()
                    } else {
                        // Posted only while no finish has been reported this round, so heartbeats
                        // cannot queue duplicates; removeCallbacks above also cancels the previous
                        // one.
                        RoomHeartManager.instance.mHandler
                            .postDelayed(twoTaskProgressRun, lastTime * 1000)
                    }
                }
            } else {
                //不小于三个心跳则表示新的一轮已经开始
                if (duration < taskInterval) {
                    // The flag is reset only when duration is below task_interval. Otherwise it
                    // keeps its value even though more than three heartbeats remain.
                    isFinishDoubleRoomTask = false
                }
            }
        }
    }

    fun isPk(): Boolean {
        return (roomJson?.pk_info?.status) == 1
    }

    fun isHabiPk(): Boolean {
        // PK statuses 1, 2 and 3 count as a running Habi PK; null or any other value does not.
        var pkStatus = roomJson?.pk_new_info?.pk_status
        return pkStatus == 1 || pkStatus == 2 || pkStatus == 3
    }

    /**
     * 房间是否处于Habi PK
     */
    fun isInHabiPk() = roomJson?.pk_new_info != null
    fun isSongPk(): Boolean {
        return (roomDetailJson?.pk_song_info?.status ?: 0) > 0
    }

    /**
     * Returns the PK team of the seat whose location matches the member's seat pos. The anchor
     * seat, pos 1000, also matches location 0. No match or a null pk_team gives 0.
     */
    fun pkTeam(mid: Long?): Int {
        val mic = getMic(mid ?: 0L)
        var seat_list = roomDetailJson?.room_info?.pk_new_info?.seat_list
        seat_list?.forEach {
            if (it.location == mic?.pos || (mic != null && mic.pos == 1000 && it.location == 0)) {
                return it.pk_team ?: 0
            }
        }
        return 0
    }

    /**
     * Parses the raw text off the UI path and applies it through the MsgJson overload.
     */
    override fun updateMic(data: String, type: Int) {
        MoshiUtils.parseAsync(data, MsgJson::class.java) {
            updateMic(it, type)
        }
    }

    /**
     * Applies a seat change at msgJson.pos. The seat object is created and attached to the room
     * detail when missing. The member is seated or removed in place, and the seat is then given to
     * every roomChangedListener.
     */
    fun updateMic(msgJson: MsgJson, type: Int) {
        var mic = getMicPos(msgJson.pos)
        if (mic == null) {
            mic = MicJson(msgJson.pos)
            // A new seat goes to a slot by pos: 1000 to anchor_mic, 2000 to boss_mic, 1 to 999 to
            // mic_list, and any other pos to special_mic_list. Missing lists are created.
            when (mic.pos) {
                1000 -> {
                    roomDetailJson?.mic_room_info?.anchor_mic = mic
                }
                2000 -> {
                    roomDetailJson?.mic_room_info?.boss_mic = mic
                }
                in 1 until 1001 -> {
                    if (roomDetailJson?.mic_room_info?.mic_list == null) {
                        roomDetailJson?.mic_room_info?.mic_list = ArrayList()
                    }
                    roomDetailJson?.mic_room_info?.mic_list?.add(mic)
                }
                else -> {
                    if (roomDetailJson?.mic_room_info?.special_mic_list == null) {
                        roomDetailJson?.mic_room_info?.special_mic_list = ArrayList()
                    }
                    roomDetailJson?.mic_room_info?.special_mic_list?.add(mic)
                }
            }
        }
        // Relation and contribution are cleared on every change, seating or leaving, before
        // listeners see the seat.
        mic.mic_relation = null
        mic.contribution = null
        // When the member already sits at another pos, that old seat is emptied and its listeners
        // are told first, so the member does not appear on two seats.
        if (type == LiveAction.ACTION_MIC_SUCCESS || type == LiveAction.ACTION_FOLLOW_UP_MIC) {
            val json = getMic(msgJson.member?.id ?: 0L)
            if (json != null && json.pos != msgJson.pos) {
                if (type == TYPE_SING) {
                    val pkSongMap = roomDetailJson?.pk_song_info?.pk_song_map
                    val resetPkSong = (meMicJson?.let { pkSongMap?.get(it.pos) })
                    val tmp = pkSongMap?.get(mic.pos)
                    tmp?.is_choice = resetPkSong?.is_choice
                    tmp?.mid = resetPkSong?.mid
                    resetPkSong?.mid = null
                    resetPkSong?.is_choice = null
                }
                // -1 for close_status and on_call, with a null member, is the empty-seat state;
                // the mic-off branch below uses the same values.
                json.close_status = -1
                json.on_call = -1
                json.pk_score = null
                json.member = null
                for (callback in roomChangedListener) {
                    callback.updateMic(json)
                }
            }
            // A missing close_status is taken as 0, and on_call starts at 0 for a newly seated
            // member.
            mic.close_status = msgJson.close_status ?: 0
            mic.on_call = 0
            // The incoming member's on_mic_vfx is replaced by the value of whoever this seat
            // object held before. An empty seat gives null.
            msgJson.member?.live_privilege?.let {
                it.on_mic_vfx = mic.member?.live_privilege?.on_mic_vfx
            }
            mic.member = msgJson.member
            // The seat becomes meMicJson when the current user is seated. This is what update()
            // and voiceAudience read.
            if (HiyaBase.isSelf(msgJson.member?.id)) {
                meMicJson = mic
            }
        } else if (type == LiveAction.ACTION_MIC_OFF) {
            // When the current user leaves, meMicJson is cleared before voiceAudience runs, so
            // that check sees no seat. A forced leave caused by a room type change shows a toast
            // unless the user owns the room.
            if (isSelf(mic.member?.id)) {
                if (msgJson.from == "update_room_type") {
                    //主播模式更新
                    if (!isFangzhu()) {//判断自己不是房主
                        ToastUtil.showLENGTH_LONG_CENTER(R.string.The_host_changed_the_oom_type_automatically)
                    }
                }
                meMicJson = null
                voiceAudience()
            }
            // The seat object stays in its list and is only emptied, so the next mic success at
            // this pos reuses it.
            mic.on_call = -1
            mic.close_status = -1
            mic.member = null
            mic.pk_score=null
            if (type == TYPE_SING) {
                val pkSongMap = roomDetailJson?.pk_song_info?.pk_song_map
                val resetPkSong = (meMicJson?.let { pkSongMap?.get(it.pos) })
                if (resetPkSong?.mid == msgJson.member?.id) {
                    resetPkSong?.mid = null
                    resetPkSong?.is_choice = null
                }
            }
        }
        // Listeners get the target seat last, after any old-seat notice.
        for (callback in roomChangedListener) {
            callback.updateMic(mic)
        }
    }

    /**
     * After the parent switches to audience, a song still mixing is ended. This happens only if
     * the voice model is not a broadcaster and the user holds no seat.
     */
    override fun voiceAudience() {
        super.voiceAudience()
        if (!LiveVoiceModel.instance.isBroadcaster&& meMicJson == null) {
            if (LiveVoiceModel.instance.musicModel.audioMixingState != 0) {
                RoomSongInstance.instance.endSong(false)
            }
        }
    }

    fun isEffectOpenAudio(): Boolean {
        //是否开启音效
        return true
    }

    /**
     * True only when the config's volume_up is exactly true. Null counts as false.
     */
    override fun volumeUp(): Boolean {
        return com.global.live.utils.LiveConfig.liveConfig.volume_up == true
    }

    override fun application(): Application {
        return BaseApplication.getAppContext() as Application
    }

    override fun frontActivity(): Activity? {
        return AnalyticManager.activity
    }

    override fun selfId(): Long {
        return HiyaBase.mid ?: 0L
    }

    override fun isSelf(mid: Long?): Boolean {
        return HiyaBase.isSelf(mid)
    }

    //只查找第一个游戏房类型下的标签
    fun getGameRoomTypes(game_tag: String? = roomJson?.game_tag): GameTagJson? {
        // Searches only the first room_types entry with room_type 1000, the value of TYPE_GAME. It
        // returns the tag whose game_tag matches, or null. Later entries of that type are never
        // checked.
        roomDetailJson?.room_types?.list?.forEach { typeJson ->
            if (typeJson.room_type == 1000) {
                if ((typeJson.list?.size ?: 0) > 0) {
                    typeJson.list?.forEach { tagJson ->
                        if (tagJson.game_tag == game_tag) {
                            return tagJson
                        }
                    }
                }
                return null
            }
        }
        return null
    }

    //游戏房类型下是否有非当前标签的红点
    fun isGameRoomRed(): Boolean {
        // True when the first room_types entry of type 1000 has a tag with a red dot that is not
        // the room's current game_tag. A red dot on the current tag does not count.
        roomDetailJson?.room_types?.list?.forEach { typeJson ->
            if (typeJson.room_type == 1000) {
                if ((typeJson.list?.size ?: 0) > 0) {
                    typeJson.list?.forEach { tagJson ->
                        if (tagJson.room_red_dot == true && roomJson?.game_tag != tagJson.game_tag) {
                            return true
                        }
                    }
                }
                return false
            }
        }
        return false
    }

    /**
     * Looks in the global config, not the room data, and returns the first entry with a matching
     * room_type.
     */
    fun getRoomTypeJson(room_type: Int): RoomTypeJson? {
        LiveConfig.liveConfig.room_types?.list?.forEach {
            if (it.room_type == room_type) {
                return it
            }
        }
        return null
    }

    /**
     * Returns the first asset entry with a matching room_type. When game_tag is not null or empty,
     * the entry's game_tag must match too.
     */
    fun getRoomTypeAssets(
        room_type: Int? = type,
        game_tag: String? = roomJson?.game_tag
    ): RoomTypesAssetsItem? {
        LiveConfig.liveConfig.room_types?.assets_list?.forEach { item ->
            if (item.room_type == room_type) {
                //有游戏标签时还需匹配标签
                if (!game_tag.isNullOrEmpty() && game_tag != item.game_tag) {
                    // Skips to the next item only. For room_type 1000 with tag "ludo", entries
                    // with another tag are passed over; with a null tag, the first entry of that
                    // type is returned.
                    return@forEach
                }
                return item
            }
        }
        return null
    }

    fun getRoomThemeTypeAssets(theme_type: Long? = null): ThemeAssets? {
        // A null theme type returns null without a search; otherwise the first entry with an equal
        // theme_type wins.
        if (theme_type == null) return null
        LiveConfig.liveConfig.room_types?.assets_list?.forEach { item ->
            if (item.theme_type == theme_type) {
                return item.theme_assets
            }
        }
        return null
    }

    /**
     * Optional callbacks for room state changes. Each method has an empty body, so a subclass
     * overrides only the events it needs. Instances are held in roomExpandListener and called in
     * HashSet iteration order.
     */
    abstract class OnRoomExpandListener {
        /**
         * 更新3D装扮状态
         */
        open fun updateDress3dStatus(status: Int) {

        }

        open fun setTurntableInfo(turntable_info: TurntableInfoJson?, isInTurntable: Boolean) {

        }

        open fun updatePK(pkUpdateJson: PkUpdateJson) {

        }

        open fun updatePKRoom(pkUpdateJson: PkRoomInfoJson?) {

        }

        open fun refuseInvite(mid: Long?) {

        }

        open fun updateGameTag(newTag: String, oldTag: String) {

        }

        open fun updateJoinGroup() {

        }

        open fun updateFollowGroup() {

        }

        open fun updateGameRoomRed() {

        }

        open fun headsetChange() {

        }
    }

    companion object {
        // Kotlin callers also use the Java form RoomInstance.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * Tag strings for game rooms, kept next to the room type codes below.
         */
        val TAG_DOMINO = "domino"
        val TAG_LUDO = "ludo"
        val TAG_BINGO = "bingo"
        val TAG_UNO = "uno"
        val TYPE_2P = 100//双人房
        val TYPE_SING = 1001
        val TYPE_COFF = 1002       //coffee咖啡厅
        val TYPE_STORE = 1003      //便利店
        val TYPE_PARTY =  2
        val TYPE_HOUSE_OLD = 1004  //合租（旧）
        val TYPE_HOUSE = 1005      //合租
        val TYPE_DATING = 1006    // 相亲房
        val TYPE_WEDDING = 1007       // 婚礼房
        val TYPE_BIRTHDAY = 1008      // 生日房
        /**
         * Room type for game rooms. getGameRoomTypes and isGameRoomRed look for this same value,
         * 1000, in room_types.
         */
        val TYPE_GAME: Int = 1000

        /**
         * Mutable and shared across the process through the companion object.
         */
        var EFFECT_ID = 0


        /**
         * Created lazily on first access; Kotlin's default lazy is synchronized, so a single
         * RoomInstance is built even when the first calls come from several threads.
         */
        @JvmStatic
        val instance: RoomInstance by lazy { RoomInstance() }
    }

}
