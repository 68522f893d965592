/*
 * Keeps one shared WebSocket connection for live rooms, reached through the lazy companion
 * instance. Callers enter a room, send follow, text or emoji frames, and exit the room; each frame
 * is a JSONObject holding type, id and data. Incoming frames arrive in onNewData, are filtered by
 * room id, and go either to the RoomInstance bullet cache or to onNewMsgListener on the UI
 * handler. The connection callbacks share currentRoomId, waitExitRoomId and failureRoomId with the
 * caller-facing methods. They replay pending exit and enter frames on connect, remember the room
 * that failed, and in non-debug builds rotate through ServerConstants.serverList on each retry.
 */
package com.global.live.net

import cn.galbelor.tieba.ServerConstants
import com.global.base.HiyaBase
import com.global.base.json.live.MsgJson
import com.global.base.net.BaseLongConnection
import com.global.base.net.WebSocketLongConnectionImp
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.UiHandler
import com.global.live.background.AppInstances
import com.global.live.event.ConnectedStatusEvent
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.OpenRoomVar
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * One object receives both connection-state and incoming-data callbacks, and connect registers it
 * for both every time it runs.
 */
class LiveConnection : BaseLongConnection.LongConnectionListener, BaseLongConnection.OnNewDataListener {

    var onNewMsgListener: OnNewMsgListener? = null
    /**
     * This is a var because resetConnection swaps in a new instance when the server changes; debug
     * builds always use URL_DEBUG as the first address.
     */
    private var netConnection = WebSocketLongConnectionImp(if (HiyaBase.debug) URL_DEBUG else URL_RELEASE, URL_RELEASE_WS, 0)
    /**
     * The value -1 means no room; every room check in this class tests for a value above 0.
     */
    private var currentRoomId: Long = -1
    /**
     * Any nonzero value counts as anchor in ensureEnterRoomRunnable.
     */
    private var isAnchor = 0
    private var source: String? = null
    /**
     * Index into ServerConstants.serverList, advanced by onRetry and wrapped back to 0;
     * onConnected saves the server at this index.
     */
    var curIndex = 0

    /**
     * 失败的房间id，为了指定重新链接中如果遇到上次失败的房间，而进入房间不是重新进入，则this.from = reconnect
     */
    private var failureRoomId = -1L

    /**
     * 等待发送退出消息的房间id
     */
    private var waitExitRoomId: Long = -1

    /**
     * Rebuilds both URLs from the current webSocketServer. It returns early when the wss URL is
     * unchanged, so the same server keeps the existing connection. Listeners are not attached to
     * the new instance here; connect() attaches them.
     */
    fun resetConnection() {
        if (URL_RELEASE == "wss://liverpools.${ServerConstants.webSocketServer}" + "/ws") {
            return
        }
        URL_RELEASE = "wss://liverpools.${ServerConstants.webSocketServer}" + "/ws"
        URL_RELEASE_WS = "ws://liverpools.${ServerConstants.webSocketServer}" + "/ws"
        netConnection.release()
        netConnection =  WebSocketLongConnectionImp( if (HiyaBase.debug) URL_DEBUG else URL_RELEASE, URL_RELEASE_WS,0)
    }

    /**
     * Setting both listeners before every connect covers instances created by resetConnection.
     */
    fun connect() {
        netConnection.setLongConnectionListener(this)
        netConnection.setOnNewDataListener(this)
        netConnection.connect()
    }

    /**
     * 进入房间
     */
    fun enterRoom(roomId: Long, isAnchor: Int, source: String, ext: JSONObject? = null) {
        // Entering a different room exits the old one first, while re-entering the same id does
        // not. When connected, the enter frame goes out at once, with from=reconnect if this room
        // was the one that last failed. Otherwise connect() runs and onConnected sends the frame
        // later.
        XLLog.d(TAG, "$roomId -- ")
        this.isAnchor = isAnchor
        if (currentRoomId > 0 && currentRoomId != roomId) {
            // exitRoom nulls onNewMsgListener, so a listener for the new room must be set after
            // this call.
            exitRoom()
        }
        currentRoomId = roomId
        this.source = source
        this.ext = ext

        if (isConnected()) {
            trySendEnterRoomMsgToServer(failureRoomId == currentRoomId)
        } else {
            connect()
        }
    }

