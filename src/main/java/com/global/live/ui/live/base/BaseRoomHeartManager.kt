/*
 * Runs a periodic room-detail heartbeat on a main-thread Handler and passes room and mic actions
 * to a pluggable RoomNetDataListener. startHeart posts refreshDetailRun, which calls
 * refreshDetail. Each pass reposts the runnable after heartbeatTime(), merges requests that arrive
 * close together, and either applies the result to RoomInit's current room instance or reports an
 * error and retries after RECONNECTION_DELAY_MILLS. clear stops the loop and resets startTime.
 * Most actions first check for a joined room instance, and their callbacks look up that instance
 * again when the listener invokes them.
 */
package com.global.live.ui.live.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.utils.OpenRoomVar
import org.json.JSONException
import java.net.SocketTimeoutException

/**
 * @Description 直播间心跳管理
 */
open class BaseRoomHeartManager {
    val DELAY_MILLS = 400L
    val RECONNECTION_DELAY_MILLS = 10000L//心跳重连延时设置
    /**
     * Holds the elapsedRealtime of the last heartbeat request sent, and drives both throttling
     * windows in refreshDetail.
     */
    var lastTime = 0L
    /**
     * True while a merged, delayed refresh is pending; it also stops the error path from
     * rescheduling over that refresh.
     */
    var isRefreshing = false
    var roomNetDataListener: RoomNetDataListener? = null

    val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * startTime is set only on the first start after clear. Removing before posting leaves at most
     * one pending run, and passing delay = true waits 5000 ms.
     */
    open fun startHeart(delay: Boolean = false) {
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        mHandler.removeCallbacks(refreshDetailRun)
        if (delay) {
            mHandler.postDelayed(refreshDetailRun, 5000)
        } else {
            mHandler.post(refreshDetailRun)
        }
    }

    open fun clear() {
        roomNetDataListener?.clearNet()
        mHandler.removeCallbacks(refreshDetailRun)
        startTime = 0
    }

    /**
     * Default heartbeat interval of 30000 ms; subclasses may override it.
     */
    open fun heartbeatTime():Long= 30000

    var startTime = 0L
    open fun join(onNext: (RoomDetailJson) -> Unit, onError: (Throwable) -> Unit, room_id: Long?, from: String?, password: String? = null) {
        roomNetDataListener?.join({ onNext(it) }, { onError(it) }, room_id, from, password)
    }

    open fun refreshDetail(isEnterRoom: Boolean = false, isLast: Boolean = false, onNext: (() -> Unit)? = null) {
        val roomInstance = RoomInit.getRoomInstance()
        // Stops the loop entirely once there is no joined room.
        if (roomInstance == null || !roomInstance.isJoin) {
            mHandler.removeCallbacks(refreshDetailRun)
            mHandler.removeCallbacks(refreshDetailRun)
            return
        }
        // Skips this pass while a room open began less than 25000 ms ago; nothing is reposted on
        // this path.
        if (OpenRoomVar.isLoading && System.currentTimeMillis() - OpenRoomVar.lastOpenRoomTime < 25000) {
            return
        }
        // Reschedules before the throttling checks, so the loop keeps going even when this call
        // returns early.
        mHandler.removeCallbacks(refreshDetailRun)
        mHandler.postDelayed(refreshDetailRun, heartbeatTime())
        // Unless isLast is set, a call within 50 ms of the last request is dropped.
        if (!isLast && lastTime >= SystemClock.elapsedRealtime() - 50) {
            return
        }

        // 短时间内重复刷新时，合并为一次延后刷新
        if (!isLast && lastTime > SystemClock.elapsedRealtime() - 2000) {
            // Only the first call in the 2000 ms window schedules the merged refresh. For example,
            // if the last request was 1000 ms ago, the delay is 3000 - 1000 = 2000 ms, so the
            // refresh lands 3000 ms after that request.
            if (!isRefreshing) {
                isRefreshing = true
                mHandler.removeCallbacks(refreshDetailRun)
                mHandler.postDelayed(refreshDetailRun, 3000 + lastTime - SystemClock.elapsedRealtime())
            }
            return
        }
        isRefreshing = false
        lastTime = SystemClock.elapsedRealtime()
        // On success, if still joined, a non-empty shut_up_msg with self_is_speak_enable == 1
        // kicks the user out; otherwise the detail is applied and onNext runs. If no longer
        // joined, voice is force-closed with type 3.
        roomNetDataListener?.heartBeat({ roomDetail ->
            val selfInstance = RoomInit.getRoomInstance()
            val shut_up_msg = roomDetail.shut_up_msg
            if (selfInstance?.isJoin == true) {
                if (!shut_up_msg.isNullOrEmpty() && roomDetail.self_is_speak_enable == 1) {
                    RoomInit.getRoomInstance()?.kickOutRoom(LiveAction.get踢出直播间(), roomDetail.shut_up_msg!!)
                } else {
                    RoomInit.getRoomInstance()?.update(roomDetail, isHeartBeat = true, isEnterRoom = isEnterRoom)
                    onNext?.invoke()
                }
            } else {
                RoomInit.getRoomInstance()?.onCompulsoryVoiceClose(type = 3)
            }
        }, {
            // A socket timeout reports error 2 and any other failure reports 1. A retry is then
            // posted after 10000 ms unless a merged refresh is already pending.
            if (it is SocketTimeoutException) {
                RoomInit.getRoomInstance()?.updateError(2)
            } else {
                RoomInit.getRoomInstance()?.updateError(1)
            }
            if (!isRefreshing) {
                mHandler.removeCallbacks(refreshDetailRun)
                mHandler.postDelayed(refreshDetailRun, RECONNECTION_DELAY_MILLS)
            }
        })
    }


