/*
 * Runs a live room's server calls and the timed jobs that go with them, as one lazily created
 * shared instance. Follow, group join and quit, mic and quit requests go through the room data
 * delegate and then post events, show toasts or refresh room detail. Song and room requests are
 * built from RoomApi or SongApi, mostly with the current roomId from RoomInstance, and sent with
 * progressSubscribe. Turntable polling, the song heartbeat loop and the delayed gift-list load all
 * run on mHandler, and clear() removes the turntable and heartbeat callbacks before the base class
 * clears.
 */
package com.global.live.ui.live

import android.content.Context
import android.util.Log
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.live.JoinGroupJson
import com.global.base.json.live.SongNumChangeJson
import com.global.base.json.live.TurntableInfoJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.api.song.SongApi
import com.global.live.room.R
import com.global.live.ui.live.base.BaseRoomHeartManager
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.event.ShowAppScore
import com.global.live.ui.live.event.ShowMissionDialog
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.utils.AnalyticManager
import com.global.live.utils.LiveConfig
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.TraceUtils
import com.global.live.utils.adjust.AdjustEventTracker
import com.google.firebase.perf.FirebasePerformance
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class RoomHeartManager : BaseRoomHeartManager() {
    /**
     * Both API objects are built on first use, so a session that never calls song features never
     * creates SongApi.
     */
    val roomApi by lazy { RoomApi() }
    val songApi by lazy { SongApi() }

    /**
     * When true, a turntable reply with status 3 makes turntableInfo() poll again one second
     * later.
     */
    var isShowCreateTurntable = false

    /**
     * Used as both the retry and the poll task: if the request fails, it schedules itself again
     * after 10 seconds.
     */
    private val updateTurntableInfoRunnable = Runnable {
        turntableInfo(onError = { updateInInfo(10000) })
    }

    var initDataRunnable = Runnable {
        initGiftData()
    }

    var roomNetDataDelegate: RoomNetDataDelegate

    /**
     * The base class reads roomNetDataListener, so it is set first; roomNetDataDelegate keeps the
     * same object with its concrete type, so the cast always holds here.
     */
    init {
        roomNetDataListener = RoomNetDataDelegate()
        roomNetDataDelegate = roomNetDataListener as RoomNetDataDelegate
    }

    /**
     * Removes both self-rescheduling runnables before the base clear runs, so no poll or heartbeat
     * fires after a room is left.
     */
    override fun clear() {
        mHandler.removeCallbacks(updateTurntableInfoRunnable)
        mHandler.removeCallbacks(SongHeartbeatRun)
        isShowCreateTurntable = false
        super.clear()
    }

    fun clickFollow(id: Long, isAdd: Boolean, from: String? = "other", context: Context? = null, onNext: ((Int?) -> Unit)? = null) {
        roomNetDataDelegate.clickFollow({ json ->
            if (isAdd && AnalyticManager.activity != null) {
                NotificationDialogUtils.openNotificationPermissionDialog(AnalyticManager.activity)
            }
            // Null when the reply JSON is null; a missing key counts as 0. The value is passed on
            // unchanged to onNext and the follow event.
            val isFollow = json?.optInt("isFollow", 0)
            onNext?.invoke(isFollow)
            EventBus.getDefault().post(UserFollowEvent(id, isFollow))
            // Only a positive value counts as followed, for example 1 shows the toast and sends
            // the tracker event, while 0 or null does neither.
            if ((isFollow ?: 0) > 0) {
                ToastUtil.showLENGTH_LONG(R.string.followed_successfully)
                AdjustEventTracker.sendFollow()
            }
        }, id, isAdd, from ?: "other", context)
    }

    fun turntableInfo(context: Context? = null, onNext: ((TurntableInfoJson?) -> Unit)? = null, isInTurntable: Boolean = false, onError: ((e: Throwable) -> Unit)? = null) {
        // Any pending poll is dropped first, so a manual call and a scheduled one never stack into
        // two loops.
        mHandler.removeCallbacks(updateTurntableInfoRunnable)
        // With no room id nothing is sent, and neither onNext nor onError is called.
        if (RoomInstance.instance.roomId != null) {
            roomNetDataDelegate.turntableInfo({ json ->
                RoomInstance.instance.setTurntableInfo(json, isInTurntable)
                onNext?.invoke(json)
                if (isShowCreateTurntable) {
                    if (json?.status == 3) {
                        updateInInfo(1000)
                    }
                }
            }, { onError?.invoke(it) }, context)
        }
    }

    /**
     * Cancelling before posting keeps at most one turntable task queued; the newest delay wins.
     */
    fun updateInInfo(delayMillis: Long) {
        mHandler.removeCallbacks(updateTurntableInfoRunnable)
        mHandler.postDelayed(updateTurntableInfoRunnable, delayMillis)
    }

    fun liveQuitGroup(onNext: (() -> Unit)? = null, context: Context? = null) {
        roomNetDataDelegate?.apply {
            liveQuitGroup({
                // Room detail is refreshed before the caller's callback, so onNext sees the
                // updated membership.
                refreshDetail()
                onNext?.invoke()
            }, context)
        }
    }

    fun liveJoinGroup(from: String?, onNext: ((JoinGroupJson?) -> Unit)? = null, context: Context? = null, source: String? = null, ticket: Long? = null) {
        roomNetDataDelegate.liveJoinGroup({
            AdjustEventTracker.joinLiveUser()
            onNext?.invoke(it)
            refreshDetail()
        }, from, context, source, ticket)
    }

    override fun liveForceUpMic(pos: Int, source: String?, from_mid: Long?, onNext: (() -> Unit)?) {
        // Only a user who has joined the room may be forced onto the mic; otherwise the call
        // silently does nothing.
        if (RoomInit.roomInstance?.isJoin != true) {
            return
        }

        // A performance trace is created only when Firebase is not switched off, and it is stopped
        // when the request succeeds.
        val trace = if (HiyaBase.isCloseFirebase) {
            null
        } else {
            FirebasePerformance.getInstance().newTrace("api_live_mic_up").apply {
                putAttribute("uid", "${RoomInit.roomInstance?.selfId()}")
                putAttribute("room_id", "${RoomInit.roomInstance?.roomId}")
                start()
            }
        }
        TraceUtils.putFlurryLiveUpmicTime("startApi", System.currentTimeMillis())
        roomNetDataListener?.liveForceUpMic({
            trace?.stop()
            TraceUtils.putFlurryLiveUpmicTime("stopApi", System.currentTimeMillis())
            // onApplySuccess receives the requested seat number; the follow toast appears only for
            // the "follow" source.
            RoomInit.roomInstance?.onApplySuccess(pos)
            if (source == "follow") {
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.You_are_already_on_the_mic)
            }
            onNext?.invoke()
        }, pos, source, from_mid)
    }

    override fun roomChangeVoice(mid: Long, source: String, pos: Int, close_status: Int, context: Context?, onNext: (() -> Unit)?, onError: (() -> Unit)?) {
        super.roomChangeVoice(mid, source, pos, close_status, context, onNext, onError)
    }

    fun initData() {
        // The gift list loads 10 seconds after this call; the posted lambda runs whatever
        // initDataRunnable holds at that moment.
        mHandler.postDelayed({
            initDataRunnable.run()
        }, 10_000)
    }

    fun initGiftData() {
        // Requests the gift list only when none is cached or the cached one is empty, and errors
        // are ignored, so a failure leaves the cache unchanged.
        if (LiveConfig.giftConfig == null || LiveConfig.giftConfig.isNullOrEmpty()) {
            mainThread(roomApi.giftList(HiyaBase.getMid(), 0)).subscribe(
                    { json -> LiveConfig.giftConfig = json.gifts },
                    { e -> })
        }
    }

    override fun liveQuit(isNormal: Boolean, onSuccess: (() -> Unit)?) {
        if (RoomInit.roomInstance?.roomId != null) {
            Log.e("leaveChannel", "liveQuitStart")
            roomNetDataListener?.liveQuit({ json ->
                Log.e("leaveChannel", "liveQuitEnd")
                // The app-score prompt is posted only for a normal quit that the server confirmed;
                // the mission dialog depends only on the server flag.
                if (json.is_ok && isNormal) EventBus.getDefault().post(ShowAppScore())
                if (json.user_mission_popup == 1) EventBus.getDefault().post(ShowMissionDialog())
                onSuccess?.invoke()
            })
        }
    }

    var SongHeartbeatRun = Runnable {
        songHeartbeat()
    }

    // Reschedules itself every 2 seconds until stopSongHeartbeat() is called
    fun songHeartbeat(room_id: Long? = RoomInstance.instance.roomId) {
        // The rush flag is sent as 1 or 0. The next run is posted without waiting for the reply,
        // so beats continue even if requests fail.
        progressSubscribe(mainThread(songApi.heartbeat(room_id, if (RoomSongInstance.instance.isOpenRush) 1 else 0)), { }, false)

        mHandler.postDelayed(SongHeartbeatRun, 2000)
    }

    fun songDeleteList(context: Context?, mid: Long?, sid: Long?, kind: Int, onSuccess: (() -> Unit)? = null) {
        var observable = mainThread(songApi.deleteList(mid, RoomInstance.instance.roomId, sid, kind))
        // Binding to the context's lifecycle ends the subscription when that screen ends, so
        // onSuccess does not run on a closed screen.
        observable = observable.compose(RxLifecycleUtil.bindUntilEvent<SongNumChangeJson>(context) as Observable.Transformer<SongNumChangeJson, SongNumChangeJson>)
        progressSubscribe(observable, { onSuccess?.invoke() }, context)
    }

    fun rushEnd(context: Context?, rush_id: Long?, round: Long?, reason: Long?, onSuccess: (() -> Unit)? = null) {
        var observable = mainThread(songApi.rushEnd(RoomInstance.instance.roomId, rush_id, round, reason))
        observable = observable.compose(RxLifecycleUtil.bindUntilEvent<EmptyJson>(context) as Observable.Transformer<EmptyJson, EmptyJson>)
        progressSubscribe(observable, { onSuccess?.invoke() }, context)
    }

    fun endSong(context: Context?, sid: Long?) {
        // A positive pk song status selects the pk finish endpoint; a missing detail or pk info
        // counts as 0 and uses the normal end call with sid.
        val status = RoomInstance.instance.roomDetailJson?.pk_song_info?.status ?: 0
        if (status > 0) {
            var observable = mainThread(songApi.pkSongFinish(RoomInstance.instance.roomId))
            observable = observable.compose(RxLifecycleUtil.bindUntilEvent<EmptyJson>(context) as Observable.Transformer<EmptyJson, EmptyJson>)
            progressSubscribe(observable, { refreshDetail() }, context)
        } else {
            var observable = mainThread(songApi.end(RoomInstance.instance.roomId, sid))
            observable = observable.compose(RxLifecycleUtil.bindUntilEvent<EmptyJson>(context) as Observable.Transformer<EmptyJson, EmptyJson>)
            progressSubscribe(observable, { refreshDetail() }, context)
        }
    }

    fun pkSkipSong(context: Context?, mid: Long?, sid: Long?, onSuccess: (() -> Unit)? = null) {
        var observable = mainThread(songApi.pkSkipSong(mid, RoomInstance.instance.roomId, sid))
        observable = observable.compose(RxLifecycleUtil.bindUntilEvent<EmptyJson>(context) as Observable.Transformer<EmptyJson, EmptyJson>)
        progressSubscribe(observable, { onSuccess?.invoke() }, context)
    }

    @Throws(JSONException::class)
    fun singerScore(sid: Long?, scores: JSONObject) {
        // Unlike the other song calls, this one is not wrapped in mainThread.
        progressSubscribe(songApi.singerScore(RoomInstance.instance.roomId, sid, scores), { })
    }

    fun singerSingRatio(sid: Long? = null, rush_id: Long? = null, round: Long? = null) {
        progressSubscribe(songApi.singerSingRatio(RoomInstance.instance.roomId, sid, rush_id, round), { })
    }

    @Throws(JSONException::class)
    fun ludoPromptFrequency() {
        progressSubscribe(mainThread(roomApi.ludoPromptFrequency(RoomInstance.instance.roomId)), { }, false)
    }

    fun finishDoubleRoomTask() {
        // Sends the id of the member on mic seat 1, or null if that seat is empty.
        progressSubscribe(mainThread(roomApi.finishDoubleRoomTask(RoomInstance.instance.roomId, RoomInstance.instance.getMicPos(1)?.member?.id)), { }, false)
    }

    fun stopSongHeartbeat() {
        mHandler.removeCallbacks(SongHeartbeatRun)
    }

    override fun heartbeatTime(): Long {
        // The config value is in seconds, so 15 gives 15000 ms.
        return LiveConfig.getLiveConfig().heartbeat.toLong() * 1000
    }

    /**
     * On the JVM the function is renamed to instanceOf so that it does not clash with the
     * getInstance() getter created for the instance property.
     */
    companion object {
        // Kotlin callers also use the Java form RoomHeartManager.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * The instance is created once, on first access, and every caller shares its handler and
         * scheduled tasks.
         */
        @JvmStatic
        val instance: RoomHeartManager by lazy { RoomHeartManager() }
    }
}