    fun follow(mid: Long) {
        // Frames are dropped silently while disconnected; the id field is -1 when no room is
        // entered.
        if (!isConnected()) {
            return
        }
        val obj = JSONObject()
        obj.put(kType, kTypeClientUserFollow)
        obj.put(kId, currentRoomId)

        val dataObj = JSONObject()
        dataObj.put("mid", mid)
        obj.put(kData, dataObj)
        netConnection.sendMsg(obj)
    }

    /**
     * room_id travels inside data separately from the frame id and can differ from currentRoomId.
     */
    fun setTextMsg(content: String, room_id: Long?) {
        if (!isConnected()) {
            return
        }
        val obj = JSONObject()
        obj.put(kType, kTypeClientUserSendMsg)
        obj.put(kId, currentRoomId)

        val dataObj = JSONObject()
        dataObj.put("msg", content)
        dataObj.put("room_id", room_id)
        obj.put(kData, dataObj)
        netConnection.sendMsg(obj)
    }

    /**
     * Sends a data object holding the url and a fixed type of mic_emoji.
     */
    fun sendBigEmoji(url: String?) {
        if (!isConnected()) {
            return
        }
        val obj = JSONObject()
        obj.put(kType, kTypeClientUserSendBigEmoji)
        obj.put(kId, currentRoomId)

        val dataObj = JSONObject()
        dataObj.put("url", url)
        dataObj.put("type", "mic_emoji")

        obj.put(kData, dataObj)
        netConnection.sendMsg(obj)
    }
    /**
     * Stored by enterRoom and reused by every later enter frame, including reconnect resends.
     */
    private var ext:JSONObject? = null
    /**
     * There is no connection check here, so callers must ensure the connection is up. FOLLOW_MID
     * is copied only when above 0, because optLong gives 0 when the key is absent. FRIEND_FROM is
     * copied only when non-empty, because optString gives an empty string when the key is absent.
     */
    private fun trySendEnterRoomMsgToServer(reconnect:Boolean) {
        val obj = JSONObject()
        obj.put(kType, kTypeClientUserEnterRoom)
        obj.put(kId, currentRoomId)

        val dataObj = JSONObject()
        dataObj.put(kIsAnchor, isAnchor)
        if (reconnect) {
            dataObj.put(kFrom, "reconnect")
        } else {
            dataObj.put(kFrom, source)
        }
        ext?.apply {
            val followMid = optLong(OpenRoomVar.FOLLOW_MID)
            if (followMid > 0) {
                dataObj.put(OpenRoomVar.FOLLOW_MID, followMid)
            }

            val friendFrom = optString(OpenRoomVar.FRIEND_FROM)
            if (friendFrom!=null && friendFrom.isNotEmpty()) {
                dataObj.put(OpenRoomVar.FRIEND_FROM, friendFrom)
            }
        }
        obj.put(kData, dataObj)
        netConnection.sendMsg(obj)
    }

    /**
     * 当前是否在 ensure anchor enter room 策略中
     */
    private var startEnsureAnchorEnterRoom = false
    /**
     * While the flag is set, it resends the enter frame as a reconnect every 10 s. The loop ends
     * and clears the flag once there is no room, the user is not an anchor, or the connection is
     * down.
     */
    private val ensureEnterRoomRunnable = object : Runnable{
        override fun run() {
            if (!startEnsureAnchorEnterRoom) {
                return
            }
            if (!(currentRoomId > 0 && isAnchor!=0 && isConnected())) {
                startEnsureAnchorEnterRoom = false
                return
            }
            trySendEnterRoomMsgToServer(true)
            UiHandler.postActionDelay(10000, this)
        }
    }

    /**
     * The flag blocks a second loop from starting; the first resend runs 10 s after this call.
     */
    private fun startEnsureEnterRoom() {
        if (startEnsureAnchorEnterRoom) {
            return
        }
        startEnsureAnchorEnterRoom = true
        UiHandler.postActionDelay(10000, ensureEnterRoomRunnable)
    }