    open fun liveQuit(isNormal: Boolean = true, onSuccess: (() -> Unit)? = null) {
        val roomInstance = RoomInit.getRoomInstance()
        // Quit is requested only when a room id exists, and onSuccess runs only from the
        // listener's callback.
        if (roomInstance?.roomId != null)
            roomNetDataListener?.liveQuit({
                onSuccess?.invoke()
            })
    }

    open fun roomChangeVoice(mid: Long, source: String, pos: Int, close_status: Int, context: Context? = null, onNext: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        val instance = RoomInit.getRoomInstance()
        if (instance == null || instance?.isJoin == false) {
            return
        }
        roomNetDataListener?.roomChangeVoice({
            // close_status 1 closes that member's voice; any other value opens it only when mid is
            // the current user.
            if (close_status == 1) {
                RoomInit.getRoomInstance()?.onVoiceClose(mid)
            } else {
                if (RoomInit.getRoomInstance()?.isSelf(mid) == true) {
                    RoomInit.getRoomInstance()?.onVoiceOpen(mid)
                }
            }
            onNext?.invoke()

        }, mid, source, pos, close_status, context, onError)
    }

    @Throws(JSONException::class)
    open fun inviteOpenMic(target_mid: Long?, context: Context? = null) {
        val roomInstance = RoomInit.getRoomInstance()
        if (roomInstance == null || !roomInstance.isJoin) {
            return
        }
        roomNetDataListener?.inviteOpenMic({
            RoomInit.getRoomInstance()?.onShowToastDialogListener?.showToast(3003)
        }, target_mid, context)
    }

    open fun liveForceUpMic(pos: Int = -1, source: String? = null, from_mid: Long? = null, onNext: (() -> Unit)? = null) {
        val roomInstance = RoomInit.getRoomInstance()
        if (roomInstance == null || !roomInstance.isJoin) {
            return
        }
        roomNetDataListener?.liveForceUpMic({
            RoomInit.getRoomInstance()?.onApplySuccess(pos)
            // Only the "follow" source shows the already-on-mic toast.
            if (source == "follow") {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.You_are_already_on_the_mic)
            }
            onNext?.invoke()

        }, pos, source)
    }

    open fun liveChangeMic(pos: Int = -1) {
        val roomInstance = RoomInit.getRoomInstance()
        if (roomInstance == null || !roomInstance.isJoin) {
            return
        }
        roomNetDataListener?.liveChangeMic({
            RoomInit.getRoomInstance()?.onApplySuccess(pos)
            // The follow-up heartbeat is still subject to the 50 ms and 2000 ms throttling above.
            refreshDetail(false)
        }, pos)
    }

    @Throws(JSONException::class)
    open fun userUp(pos: Int = -1) {
        val roomInstance = RoomInit.getRoomInstance()
        if (roomInstance == null || !roomInstance.isJoin) {
            return
        }
        roomNetDataListener?.userUp({
        }, pos)
    }

    open fun liveBlockMic(pos: Int?, action: String, context: Context? = null, kick_out_mid: Long? = null, kind: Long? = null, onNext: (() -> Unit)? = null) {
        val roomInstance = RoomInit.getRoomInstance()
        if (roomInstance == null || !roomInstance.isJoin) {
            return
        }
        roomNetDataListener?.liveBlockMic(kick_out_mid, kind, {
            onNext?.invoke()

        }, pos, action, context)
    }

    /**
     * Every post and removeCallbacks call uses the instance this field currently holds.
     */
    var refreshDetailRun = Runnable {
        refreshDetail()
    }

}
