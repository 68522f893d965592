/*
 * Hosts a 3D dress-up avatar page and talks to it over a JS bridge. Once loaded, the page pulls
 * state through the "getDressIds" handler. That handler answers with the stored dress ids, sex,
 * type, mid, page and an aspect setting from LiveConfig, then fires onLoadSuccess and reports load
 * time. Later changes are pushed to the page through setDressStatus and the sing-room calls. The
 * setters either reload the page, on first use or after an error hid the view, or push new state
 * to the page already showing. Success and failure reports share one isReport flag.
 */
package com.global.live.ui.webview

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.global.base.json.account.MemberJson
import com.global.base.json.dress.MemberDressJson
import com.global.base.json.live.Dress3DJson
import com.global.live.analytics.liveEvent
import com.global.live.utils.LiveConfig
import com.solvevio.json.JSON
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONArray
import org.json.JSONObject

open class DressWebView constructor(context: Context, attrs: AttributeSet? = null) :
    MlWebView(context, attrs) {
    private var dressIds: ArrayList<Long> = ArrayList()
    private var sex: Int? = 0
    private var mid: Long? = 0
    private var type: Int? = 0
    private var page: Int? = 0
    var onLoadSuccess: () -> Unit = {}
    var onDressPlayFinished: () -> Unit = {}
    var staticAvatarState: ((visiable: Boolean?) -> Unit)? = null
    var micChangeStatus = 0
    /**
     * Set in load and subtracted in the reports, so the reported time is milliseconds since the
     * latest load.
     */
    var startTime = 0L
    /**
     * Nothing in this class resets it, so only the first success or failure is reported.
     */
    var isReport = false
    /**
     * Chooses the preload URL in load and is sent with both reports.
     */
    var isPreLoad = false

    fun reportSuccess() {
        if (isReport) return
        isReport = true
        val hashMap = hashMapOf<String, Any?>()
        hashMap["from_enum"] = page
        hashMap["pre_load"] = isPreLoad
        hashMap["time"] = SystemClock.elapsedRealtime() - startTime
        liveEvent("virturl_avatar", "webview_loaded_success", hashMap)
    }

    fun reportFailed() {
        if (isReport) return
        isReport = true
        val hashMap = hashMapOf<String, Any?>()
        hashMap["from_enum"] = page
        hashMap["pre_load"] = isPreLoad
        hashMap["time"] = SystemClock.elapsedRealtime() - startTime
        liveEvent(
            "virturl_avatar",
            "webview_loaded_failed",
            hashMap
        )
    }

    init {
        registerHandler("getDressIds") { data, function ->
            val jsonArray = JSONArray()
            dressIds.forEach {
                jsonArray.put(it)
            }
            val result = JSONObject()
            result.put("dress_ids", jsonArray)
            result.put("sex", sex)
            // A type of 6 is sent to the page as 1; every other value passes through unchanged.
            result.put("type", if (type == 6) 1 else type)
            result.put("mid", mid)
            result.put("page", page)
            val dress3dConfig: Dress3DJson? = LiveConfig.liveConfig.dress_3d_config
            result.put("dress_3d_aspect_low",dress3dConfig?.dress_3d_aspect_low)
            XLLog.e("dress_3d_aspect_low", "get:$result")
            // Returns the state to the page's callback. Only this request counts as a successful
            // load.
            function.onCallBack(result.toString())
            onLoadSuccess.invoke()
            reportSuccess()
        }
        registerHandler("dressPlayFinished") { data, function ->
            onDressPlayFinished.invoke()
        }
        // Removing the view from an attached parent detaches it, which runs onDetachedFromWindow
        // below and destroys the WebView.
        registerHandler("dressLoadFinished") { data, function ->
            val parent = this.parent
            if (parent is ViewGroup) {
                parent.removeView(this)
            }
        }
        registerHandler("staticAvatarState") { data, function ->
            val json = JSON.parseObject(data)
            // If parsing yields null, the listener receives null rather than false.
            staticAvatarState?.invoke(json?.optBoolean("visiable"))
        }
        mWebViewClient?.setSetting(object : BridgeWebViewClient.SetOtherSetting {
            // INVISIBLE is the state that updateIds, updateDressData and the other setters check,
            // so the next call after an error reloads the page instead of pushing state to a blank
            // one.
            override fun onReceivedError() {
                loadUrl("about:blank")
                visibility = View.INVISIBLE
                reportFailed()
            }

            override fun setPageError() {
            }

            override fun setPageFinished() {
            }

        })
    }

    /**
     * When the view is not hidden, the update is skipped if the ids hold the same elements in the
     * same count and sex is unchanged. For example, [1,2] followed by [2,1] is skipped. Otherwise
     * the new state is pushed with status type 100.
     */
    fun updateIds(ids: ArrayList<Long>, sex: Int? = this.sex) {
        if (visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
            dressIds = ids
            this@DressWebView.sex = sex
            load()
            return
        }
        if (dressIds.containsAll(ids)) {
            if (dressIds.size == ids.size) {
                //衣服没有变化
                if (sex == this@DressWebView.sex) {
                    return
                }
            }
        }
        dressIds = ids
        this@DressWebView.sex = sex
        setDressStatus(100)
    }

    fun setMember(memberJson: MemberJson?, page: Int = 0) {
        if (visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
        }
        val ids = memberJson?.dress_info_3d?.dress_ids ?: ArrayList()
        val sex = memberJson?.gender
        // A mid of 0 means no member has been shown yet, so this loads the page. The page argument
        // is only stored on this path; later calls go through updateIds and ignore it.
        if (mid == 0L) {
            dressIds = ids
            this@DressWebView.sex = sex
            this@DressWebView.mid = memberJson?.id
            this@DressWebView.page = page
            load()
        } else {
            updateIds(ids, sex)
        }
    }

    /**
     * Always reloads the page, even when it is already visible, and fixes page to 1.
     */
    fun setDressData(memberDressJson: MemberDressJson?, sex: Int = 0, type: Int = 0) {
        if (visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
        }
        dressIds = memberDressJson?.dress_ids ?: ArrayList()
        this@DressWebView.sex = sex
        this@DressWebView.type = type
        this@DressWebView.mid = memberDressJson?.mid ?: 0
        this@DressWebView.page = 1
        load()
    }

    fun updateDressData(memberDressJson: MemberDressJson?, sex: Int = 0, type: Int = 0) {
        if (visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
            dressIds = memberDressJson?.dress_ids ?: ArrayList()
            this@DressWebView.sex = sex
            this@DressWebView.type = type
            this@DressWebView.mid = memberDressJson?.mid ?: 0
            load()
            return
        }
        dressIds = memberDressJson?.dress_ids ?: ArrayList()
        this@DressWebView.sex = sex
        this@DressWebView.type = type
        this@DressWebView.mid = memberDressJson?.mid ?: 0
        // Unlike updateIds, this passes the caller's type through as the status type.
        setDressStatus(type)
    }

    /**
     * Pushes the current state to the page without waiting for a reply. Use it only after load,
     * because before that the page cannot receive it.
     */
    fun setDressStatus(type: Int) {
        val result = JSONObject()
        result.put("type", type)
        val jsonArray = JSONArray()
        dressIds.forEach {
            jsonArray.put(it)
        }
        result.put("dress_ids", jsonArray)
        result.put("sex", sex)
        result.put("mid", mid)
        result.put("page", page)
        val dress3dConfig: Dress3DJson? = LiveConfig.liveConfig.dress_3d_config
        result.put("dress_3d_aspect_low",dress3dConfig?.dress_3d_aspect_low)
        callHandler("dressStatus", result.toString(),null)
        XLLog.e("dress_3d_aspect_low", "set:$result")
    }

    /**
     * mic 麦克语音广播
     * */

    fun singRoomMicSound(status:Int) {
        val result = JSONObject()
        result.put("status", status)
        callHandler("singRoomMicSound", result.toString(),null)
    }

    /**
     * 房间收到点赞
     * */

    fun singRoomReceiveLike() {
        val result = JSONObject()
        callHandler("singRoomReceiveLike", result.toString(),null)
    }

    /**
     * mic位置变化
     * */
    fun singRoomMicChange(status: Int) {
        // Kept so callers can read the last mic position status later.
        micChangeStatus = status
        val result = JSONObject()
        result.put("status", status)
        callHandler("singRoomMicChange", result.toString(),null)
    }

    /**
     * sing切歌变化
     * */

    fun singRoomSingChange(status: Int) {
        val result = JSONObject()
        result.put("status", status)
        callHandler("singRoomSingChange", result.toString(),null)
    }

    /**
     * Falls back to an empty URL when the dress config is missing. Resetting startTime here makes
     * the reported time measure from the latest load.
     */
    fun load() {
        if (isPreLoad) {
            loadUrl(LiveConfig.liveConfig.dress_3d_config?.dress_3d_web_url_preload?:"")
        } else {
            loadUrl(LiveConfig.liveConfig.dress_3d_config?.dress_3d_web_url?:"")
        }
        startTime = SystemClock.elapsedRealtime()
    }

    /**
     * After detach the WebView is destroyed, so this instance cannot be shown again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadUrl("about:blank")
        removeAllViews()
        destroy()
    }

}