    /**
     * Only the flag is cleared; the pending runnable sees it and returns without posting again.
     */
    private fun stopEnsureEnterRoom() {
        startEnsureAnchorEnterRoom = false
    }

    private fun clearRoomData() {
        onNewMsgListener = null
    }

    /**
     * 退出房间
     */
    fun exitRoom() {
        // Does nothing when no room is entered. The id moves to waitExitRoomId so that onConnected
        // can send the exit frame if the connection is down now.
        XLLog.d(TAG, "$currentRoomId -- exit")
        if (currentRoomId == -1L) {
            return
        }
        waitExitRoomId = currentRoomId
        currentRoomId = -1
        if (isConnected()) {
            trySendExitRoomMsgToServer()
        }
        // 1分钟后如果仍未进入房间则断开连接
        UiHandler.postActionDelay(60 * 1000L) {
           tryAutoClose()
        }
        // Clearing the listener here means frames already posted by onNewData reach no one.
        clearRoomData()

    }

    /**
     * Also stops the anchor re-enter loop. Resetting waitExitRoomId after sending stops
     * onConnected from sending the exit again. While disconnected, the id stays pending.
     */
    private fun trySendExitRoomMsgToServer() {
        if (!isConnected()) {
            return
        }
        stopEnsureEnterRoom()
        val obj = JSONObject()
        obj.put(kType, kTypeClientUserExitRoom)
        obj.put(kId, waitExitRoomId)

        netConnection.sendMsg(obj)
        waitExitRoomId = -1
    }

    /**
     * A room entered during the delay keeps the link open: exit at 0 s and enter at 30 s leave
     * currentRoomId above 0, so no disconnect happens.
     */
    private fun tryAutoClose() {
        if (currentRoomId > 0) {
            return
        }
        netConnection.disconnect()
    }

    private fun isConnected(): Boolean {
        return netConnection.isConnected
    }

    fun release() {
        netConnection.release()
    }

    override fun onNewData(data: JSONObject?) {
        // Frames are ignored while no room is entered.
        if (currentRoomId > 0 && data != null) {
            val type = data.optInt(kType, -1)
            val roomId = data.optLong(kId, -1)
            val st = data.optLong("s_t", -1)
            val strData = data.optString("data", "")

            // A frame passes when its id is missing (-1), 0, or the current room, or when its type
            // is turntable push or gift notify. For example, with currentRoomId=5, a bullet frame
            // with id 7 is dropped.
            if (roomId == -1L || roomId == 0L || currentRoomId == roomId || (  (type == LiveAction.ACTION_TURNTABLE_PUSH) || (type == LiveAction.ACTION_GIFT_NOTIFY) ) )  {
                XLLog.d(TAG, strData)
                // Logging needs both switches on and is keyed by RoomInstance's roomId, not
                // currentRoomId.
                if (LiveLogUtils.isSwitchDebug && LiveLogUtils.isLiveLogSave) {
                    val dataLog = data.toString()
                    LiveLogUtils.log(dataLog, RoomInstance.instance.roomId, type)
                }

                // These types are cached on the calling thread with their s_t value, which is -1
                // when absent; every other type is posted to the UI thread.
                if (type == LiveAction.ACTION_BULLET || type == LiveAction.ACTION_EMOJI || type == LiveAction.ACTION_ROOM_IN || type == LiveAction.ACTION_FOLLOW_IN_ROOM || type == 1041) {
                     RoomInstance.instance.addBulletCache(type, strData, st)
                } else {
                    UiHandler.postAction { onNewDataImp(type, strData,st) }
                }
            }
        }
    }

    /**
     * The listener is read when the posted action runs, not when the frame arrives.
     */
    private fun onNewDataImp(type: Int, strData: String, st: Long) {
        onNewMsgListener?.onNewMsg(type, strData, st)
    }

    override fun onStartConnect() {}

