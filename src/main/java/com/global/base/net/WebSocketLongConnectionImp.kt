/*
 * Keeps one OkHttp WebSocket to a live server and runs a small handshake over it. connect builds a
 * URL from header fields and a stored code, then opens a socket. On open, the socket sends an init
 * request, or a reconnect request carrying the previous session id. The init response marks the
 * link connected, chooses gzip or plain framing, and stores the session id and code. Binary frames
 * go through handleMessage, which acks messages that ask for it and forwards each data id once. An
 * integer status steers connect. Per-attempt listeners are retired through their released flag,
 * and failures, timeouts and token changes feed back into connect.
 */
package com.global.base.net

import android.text.TextUtils
import com.global.base.HiyaBase
import com.global.base.account.OnTokenChangedListener
import com.global.base.ext.isNNNEmpty
import com.global.base.utils.Gzip
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.UiHandler
import com.global.live.analytics.liveEvent
import com.global.live.utils.LiveConfig
import com.solvevio.common.base.BaseApplication
import com.solvevio.network.okhttp.DispatcherFactory
import com.xl.basic.coreutils.log.XLLog
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Dispatcher
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONException
import org.json.JSONObject

/**
 * uri and newUri are alternative base URLs chosen in connect. type only decides whether codeNet is
 * appended to the query (types 0 and 1 do, any other type does not).
 */
class WebSocketLongConnectionImp(var uri: String, var newUri: String, val type: Int) : BaseLongConnection() {

    private val TAG = "zywebsocket"

    /**
     * Built once in init and shared by every connect attempt, so all sockets share the same
     * dispatcher and ping interval.
     */
    private var mClient: OkHttpClient
    /**
     * Filled from the "code" field of an init response and appended as "code=" on later connects
     * when isNNNEmpty accepts it.
     */
    var codeNet: String = ""
    /**
     * Starts as kClosed so the first connect takes the branch that actually opens a socket.
     */
    private var status = kClosed

    private val random = Random()

    /**
     * Adds a random long to the current millis, takes the absolute value and prints it in base 32,
     * e.g. a sum of 1024 gives "100". The addition may wrap around silently.
     */
    private fun produceId(): String =
        java.lang.Long.toString(
            Math.abs((random.nextLong() + System.currentTimeMillis())),
            32
        )

    /**
     * Retries a connect one second later. Used when newWebSocket throws synchronously.
     */
    private fun startReconnect() {
        UiHandler.postActionDelay(1000, startReconnectRun)
    }

    /**
     * Listener of the current attempt. connect replaces it, and onClosed and onConnectFailure
     * compare against it to tell stale callbacks from current ones.
     */
    private var listenerImp: WebSocketListenerImp? = null

    /**
     * Kept as a single instance so removeCallbacks in connect and release cancel exactly what
     * startReconnect posted.
     */
    val startReconnectRun = Runnable {
        connect()
    }

    /**
     * Counts failed attempts. It is reset by onOpen, any binary message and onClosed. Once it
     * exceeds 18000, onConnectFailure stops calling onRetry.
     */
    private val retry = AtomicInteger(0)

    /**
     * Watchdog posted 5 s after connect is called again while still connecting. Dropping
     * kConnecting to kDisconnect makes the following connect take the branch that opens a new
     * socket. It also reports onFailure(0, null) and removes any further pending copies of itself.
     * An init response or disconnect cancels it first.
     */
    val connectingRun = object : Runnable {
        override fun run() {
            if (status == kConnecting) status = kDisconnect
            getLongConnectionListener()?.onFailure(0, null)
            UiHandler.removeCallbacks(this)
            connect()
        }
    }

    /**
     * disconnect sets kClosed, so the following connect rebuilds the URL and picks up the new
     * token field.
     */
    private val onTokenChangeListener = OnTokenChangedListener {
        disconnect()
        connect()
        if (LiveConfig.liveConfig.debug_switch == true) {
            liveEvent(BaseApplication.getAppContext(), "websocketLog", "onTokenChanged", HashMap())
        }
    }

    var channel_id: String? = null

    var did: String? = null

    // Ids of messages already delivered, used to drop duplicates
    private val msgIds: HashSet<String> = hashSetOf()

