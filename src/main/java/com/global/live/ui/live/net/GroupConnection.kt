/*
 * Keeps one shared websocket connection for group chat and hands each incoming message to
 * GroupHandler on the UI thread. The lazily created instance builds its connection from the debug
 * or release address. connect() sets the channel and registers this object as both listeners. When
 * the socket opens, onConnected notifies the listener, sends a handshake of type CONNECT_TYPE and
 * saves the current server in preferences. In release builds, every retry moves curIndex to the
 * next entry of ServerConstants.serverList, rebuilds the connection and connects again.
 */
package com.global.live.ui.live.net

import cn.galbelor.tieba.ServerConstants
import com.global.base.HiyaBase
import com.global.base.net.BaseLongConnection
import com.global.base.net.WebSocketLongConnectionImp
import com.global.base.utils.UiHandler
import com.global.live.background.AppInstances
import com.global.live.ui.group.GroupHandler
import org.json.JSONObject

class GroupConnection : BaseLongConnection.LongConnectionListener,
    BaseLongConnection.OnNewDataListener {

    private var netConnection: WebSocketLongConnectionImp

    companion object {
        private const val CONNECT_TYPE = 10000
        /**
         * The single shared instance; the init block runs on first access.
         */
        val instance by lazy { GroupConnection() }

        private const val kType = "type"
        private const val kData = "data"
        private const val kId = "id"
        private const val kFrom = "from"
        private const val kTo = "to"
        private const val kMsg = "msg"

        private const val TAG = "LiveConnection"

        var URL_RELEASE =
            "wss://gliverpools.${ServerConstants.webSocketServer}/ws"

        var URL_RELEASE_WS = "ws://gliverpools.${ServerConstants.webSocketServer}/ws"

        private const val URL_DEBUG = "ws://test-server.example/ws"


        var code = ""

        /**
         * Only rebuilds the two release address strings from the current server; an existing
         * connection keeps its old address until resetConnection replaces it.
         */
        fun resetUrl() {
            URL_RELEASE =
                "wss://gliverpools.${ServerConstants.webSocketServer}/ws"

            URL_RELEASE_WS = "ws://gliverpools.${ServerConstants.webSocketServer}/ws"
        }
    }

    private var ext: JSONObject? = null
    private var source: String? = null
    var onNewMsgListener: OnNewMsgListener? = null

    interface OnNewMsgListener {
        fun onNewMsg(type: Int, data: String, time: Long)
        fun onRetry()
        fun onFailure()
    }


    /**
     * Position in ServerConstants.serverList of the server being tried; onConnected saves the
     * server at this index.
     */
    var curIndex = 0

    init {
        curIndex = 0
        netConnection = WebSocketLongConnectionImp(
            if (HiyaBase.debug) URL_DEBUG else URL_RELEASE,
            URL_RELEASE_WS, 1
        )
    }

    fun resetConnection() {
        // Returns early when the address already points at the current server, so a working
        // connection is not torn down, for example when the list holds a single server.
        if (URL_RELEASE == "wss://gliverpools.${ServerConstants.webSocketServer}/ws") {
            return
        }
        URL_RELEASE =
            "wss://gliverpools.${ServerConstants.webSocketServer}/ws"
        URL_RELEASE_WS =
            "ws://gliverpools.${ServerConstants.webSocketServer}/ws"
        // The old connection is released before its replacement is created, so only one stays
        // open.
        netConnection.release()
        netConnection = WebSocketLongConnectionImp(
            if (HiyaBase.debug) URL_DEBUG else URL_RELEASE,
            URL_RELEASE_WS, 0
        )
    }

    fun connect() {
        // Channel and listeners are set on whatever object netConnection holds now, so this must
        // run again after resetConnection swaps in a new one.
        netConnection.channel_id = "me-live-gchat"
        netConnection.setLongConnectionListener(this)
        netConnection.setOnNewDataListener(this)
        netConnection.connect()
    }

    private fun connectSuccess() {
        val obj = JSONObject()
        obj.put(kType, CONNECT_TYPE)
        netConnection.sendMsg(obj)

    }

    fun reset(){

    }

    private fun tryAutoClose() {
        netConnection.disconnect()
    }

    private fun isConnected(): Boolean {
        return netConnection.isConnected
    }

    fun release() {
        netConnection.release()
    }

    override fun onNewData(data: JSONObject?) {
        data?.let {
            // Null payloads are dropped; others are posted to the UI thread before they are
            // parsed.
            UiHandler.postAction { onNewDataImp(it) }
        }
    }

    private fun onNewDataImp(data: JSONObject) {
        // A missing type becomes -1 and missing data an empty string, and both are still
        // dispatched.
        val type = data.optInt(kType, -1)
        GroupHandler.dispatchChat(data.optString(kData, ""), type)
    }

    override fun onStartConnect() {
    }

    override fun onConnecting() {
    }

    override fun onConnected() {
        onNewMsgListener?.onRetry()
        connectSuccess()
        AppInstances.getCommonPreference().edit()
            .putString(
                "key_success_web_socket_server",
                ServerConstants.serverList[curIndex]
            ).apply()
    }


    override fun onFailure(code: Int, msg: String) {
        onNewMsgListener?.onFailure()
    }

    override fun onRetry() {
        // Release builds rotate to the next server before reconnecting
        if (!HiyaBase.debug) {
            curIndex++
            if (curIndex >= ServerConstants.serverList.size) {
                curIndex = 0
            }
            ServerConstants.webSocketServer =
                ServerConstants.serverList[curIndex]
            resetConnection()
        }
        // Debug builds skip the rotation and reconnect to the same debug address.
        connect()
    }

    override fun onClosing() {

    }

    override fun onClosed() {
    }

}