    /**
     * The pending exit goes out before the enter, so the server sees the old room left before the
     * new one is entered. After that the listener is notified, ConnectedStatusEvent(1) is posted,
     * and serverList[curIndex] is stored as the last working server.
     */
    override fun onConnected() {
        if (waitExitRoomId > 0) {
            trySendExitRoomMsgToServer()
        }
        val roomId = currentRoomId
        if (roomId > 0) {
            // reconnect进入房间
            trySendEnterRoomMsgToServer(failureRoomId == roomId)
        }
        onNewMsgListener?.onRetry()
        EventBus.getDefault().post(ConnectedStatusEvent(1))
        AppInstances.getCommonPreference().edit().putString("key_success_web_socket_server",ServerConstants.serverList[curIndex]).apply()
    }

    override fun onConnecting() {}

    /**
     * In non-debug builds the server index advances with wraparound: with 3 servers, index 2
     * becomes 0. The new server feeds resetConnection, and connect then reattaches the listeners.
     * Debug builds retry on the same instance.
     */
    override fun onRetry() {
        if (!HiyaBase.debug){
            curIndex++
            if (curIndex>= ServerConstants.serverList.size)
                curIndex=0
            ServerConstants.webSocketServer =  ServerConstants.serverList[curIndex]
            resetConnection()
        }
        connect()
    }

    override fun onClosing() {}

    override fun onClosed() {}

    /**
     * Recording the room lets a later enter of the same id send from=reconnect.
     * ConnectedStatusEvent(0) reports the drop.
     */
    override fun onFailure(code: Int, msg: String?) {
        failureRoomId = currentRoomId
        onNewMsgListener?.onFailure()
        EventBus.getDefault().post(ConnectedStatusEvent(0))
    }

    interface OnNewMsgListener {
        fun onNewMsg(type: Int, data: String, st: Long)
        fun onNewMsg(type: Int, msgJson: MsgJson, data: String? = null)
        fun onRetry()
        fun onFailure()
    }

    /**
     * The instance is created on first access through lazy, which synchronizes that first creation
     * by default.
     */
    companion object {
        // Kotlin callers also use the Java form LiveConnection.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance

        private const val TAG = "LiveConnection"

        // testing env
        private const val URL_DEBUG = "ws://live-test.example/ws"

        /**
         * This string is also the value resetConnection compares against to decide whether to
         * rebuild.
         */
        var URL_RELEASE = "wss://liverpools.${ServerConstants.webSocketServer}" + "/ws"

        var URL_RELEASE_WS = "ws://liverpools.${ServerConstants.webSocketServer}" + "/ws"

        val instance: LiveConnection by lazy { LiveConnection() }

        /**
         * Only the strings change here. A resetConnection called afterwards sees a match and keeps
         * the old connection.
         */
        fun resetUrl() {
            URL_RELEASE = "wss://liverpools.${ServerConstants.webSocketServer}" + "/ws"
            URL_RELEASE_WS = "ws://liverpools.${ServerConstants.webSocketServer}" + "/ws"
        }

        /**
         * Every outgoing frame uses these three keys: type, the room id, and a data object.
         */
        private const val kType = "type"
        private const val kId = "id"
        private const val kData = "data"

        /**
         * 实时 & 在线
         * 进入房间
         */
        private const val kTypeClientUserEnterRoom = 900

        /**
         * 退出房间
         */
        private const val kTypeClientUserExitRoom = 901

        /**
         * 发送文字
         */
        private const val kTypeClientUserSendMsg = 902

        /**
         * 发送大表情
         */
        private const val kTypeClientUserSendBigEmoji = 909

        /**
         * 关注
         */
        private const val kTypeClientUserFollow = 903

        /**
         * 房间内点赞， 没使用
         */
        private const val kTypeClientUserLike = 904

        /**
         * 进入房间返回
         */
        private const val kTypeServerUserEnterRoomResp = 800
        /**
         * These keys exist only inside the data object of the enter frame.
         */
        private const val kIsAnchor = "is_anchor"
        private const val kFrom = "from"

        // 主播断网
        private const val kTypeClientHostLeave = 907
        // 主播重连
        private const val kTypeClientHostComeback = 908

        private const val kMsg = "msg"
        private const val kTo = "to"

        private const val kTypeClientUserScreenShot = 910
    }
}