    /**
     * Payload of a first-time init request: declares JSON content and offers gzip. The server's
     * accept_encoding reply decides useGzip.
     */
    fun initAskMsg(): JSONObject {
        val d = JSONObject()
        try {
            d.put("content_encoding", "application/json")
            d.put("accept_encoding", "gzip")
        } catch (e: JSONException) {
            e.printStackTrace();
        }
        return d
    }

    /**
     * Wraps obj in an envelope with a fresh id, the type "t" and the payload "d". The header
     * object is put into the caller's obj, so the caller's object is changed. With a null obj,
     * org.json's put of null leaves "d" out.
     */
    fun obtainMsg(obj: JSONObject?, msgType: Int, channel_id: String? = null): JSONObject {

        val res = JSONObject()

        try {
            res.put("id", produceId())
            res.put("t", msgType)
            if (msgType == kMsgTypeClientInitASK) {
                res.put("ack", 1)
            }
            // For poll messages cid defaults to "me-live", and a non-empty channel_id then
            // overwrites it. For example, channel_id "abc" gives cid "abc", while null keeps
            // "me-live".
            if (msgType == MSG_TYPE_POLL) {
                res.put("cid", "me-live")
            }
            if (!channel_id.isNullOrEmpty()) {
                res.put("cid", channel_id)
            }
            obj?.put("header", HiyaBase.getHeaderObject_2())
            res.put("d", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return res
    }

    /**
     * Does nothing unless logged in, and does nothing for kConnected and kReleased.
     */
    override fun connect() {
        if (!HiyaBase.isLogin()) return
        when (status) {
            kConnected, kReleased -> {
                // already connected or released, nothing to do
            }
            kConnecting -> {
                LiveLogUtils.addLongLinkError("连接中进行了重连", this@WebSocketLongConnectionImp.status, channel_id)
                // Without log saving or reconnect_enabled == 1, a repeat call during connecting
                // just returns and leaves the pending attempt alone.
                if (!LiveLogUtils.isLiveLogSave() && LiveConfig.liveConfig.close_mic_policy?.reconnect_enabled != 1) {
                    return
                }
                UiHandler.postActionDelay(5 * 1000, connectingRun)
            }
            else -> {
                UiHandler.removeCallbacks(startReconnectRun)
                LiveLogUtils.addLongLinkError("进行了重连", this@WebSocketLongConnectionImp.status, channel_id)
                // Runs on the UI thread. Unregistering the same instance first keeps repeated
                // connects from stacking registrations of it.
                UiHandler.postAction {
                    HiyaBase.unregisterOnTokenChangedListener(onTokenChangeListener)
                    HiyaBase.registerOnTokenChangedListener(onTokenChangeListener)
                }
                val headerInfo = JSONObject()
                HiyaBase.fillHeaderInfo(headerInfo)
                val link = StringBuilder()
                // newUri is used only when not in debug, isHostnameVerifier is true (set after a
                // trust-anchor failure) and ca_check is exactly false. A null ca_check still
                // selects uri.
                if (HiyaBase.debug || !isHostnameVerifier || LiveConfig.liveConfig.ca_check != false) {
                    link.append(uri)
                } else {
                    link.append(newUri)
                }
                link.append('?')
                // Each key becomes "k=v", joined by '&' with no leading '&', e.g.
                // "uri?h_av=..&h_dt=..&...&android_id=..".
                val headerKeys = arrayOf(
                    "h_av",
                    "h_dt",
                    "h_os",
                    "h_app",
                    "h_model",
                    "h_did",
                    "h_nt",
                    "h_m",
                    "h_ch",
                    "h_ts",
                    "token",
                    "android_id"
                )
                var firstArg = true
                for (k in headerKeys) {
                    // A header key missing from headerInfo is appended as the text "null".
                    val v = headerInfo.optString(k, null)
                    if (firstArg) {
                        firstArg = false
                    } else {
                        link.append('&')
                    }
                    link.append(k)
                    link.append('=')
                    link.append(v)
                }

                when {
                    // Types 0 and 1 add the same "code" parameter, but only after an init response
                    // has stored one.
                    type == 0 -> {
                        if (isNNNEmpty(codeNet)) {
                            link.append('&')
                            link.append("code")
                            link.append('=')
                            link.append(codeNet)
                        }
                    }
                    type == 1 -> {
                        if (isNNNEmpty(codeNet)) {
                            link.append('&')
                            link.append("code")
                            link.append('=')
                            link.append(codeNet)
                        }
                    }
                }

                val requestBuilder = Request.Builder()
                    .url(link.toString())
                // The setting live.server (as for the API, see ConnectInterceptor) sends the socket to that server instead.
                System.getProperty("live.server")?.toHttpUrl()?.let { s -> requestBuilder.url(requestBuilder.build().url.newBuilder().scheme(s.scheme).host(s.host).port(s.port).build()) }
                // Fixed headers added to every connect request, on top of the query parameters.
                with(requestBuilder) {
                    addHeader("ZYP", "mid=")
                    addHeader("Dev-Type", "android")
                    addHeader("Upgrade", "websocket")

                }
                // The session id moves from the old listener to the new one, so onOpen sends a
                // reconnect request instead of a fresh init. Releasing the old listener first
                // makes its late callbacks bail out.
                val lastSessionId = listenerImp?.sessionId
                listenerImp?.release()
                listenerImp = WebSocketListenerImp()
                listenerImp?.sessionId = lastSessionId
                // Set before newWebSocket so a connect call during the handshake lands in the
                // kConnecting branch.
                status = kConnecting
                try {
                    mClient.newWebSocket(requestBuilder.build(), listenerImp!!)
                } catch (e: Throwable) {
                    LiveLogUtils.addLongLinkError("重连连接出错", this@WebSocketLongConnectionImp.status, channel_id)
                    status = kDisconnect
                    startReconnect()
                    return
                }
                if (LiveConfig.liveConfig.debug_switch == true) {
                    liveEvent(BaseApplication.getAppContext(), "websocketLog", "connect", HashMap())
                }
            }
        }
    }

    /**
     * kClosed makes onConnectFailure ignore later failures and lets the next connect open a fresh
     * socket. A pending startReconnectRun is not cancelled here; release does that.
     */
    override fun disconnect() {
        if (LiveConfig.liveConfig.debug_switch == true) {
            liveEvent(BaseApplication.getAppContext(), "websocketLog", "disconnect", HashMap())
        }
        status = kClosed
        listenerImp?.release()
        listenerImp = null
        UiHandler.removeCallbacks(connectingRun)
        UiHandler.postAction {
            HiyaBase.unregisterOnTokenChangedListener(onTokenChangeListener)
        }
    }

    /**
     * Clears the outer listener before disconnecting, so close callbacks of the dropped socket
     * report to nobody.
     */
    override fun release() {
        if (LiveConfig.liveConfig.debug_switch == true) {
            liveEvent(BaseApplication.getAppContext(), "websocketLog", "release", HashMap())
        }
        setLongConnectionListener(null)
        disconnect()
        UiHandler.removeCallbacks(startReconnectRun)
    }

    override fun isConnected(): Boolean {
        return status == kConnected
    }

    /**
     * Sends through the current listener as a poll message tagged with channel_id. With no
     * listener or socket the message is dropped, and it is gzipped when the server accepted gzip.
     */
    override fun sendMsg(jsonObject: JSONObject) {
        listenerImp?.sendJson(listenerImp?.webSocket, obtainMsg(jsonObject, MSG_TYPE_POLL, channel_id))
    }

    /**
     * One instance per connect attempt. Its fields hold that attempt's socket, session and
     * encoding state.
     */
    private inner class WebSocketListenerImp : WebSocketListener() {

        /**
         * Starts as kGizp and is overwritten by the init response. It affects outgoing frames sent
         * with useGzip = true, and incoming decoding once ackSuccess is set.
         */
        var useGzip: Boolean = kGizp

        var webSocket: WebSocket? = null

        var sessionId: String? = null

        /**
         * True only between an init response and close or failure. It keeps the init response
         * itself from being gunzipped.
         */
        var ackSuccess = false
        /**
         * Once set, onOpen and handleMessage close the socket instead of using it, and onClosed
         * and onFailure skip their handling.
         */
        var released = false

        /**
         * Close code 1000 is the normal WebSocket closure. Nulling webSocket turns later sendMsg
         * calls through this listener into no-ops.
         */
        fun release() {
            released = true
            webSocket?.close(1000, "")
            webSocket = null
        }

        /**
         * Gzips only when both the caller and the negotiated setting allow it. Otherwise it sends
         * the JSON as raw bytes in a binary frame.
         */
        fun sendJson(socket: WebSocket?, jsonObject: JSONObject, useGzip: Boolean = true) {
            val bytes =
                if (useGzip && this.useGzip) {
                    ByteString.of(*Gzip.compressV2(jsonObject.toString())!!)
                } else {
                    ByteString.of(*jsonObject.toString().toByteArray())
                }
            socket?.send(bytes)
        }

        /**
         * Sent uncompressed because gzip is not negotiated until the init response arrives.
         */
        fun sendInitAskMag(webSocket: WebSocket?) {
            sendJson(
                webSocket,
                obtainMsg(this@WebSocketLongConnectionImp.initAskMsg(), kMsgTypeClientInitASK),
                false
            )
        }

        /**
         * Same payload as initAskMsg plus the previous session id. It is only called when that id
         * is non-empty.
         */
        fun reconnectAskMsg(sessionid: String?):JSONObject{
            val d = JSONObject()
            try {
                d.put("content_encoding", "application/json")
                d.put("accept_encoding", "gzip")
                d.put("sessionid",sessionid)
            } catch (e: JSONException) {
                e.printStackTrace();
            }
            return d
        }

        fun sendReconnectMsg(webSocket: WebSocket?, sessionId: String?) {
            sendJson(
                webSocket,
                obtainMsg(reconnectAskMsg(sessionId), kMsgTypeClientInitASK),
                false
            )
        }

        /**
         * The socket is stored before the released check so that release() can close it.
         */
        override fun onOpen(webSocket: WebSocket, response: Response) {
            XLLog.d(TAG, "onOpen")
            LiveLogUtils.addLongLinkError("onOpen",this@WebSocketLongConnectionImp.status,channel_id)
            if (LiveConfig.liveConfig.debug_switch == true) {
                liveEvent(
                    BaseApplication.getAppContext(),
                    "websocketLog",
                    "onOpen",
                    HashMap<String, Any>().apply {
                        put("code", response.code.toString())
                        put("response", response.message.toString())
                        put("sessionId", sessionId.toString())
                    })
            }
            this.webSocket = webSocket
            if (released) {
                release()
                return
            }
            // An empty sessionId means no init response was ever received on this chain of
            // listeners, so a fresh init is sent.
            if (TextUtils.isEmpty(sessionId)){
                sendInitAskMag(webSocket)
                if (LiveConfig.liveConfig.debug_switch == true) {
                    liveEvent(BaseApplication.getAppContext(),
                        "websocketLog",
                        "sendInitAskMsg",
                        HashMap<String,Any>().apply {
                            put("response", response.message.toString())
                            put("code", response.code.toString())
                        })
                }
            }else{
                sendReconnectMsg(webSocket, sessionId)
                if (LiveConfig.liveConfig.debug_switch == true) {
                    liveEvent(BaseApplication.getAppContext(),
                        "websocketLog",
                        "sendReconnectMsg",
                        HashMap<String,Any>().apply {
                            put("response", response.message.toString())
                            put("code", response.code.toString())
                        })
                }
            }
            // A successful open resets the failure count, so onRetry keeps firing for later
            // failures.
            retry.set(0)
        }

        /**
         * Echoes the received id with type kMsgTypeACK. It is gzipped when the server accepted
         * gzip.
         */
        fun sendAckMsg(webSocket: WebSocket?, ackId: String?) {
            val obj = JSONObject()
            try {
                obj.put("id", ackId)
                obj.put("t", kMsgTypeACK)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            sendJson(webSocket, obj)
        }

        /**
         * A missing "id" or "t" throws a JSONException that is caught below, so the frame is
         * dropped. The ack goes out before any dispatch.
         */
        private fun handleMessage(webSocket: WebSocket?, text: String?) {
            if (released) {
                release()
                return
            }
            try {
                if (!TextUtils.isEmpty(text)) {
                    val json = JSONObject(text)
                    val id = json.getString("id")
                    if (json.has("ack")) {
                        if (json.getInt("ack") == 1) {
                            sendAckMsg(webSocket, id)
                        }
                    }
                    when (val t = json.getInt("t")) {
                        // The init response makes the link connected, cancels the connecting
                        // watchdog and fixes the encoding.
                        kMsgTypeInitRSP -> {
                            this@WebSocketLongConnectionImp.status = kConnected
                            ackSuccess = true
                            UiHandler.removeCallbacks(connectingRun)
                            val d = json.getJSONObject("d")
                            // Reset before reading, so a response without accept_encoding leaves
                            // frames uncompressed.
                            useGzip = false
                            if(d != null){
                                val accept_encoding = d.optString("accept_encoding", null)
                                if (accept_encoding != null) {
                                    useGzip = accept_encoding.equals("gzip", true)
                                }
                                val code = d.optString("code", null)
                                if (isNNNEmpty(code)) {
                                    if (this@WebSocketLongConnectionImp.type == 0) {
                                        this@WebSocketLongConnectionImp.codeNet = code
                                    } else if (this@WebSocketLongConnectionImp.type == 1) {
                                        this@WebSocketLongConnectionImp.codeNet = code
                                    }
                                }
                            }

                            // A missing session_id throws here, after the status is already
                            // kConnected, so onConnected is not reported for that response.
                            sessionId = d.getString("session_id")
                            getLongConnectionListener()?.onConnected()

                            if (LiveConfig.liveConfig.debug_switch == true) {
                                liveEvent(BaseApplication.getAppContext(), "websocketLog", "onConnected", HashMap())
                            }
                        }
                        // Types 3, 4 and 102 carry data and are forwarded at most once per id.
                        MSG_TYPE_POLL, 4, 102 -> {
                            if (LiveConfig.liveConfig.debug_switch == true) {
                                liveEvent(
                                    BaseApplication.getAppContext(),
                                    "websocketLog",
                                    "on3_102_4",
                                    HashMap<String, Any>().apply {
                                        put("msgIds", msgIds.toString())
                                        put("id", id.toString())
                                        put("msgType", t.toString())
                                    })
                            }
                            val d = json.getJSONObject("d")

                            // Ids are recorded only while a new-data listener is set, so nothing
                            // is deduplicated without one.
                            if (getOnNewDataListener() != null) {
                                if (!msgIds.contains(id)){
                                    getOnNewDataListener()?.onNewData(d)
                                }

                                // Example: with 100 ids stored, the 101st message is checked, then
                                // the set is cleared and only its id is kept. An older id that
                                // repeats after that point is delivered again.
                                if (msgIds.size>=100){
                                    msgIds.clear()
                                }
                                msgIds.add(id)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Text frames are only logged and never reach handleMessage.
         */
        override fun onMessage(webSocket: WebSocket, text: String) {
            if (LiveConfig.liveConfig.debug_switch == true) {
                liveEvent(
                    BaseApplication.getAppContext(), "websocketLog", "onMessageText",
                    HashMap<String, Any>().apply {
                        put("text", text)
                    })
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            // Decoding follows the negotiated state. Frames before the init response, or without
            // gzip, are read as UTF-8.
            val text = if (ackSuccess && useGzip) {
                val uncompressV2 = Gzip.uncompressV2(bytes.toByteArray())
                handleMessage(webSocket, uncompressV2)
                uncompressV2
            } else {
                val string = bytes.string(charset("UTF-8"))
                handleMessage(webSocket, string)
                string
            }
            retry.set(0)
            if (LiveConfig.liveConfig.debug_switch == true) {
                liveEvent(BaseApplication.getAppContext(),
                    "websocketLog",
                    "onMessagebytes",
                    HashMap<String, Any>().apply {
                        put("text", text.toString())
                    })
            }
        }

        /**
         * Only notifies and logs. Status and retry handling wait for onClosed.
         */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            getLongConnectionListener()?.onClosing()
            XLLog.d(TAG, "onClosing")
            if (LiveConfig.liveConfig.debug_switch == true) {
                liveEvent(
                    BaseApplication.getAppContext(), "websocketLog", "onClosing", HashMap())
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            XLLog.d(TAG, "onClosed")
            ackSuccess = false
            // Skips the listener released by connect's replacement, since a newer listener exists.
            // A listener released by disconnect (listenerImp null) still reports onClosed.
            if (released && this@WebSocketLongConnectionImp.listenerImp != null) return
            // Only kConnected drops to kDisconnect. kClosed from disconnect is kept, so no
            // reconnect logic treats it as an unexpected drop.
            if (this@WebSocketLongConnectionImp.status == kConnected) {
                this@WebSocketLongConnectionImp.status = kDisconnect
            }
            getLongConnectionListener()?.onClosed()
            msgIds.clear()
            retry.set(0)
            if (LiveConfig.liveConfig.debug_switch == true) {
                liveEvent(
                    BaseApplication.getAppContext(),
                    "websocketLog",
                    "onClosed",
                    HashMap<String, Any>().apply {
                        put("code", code.toString())
                        put("reason", reason)
                    })
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (LiveConfig.liveConfig.debug_switch == true) {
                liveEvent(
                    BaseApplication.getAppContext(),
                    "websocketLog",
                    "onFailure",
                    HashMap<String, Any>().apply {
                        put("code", response?.code.toString())
                        put("error", t.message.toString())
                        put("message", response?.message.toString())
                    })
            }
            XLLog.d(TAG, "onFailure--" + t.message)
            LiveLogUtils.addLongLinkError("error:${t.message}  message:${response?.message}",this@WebSocketLongConnectionImp.status,channel_id)

            ackSuccess = false
            // Failures of a retired listener are ignored. Otherwise onConnectFailure decides
            // whether to report them.
            if (released) return
            this@WebSocketLongConnectionImp.onConnectFailure(this, t, response)

        }

        /**
         * Two-argument calls resolve to this overload and request gzip. The negotiated useGzip
         * still applies.
         */
        fun sendJson(socket: WebSocket?, jsonObject: JSONObject) {
            sendJson(socket, jsonObject, true)
        }
    }

    /**
     * Returns at once when closed. It records the error event whatever the debug switch, and
     * reports only when listener is still the current one. It sleeps 2 s on the thread that
     * delivered the failure, then asks the outer listener to retry through onRetry, without
     * calling connect itself.
     */
    private fun onConnectFailure(listener: WebSocketListenerImp, t: Throwable?, response: Response?) {
        if (status == kClosed || status == kReleased) return
        liveEvent(BaseApplication.getAppContext(), "websocket", "error", HashMap<String, Any>().apply {
            put("code", response?.code.toString())
            put("error", t?.message.toString())
            put("message", response?.message.toString())
        })

        // This exact trust-anchor message sets isHostnameVerifier, which makes later connects
        // switch to newUri when ca_check is false.
        if (!HiyaBase.debug && t?.message == "java.security.cert.CertPathValidatorException: Trust anchor for certification path not found.") {
            this@WebSocketLongConnectionImp.isHostnameVerifier = true
        }

        if (listener != this@WebSocketLongConnectionImp.listenerImp) return

        this@WebSocketLongConnectionImp.status = kDisconnect


        // Example: a handshake that returns HTTP 403 gives code 0 and an empty message. Only an
        // HTTP 200 passes its body text along.
        val isHttpOk = response != null && response.code == 200

        var code = if (isHttpOk) 200 else 0

        val errorMsg = if (isHttpOk) try {
            response?.body?.string()
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
        else "".also { code = 0 }
        t?.printStackTrace()
        getLongConnectionListener()?.onFailure(code, errorMsg ?: "")

        // Past 18000 counted failures, the sleep, the increment and onRetry are all skipped.
        if (retry.get() > 18000) return
        try {
            Thread.sleep(2 * 1000L)
        } catch (e: Exception) {

        } finally {
            retry.incrementAndGet()

        }
        XLLog.d("onConnectFailure","onConnectFailure")
        getLongConnectionListener()?.onRetry()
    }

    /**
     * Set once a trust-anchor failure is seen outside debug. It is read in connect's URL choice.
     */
    var isHostnameVerifier = false

    companion object {

        private const val kTag = "websocket"
        private const val kGizp = true

        /**
         * Connection states held in status. kConnecting is set only by connect, and kConnected
         * only by an init response.
         */
        private const val kReleased = -100
        private const val kDisconnect = -1
        private const val kConnecting = 1
        private const val kConnected = 2
        private const val kClosed = 3

        /**
         * Values of the envelope's "t" field. Init requests and reconnect requests both use
         * kMsgTypeClientInitASK.
         */
        const val kMsgTypeClientInitASK = 1
        const val kMsgTypeInitRSP = 2
        const val kMsgTypeACK = 101
        const val MSG_TYPE_POLL = 3
    }

    init {


        val builder = OkHttpClient.Builder()

        val dispatcher: Dispatcher = DispatcherFactory.factory("WebSocket");
        builder.dispatcher(dispatcher);
        // The heartbeat interval comes from config in seconds. In OkHttp an interval of 0 sends no
        // pings.
        builder.pingInterval(LiveConfig.liveConfig.msg_heartbeat, TimeUnit.SECONDS)

        mClient = builder.build()
    }
}
