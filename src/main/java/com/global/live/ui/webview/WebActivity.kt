/*
 * Hosts a full-page MlWebView that loads the url from the launching Intent and links it to native
 * features through named JS bridge handlers. initView reads the extras and can show a loading
 * cover. It then installs a chrome client for titles, file choosing and fullscreen video, and
 * registers the handlers. Preview handlers fill the fl_preview overlay. Picker handlers store the
 * page's CallBackFunction, open a media picker, and answer it after onActivityResult, an optional
 * crop and an upload. Lifecycle, EventBus and app foreground callbacks push visibleChange and
 * webWillAppear to the page, and onDestroy reports play time when other_info carried a game_id.
 */
package com.global.live.ui.webview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.compat.statusbar.StatusBarCompat
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.MimeType
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.facebook.imagepipeline.image.ImageInfo
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GuizuMsgJson
import com.global.base.json.live.LivePrivilegeJson
import com.global.base.json.live.SelectImagesJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.GlideLoader
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.PermissionEvent
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.event.ClosePurchaseEvent
import com.global.live.event.RecordDoneEvent
import com.global.live.event.WebSheetDismissEvent
import com.global.live.push.event.CloseWebEvent
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.live.view.ChatGiftMsgView
import com.global.live.ui.live.view.LiveEnterView
import com.global.live.ui.live.view.LiveGuizuView
import com.global.live.ui.live.view.PropsView
import com.global.live.ui.webview.data.JSEffect
import com.global.live.ui.webview.data.JSStaticEffect
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.RatioImageView
import com.global.live.widget.user.LiveAvatarView
import com.solvevio.delegate.ProcessDelegate
import com.solvevio.image.crop.Crop
import com.solvevio.json.JSON
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.solvevio.webview.XCWebChromeClient
import com.solvevio.webview.delegate.FileChooserDelegate

import java.io.File
import java.util.EnumSet

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements OnAppForegroundChangeListener so the page hears visibleChange when the whole app, not
 * only this screen, changes between background and foreground. The listener is registered in
 * initView and removed in onDetachedFromWindow.
 */
class WebActivity : BaseActivity(), ProcessDelegate.OnAppForegroundChangeListener {
    /**
     * Page address from the "url" extra. It is also parsed for the other_info query value, and it
     * is sent in CloseWebEvent when the activity is destroyed.
     */
    var url: String? = ""
    /**
     * Opaque string from the "ext" extra, handed back unchanged to the page by the
     * requestReportInfo handler.
     */
    var ext: String? = ""
    /**
     * Only the value 1 changes the layout (translucent status bar, hidden toolbar). Any other
     * value, including the default 0, keeps the normal toolbar layout.
     */
    var fullScreen: Int? = 0
    /**
     * Set by the page through pageAppearReload. onStart reloads once and clears it, so one request
     * causes exactly one reload.
     */
    var isNeedRefresh: Boolean = false
    /**
     * Lets onResume skip webWillAppear on the first resume after creation and send it on every
     * later resume.
     */
    var isFirst: Boolean = true
    /**
     * Zero means no game session. It is set only when a game_id is found, and onDestroy reports a
     * duration only when it is nonzero.
     */
    var startGameTime: Long = 0L
    /**
     * -1 means no game id. It stays -1 when other_info is missing, is not JSON, or has no game_id.
     */
    var game_id: Int = -1
    /**
     * Callback the WebView supplied with the current fullscreen view. onHideCustomView invokes it
     * so the WebView knows the view was taken down.
     */
    private var mCustomCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Non-null while a fullscreen web video is attached to fl_all_video. onShowCustomView uses it
     * to refuse a second view.
     */
    private var mCustomView: View? = null
    /**
     * Kept as a field so onActivityResult can deliver the file-chooser result back through
     * onReceiveValue.
     */
    private var webChromeClient: XCWebChromeClient? = null
    /**
     * Shared between openFileContentProxy, which launches the chooser, and onActivityResult, which
     * turns the result into a file Uri.
     */
    private val fileChooserDelegate: FileChooserDelegate = FileChooserDelegate()
    private val reqCodeSelectPicture = 100//选择何种资源
    /**
     * setSelectMedia tells picker results apart by these codes: 100 for the image picker and 101
     * for the video picker.
     */
    private val reqCodeSelectVideo = 101


    /**
     * Reads the extras first, because url, needLoading and full_screen drive every later step.
     * Then it wires the WebView, chrome client, window mode and JS handlers.
     */
    override fun initView() {
        url = intent.getStringExtra("url")
        ext = intent.getStringExtra("ext")
        fullScreen = intent.getIntExtra("full_screen", 0)
        // The other_info query value is read as a JSON object. A game_id inside it marks this page
        // as a game and starts the play-time clock.
        val oth = Uri.parse(url)
        val other_info = SchemeURIWrapper.getString(oth, "other_info")
        if (isNNNEmpty(other_info)) {
            // Any parse failure falls back to -1, so a bad other_info only skips game tracking.
            // For example, other_info {"game_id":7} yields 7, logs enter with source game_square
            // and records the start time.
            game_id = try {
                JSONObject(other_info).optInt("game_id", -1)
            } catch (e: Exception) {
                -1
            }
            if (game_id != -1) {
                val map = HashMap<String, Any?>()
                map["game_id"] = game_id
                map["source"] = "game_square"
                liveEvent("adapted_game_page", "enter", map)
                startGameTime = System.currentTimeMillis()
            }
        }
        // Only needLoading == 1 shows the loading cover. setloadOver's first lambda hides it
        // through PageFinish, and its second closes the screen with a Request_failed toast.
        if (intent.getIntExtra("needLoading", 0) == 1) {
            findViewById<FrameLayout>(R.id.game_loading).visibility = View.VISIBLE
            findViewById<MlWebView>(R.id.webView).setloadOver({
                PageFinish()
            }, {
                finish()
                ToastUtil.showLENGTH_SHORT(R.string.Request_failed)
            })
            // The close icon on the loading cover is wired only in this branch, so it lets the
            // user leave before the game page finishes loading.
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                finish()
            }
        }
        // Paired with removeListener in onDetachedFromWindow; onForeground and onBackground fire
        // only while registered.
        ProcessDelegate.getInstance().registerListener(this)
        findViewById<MlWebView>(R.id.webView).loadUrl(url ?: "")
        val webSettings = findViewById<MlWebView>(R.id.webView).settings

        // With both settings on, the page's viewport meta tag is honoured and the content is
        // zoomed out to fit the screen width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true


        webChromeClient = object : XCWebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The title is cut at its first '?'. For example, "a.com/play?x=1" becomes
                // "a.com/play", which can then be compared with the query-less url.
                val currentTitle = if (title!!.indexOf('?') >= 0) {
                    title.substring(0, title.indexOf('?'))
                } else {
                    title
                }
                // With no url, the activity title is cleared. Otherwise the url is also cut at
                // '?', and a title contained in that address is treated as just the address, so
                // the toolbar stays blank.
                if (view!!.url == null) {
                    setTitle("")
                } else {
                    val temp = if ((view.url?.indexOf('?') ?: 0) < 0) {
                        view.url ?: ""
                    } else {
                        view.url?.substring(0, view.url?.indexOf('?') ?: 0) ?: ""
                    }
                    if (temp.contains(currentTitle)) {
                        setWebTitle("")
                    } else {
                        // The untrimmed title is shown, so a real page title keeps any '?' it
                        // contains.
                        setWebTitle(title)
                    }
                }
            }

            // Routes file input requests from the page to the delegate with request code 263. The
            // chosen file comes back through onActivityResult, which calls onReceiveValue.
            override fun openFileContentProxy(acceptTypes: Array<out String>?): Boolean {
                return fileChooserDelegate.openFileContent(
                    this@WebActivity,
                    this,
                    "com.global.habi.fileprovider",
                    acceptTypes,
                    263
                )
            }


            override fun onShowCustomView(
                view: View,
                customViewCallback: WebChromeClient.CustomViewCallback
            ) {
                // 如果一个视图已经存在，那么立刻终止新的视图
                super.onShowCustomView(view, customViewCallback)
                // Telling the WebView at once that the new view is hidden keeps it in step while
                // the first fullscreen view remains on screen.
                if (mCustomView != null) {
                    customViewCallback.onCustomViewHidden()
                    return
                }
                // The view is stored before it is added, so onHideCustomView can find and remove
                // it later.
                mCustomView = view
                mCustomView?.visibility = View.VISIBLE // Show the custom view
                mCustomCallback = customViewCallback
                findViewById<FrameLayout>(R.id.fl_all_video).addView(mCustomView)
                findViewById<FrameLayout>(R.id.fl_all_video).visibility = View.VISIBLE
                // bringToFront puts the video container above the WebView and preview overlays in
                // the root layout.
                findViewById<FrameLayout>(R.id.fl_all_video).bringToFront()
                // Forcing landscape causes onConfigurationChanged to switch the window to
                // fullscreen flags.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                // Nothing is attached, so there is nothing to remove and the stored callback is
                // not invoked.
                if (mCustomView == null) return

                mCustomView?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_all_video).removeView(mCustomView)
                // Cleared before the callback runs, so a later onShowCustomView is accepted again.
                mCustomView = null
                findViewById<FrameLayout>(R.id.fl_all_video).visibility = View.GONE
                mCustomCallback?.onCustomViewHidden()

                // Returning to portrait makes onConfigurationChanged restore the non-fullscreen
                // window flags.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

        }
        // Installed after the anonymous client is built, because its overrides refer to fields and
        // views of this activity.
        findViewById<MlWebView>(R.id.webView).webChromeClient = webChromeClient
        // Goes through onBackPressed, so destroyPay runs before the screen finishes.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        when (fullScreen) {
            1 -> {
                // On API 21 and 22 the status bar is made transparent through the compat helper.
                // From API 21 up, FLAG_TRANSLUCENT_STATUS lets content draw behind the bar.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val attributes = window.attributes
                    attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    window.attributes = attributes
                }
                // The WebView pads itself for the status bar while the root draws under it, so the
                // page starts below the bar with the toolbar hidden.
                findViewById<MlWebView>(R.id.webView).fitsSystemWindows = true
                findViewById<FrameLayout>(R.id.rootView).fitsSystemWindows = false
                findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.GONE
            }
            else -> {
            }
        }
        // Runs last, after the WebView and its clients are set up.
        registHandler()
    }

    /**
     * Posting defers the bridge calls until the WebView's queue runs them after resume. On first
     * open only visibleChange true is sent; after returning from another screen, webWillAppear is
     * sent before it.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MlWebView>(R.id.webView).post {
            if (isFirst) {
                isFirst = false
            } else {
                findViewById<MlWebView>(R.id.webView).callHandler("webWillAppear", null, null)
            }
            findViewById<MlWebView>(R.id.webView).callHandler(
                "visibleChange",
                JSONObject().apply { put("visibility", true) }.toString(),
                null
            )
        }
    }

    /**
     * Each handler gets the page's data string and a CallBackFunction. The handler names are the
     * contract with the page script, so renaming one silently breaks the matching JS call.
     */
    private fun registHandler() {
        // Replies at once with the ext extra, which may be null or empty.
        findViewById<MlWebView>(R.id.webView).registerHandler("requestReportInfo") { _, function ->
            function.onCallBack(ext)
        }
        // Queues the effect on live_guizu_view and replies {"status":1} when the animation ends.
        // The end listener is a single property, so a later call replaces it and only the latest
        // caller's function gets the reply.
        findViewById<MlWebView>(R.id.webView).registerHandler("showAristocracyEffect") { data, function ->
            val json = JSON.parseObject(data, GuizuMsgJson::class.java)
            findViewById<LiveGuizuView>(R.id.live_guizu_view).checkQueue(json)
            findViewById<LiveGuizuView>(R.id.live_guizu_view).onAnimEndListener = object :
                LiveGuizuView.OnAnimEndListener {
                override fun onAnimEnd() {
                    function.onCallBack(JSONObject().apply { put("status", 1) }.toString())
                }
            }
        }
        // Parses the picker options and passes the page's callback on. The callback is stored only
        // after permissions are granted in openImageSelect.
        findViewById<MlWebView>(R.id.webView).registerHandler("selectImages") { data, function ->
            val json = JSON.parseObject(data, SelectImagesJson::class.java)

            openImageSelect(json, function)
        }
        // Videos reuse SelectImagesJson for options, and the reply comes later from
        // sendVideoToServer.
        findViewById<MlWebView>(R.id.webView).registerHandler("selectVideos") { data, function ->
            val json = JSON.parseObject(data, SelectImagesJson::class.java)
            openVideoSelect(json, function)
        }
        // Sends no reply. It only arms a reload for the next onStart, for example after the user
        // returns from another activity.
        findViewById<MlWebView>(R.id.webView).registerHandler("pageAppearReload") { _, _ ->
            isNeedRefresh = true
        }
        // Shows fl_preview with only the static-picture pane and hides every other pane. A null
        // effect leaves the texts and image empty.
        findViewById<MlWebView>(R.id.webView).registerHandler("showStaticImgEffect") { data, _ ->
            val effect = JSON.parseObject(data, JSStaticEffect::class.java)
            findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
            findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
            findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
            findViewById<TextView>(R.id.tv_pic_name).text = effect?.txt1
            findViewById<TextView>(R.id.tv_pic_desc).text = effect?.txt2
            findViewById<ImageView>(R.id.iv_pic).glideLoad(effect?.url)
        }
        // Only gift types 1, 2 and 3 open the overlay; any other type or a missing gift is
        // ignored. The display fields are copied into a fresh GiftJson with cnt set to
        // Int.MAX_VALUE and time set to the current milliseconds as a Double.
        findViewById<MlWebView>(R.id.webView).registerHandler("showGiftEffect") { data, _ ->
            val effect = JSON.parseObject(data, JSEffect::class.java)
            if (effect?.gift != null) {
                when (effect?.gift!!.type) {
                    1, 2, 3 -> {
                        findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
                        findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
                        findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
                        val json = GiftJson().apply {
                            type = effect?.gift!!.type
                            show_url = effect?.gift!!.show_url
                            sound = effect?.gift!!.sound
                            show_effect_avatar = effect?.gift!!.show_effect_avatar
                            avatar_location = effect?.gift!!.avatar_location
                            svga_avatar_key = effect?.gift!!.svga_avatar_key
                            cnt = Int.MAX_VALUE
                            time = System.currentTimeMillis().toDouble()
                        }
                        // onGiftMsg hands the message to the view, and checkQueue then starts
                        // playback. iv_close_preview releases the view again.
                        findViewById<ChatGiftMsgView>(R.id.gift_msg_view).onGiftMsg(json)
                        findViewById<ChatGiftMsgView>(R.id.gift_msg_view).checkQueue()
                    }
                }
            }
        }
        // Shows the entry pane only when vfx is present. It replaces live_privilege on the user
        // object from AccountManager with a new one that holds only this vfx, then passes that
        // object to onEnter.
        findViewById<MlWebView>(R.id.webView).registerHandler("showEnterEffect") { data, _ ->
            val effect = JSON.parseObject(data, JSEffect::class.java)
            if (effect?.vfx != null) {
                findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
                findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
                val account_info = AccountManager.getInstance().userInfo
                account_info?.live_privilege = LivePrivilegeJson()
                account_info?.live_privilege?.vfx = effect?.vfx
                findViewById<LiveEnterView>(R.id.live_enter_view).onEnter(account_info)
                findViewById<LiveEnterView>(R.id.live_enter_view).checkQueue()
            }
        }
        // The preview avatar stays INVISIBLE until the frame icon loads. On success it is shown
        // with the current user's avatar; on failure a toast appears and it stays hidden.
        findViewById<MlWebView>(R.id.webView).registerHandler("showAvatarEffect") { data, _ ->
            val effect = JSON.parseObject(data, JSEffect::class.java)
            if (effect?.avatar != null) {
                findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.VISIBLE
                findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
                findViewById<LiveAvatarView>(R.id.avatar_view_preview).visibility = View.INVISIBLE
                findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
                findViewById<WebImageView>(R.id.wiv_avatar_ext).setWebImage(
                    effect?.avatar?.icon,
                    object : WebImageView.OnLoadListener {
                        override fun onSuccess(
                            info: ImageInfo?,
                            view: WebImageView
                        ) {
                            findViewById<LiveAvatarView>(R.id.avatar_view_preview).visibility =
                                View.VISIBLE
                            findViewById<LiveAvatarView>(R.id.avatar_view_preview).setAvatar(
                                AccountManager.getInstance().userInfo
                            )
                        }

                        override fun onFailure(view: WebImageView, throwable: Throwable) {
                            ToastUtil.showLENGTH_SHORT(throwable)
                        }
                    })
            }
        }
        // Shows only the props pane and passes the bubble data to propsView.
        findViewById<MlWebView>(R.id.webView).registerHandler("showBubbleEffect") { data, _ ->
            val effect = JSON.parseObject(data, JSEffect::class.java)
            if (effect?.dmk_bubble != null) {
                findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
                findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.VISIBLE
                findViewById<PropsView>(R.id.propsView).setData(effect?.dmk_bubble)
            }
        }
        // Shows the store pane for a relation card: icon, title and message, with null texts shown
        // as empty.
        findViewById<MlWebView>(R.id.webView).registerHandler("showSpecialEffect") { data, _ ->
            val effect = JSON.parseObject(data, JSEffect::class.java)
            if (effect?.relation_card != null) {
                findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.VISIBLE
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
                findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
                GlideLoader.loadWebP(
                    findViewById<RatioImageView>(R.id.wiv_store_show_icon),
                    effect?.relation_card!!.show_icon
                )
                findViewById<FakeBoldTextView>(R.id.tv_store_show_title).text =
                    effect?.relation_card!!.show_title ?: ""
                findViewById<FakeBoldTextView>(R.id.tv_store_show_msg).text =
                    effect?.relation_card!!.show_msg ?: ""
                // Card types 10, 20, 30 and 102 show the coin-return notice. Every other type
                // hides the description line.
                when (effect?.relation_card!!.type) {
                    10, 20, 30, 102 -> {
                        findViewById<FakeBoldTextView>(R.id.tv_store_show_description).visibility =
                            View.VISIBLE
                        findViewById<FakeBoldTextView>(R.id.tv_store_show_description).setText(R.string.Coins_will_be_returned_if_rejected_or_unsuccessfully_built_for_24_hours)
                    }
                    else -> {
                        findViewById<FakeBoldTextView>(R.id.tv_store_show_description).visibility =
                            View.GONE
                    }
                }

            }
        }
        // Closing the overlay hides it and releases the gift and entry views, so queued effects
        // stop and the next show starts fresh.
        findViewById<ImageView>(R.id.iv_close_preview).setOnClickListener {
            findViewById<FrameLayout>(R.id.fl_preview).visibility = View.GONE
            findViewById<ChatGiftMsgView>(R.id.gift_msg_view).release()
            findViewById<LiveEnterView>(R.id.live_enter_view).destroy()
        }
        // An empty click listener makes the overlay clickable, so taps on it are consumed and do
        // not reach the WebView underneath.
        findViewById<FrameLayout>(R.id.fl_preview).setOnClickListener { }
    }

    /**
     * Reload happens at most once per pageAppearReload, because the flag is cleared right after.
     */
    override fun onStart() {
        super.onStart()
        if (isNeedRefresh) {
            findViewById<MlWebView>(R.id.webView).reload()
            isNeedRefresh = false
        }
    }

    /**
     * Writes the toolbar text view, which stays hidden when full_screen is 1.
     */
    private fun setWebTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_web
    }
    /**
     * Delivered on the main thread by EventBus; it lets the page react to a login made elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStateChange(event: LoginEvent?) {
        findViewById<MlWebView>(R.id.webView).loginSuccess()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePurchaseEvent(event: ClosePurchaseEvent?) {
        // Delivered on the main thread; it tears down the WebView's payment state when a purchase
        // flow is closed.
        findViewById<MlWebView>(R.id.webView).destroyPay()
    }

    /**
     * Treats the closing of a web sheet like a return to this page and sends webWillAppear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun webSheetDismissEvent(event: WebSheetDismissEvent?) {
        findViewById<MlWebView>(R.id.webView).callHandler("webWillAppear", null, null)
    }

    /**
     * Replies to recordFun, if set, with uri and duration. A null event leaves both keys out,
     * because JSONObject.put with a null value removes the key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun recordDone(event: RecordDoneEvent?) {
        val json = JSONObject()
        json.put("uri", event?.uri)
        json.put("duration", event?.duration)
        recordFun?.onCallBack(json.toString())
    }

    private var recordFun: CallBackFunction? = null


    /**
     * Two launchers write the same extras. The second also adds needLoading, and only needLoading
     * 1 enables the loading cover in initView.
     */
    companion object {
        @JvmStatic
        fun open(
            context: Context,
            url: String = "",
            ext: String? = "",
            fullScreen: Int? = 0
        ) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("ext", ext)
            intent.putExtra("full_screen", fullScreen)
            context.startActivity(intent)
        }
        @JvmStatic
        fun open(
            context: Context,
            url: String = "",
            ext: String? = "",
            fullScreen: Int? = 0,
            needLoading: Int? = 0
        ) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("ext", ext)
            intent.putExtra("full_screen", fullScreen)
            intent.putExtra("needLoading", needLoading)
            context.startActivity(intent)
        }
    }

    /**
     * Does not call super and always finishes, so the WebView's history is never walked back.
     * destroyPay runs before finish.
     */
    override fun onBackPressed() {
        findViewById<MlWebView>(R.id.webView).destroyPay()
        finish()
    }
    /**
     * Payment state is torn down every time the screen stops, not only on exit.
     */
    override fun onStop() {
        super.onStop()
        findViewById<MlWebView>(R.id.webView).destroyPay()
    }
    /**
     * Releases the effect view and WebView, then posts CloseWebEvent with the page url. Play time
     * is reported in whole seconds: a start at 10,000 ms and a close at 75,500 ms give 65.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LiveGuizuView>(R.id.live_guizu_view).destroy()
        findViewById<MlWebView>(R.id.webView).destroyPay()
        findViewById<MlWebView>(R.id.webView).destroy()
        EventBus.getDefault().post(CloseWebEvent(url))
        if (startGameTime != 0L) {
            val map = java.util.HashMap<String, Any?>()
            map["mid"] = HiyaBase.getId()
            map["game_id"] = game_id
            map["duration"] = (System.currentTimeMillis() - startGameTime) / 1000
            liveEvent("user_game", "participate", map)
        }
    }

    /**
     * Picker results go to setSelectMedia only on RESULT_OK, and result code 96 shows a toast.
     * Request 263 is always forwarded with its result code, so a cancelled file choice also
     * reaches the page's file input.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                setSelectMedia(data, requestCode)
            }
            96 -> {
                ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
            }
        }
        if (requestCode == 263) {
            webChromeClient?.onReceiveValue(
                resultCode,
                fileChooserDelegate.getFileUri(this, resultCode, data)
            )
        }
    }

    /**
     * Set on permission grant and cleared after a reply or an error, so each page request is
     * answered at most once through these fields.
     */
    private var selectImagesCallBackFunction: CallBackFunction? = null
    private var selectVideosCallBackFunction: CallBackFunction? = null
    /**
     * Read by setSelectMedia to decide on cropping. Both the image and video flows set it, and
     * replies clear it.
     */
    private var selectImagesJson: SelectImagesJson? = null
    /**
     * Asks for storage and camera permission first. singleSelected true opens the single
     * static-image picker; otherwise maxNum is raised to at least 1, so null or 0 becomes 1 and 5
     * stays 5, limited to JPEG, PNG and BMP.
     */
    fun openImageSelect(json: SelectImagesJson, function: CallBackFunction?) {
        PermissionProxy.with(this, object : PermissionProxyListener {
            override fun onGranted() {
                selectImagesCallBackFunction = function
                selectImagesJson = json
                if (json.singleSelected == true) {
                    MatisseHelper.openForSingleStaticImageSelect(
                        this@WebActivity,
                        reqCodeSelectPicture,
                        false,
                        MatisseActivity::class.java
                    )
                } else {
                    if (json.maxNum ?: 0 < 1) {
                        json.maxNum = 1
                    }
                    val mimeSet = EnumSet.of(
                        MimeType.JPEG,
                        MimeType.PNG,
                        MimeType.BMP
                    )
                    MatisseHelper.openForSelectStaticWithSelectedImages(
                        this@WebActivity,
                        json.maxNum ?: 1,
                        reqCodeSelectPicture,
                        null,
                        mimeSet,
                        MatisseActivity::class.java
                    )
                }
            }

            // On denial the page's function is not called here. The user sees a toast and the
            // denied list is reported.
            override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(getString(R.string.turn_on_storage_to_preview_images))
                PermissionEvent.report(5, permissions)

            }

            override fun onSettingBack() {

            }
        }).title(getString(R.string.turn_on_storage_to_preview_images))
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .needGoSetting(true)
            .start()
    }

    /**
     * Same permission gate as openImageSelect, but it stores the video callback and opens the
     * video picker under request code 101.
     */
    private fun openVideoSelect(json: SelectImagesJson?, function: CallBackFunction?) {
        PermissionProxy.with(this, object : PermissionProxyListener {
            override fun onGranted() {
                selectVideosCallBackFunction = function
                selectImagesJson = json
                MatisseHelper.openForSelectWithVideo(
                    this@WebActivity,
                    reqCodeSelectVideo,
                    null,
                    MatisseActivity::class.java
                )
            }

            override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(getString(R.string.turn_on_storage_to_preview_images))
                PermissionEvent.report(5, permissions)
            }

            override fun onSettingBack() {

            }
        }).title(getString(R.string.turn_on_storage_to_preview_images))
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .needGoSetting(true)
            .start()
    }

    /**
     * A null result Intent ends here with no reply to the page. Otherwise the request code picks
     * the video upload, the image path with optional crop, or the crop result.
     */
    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        if (data == null) {
            return
        }
        if (requestCode == reqCodeSelectVideo) {
            val medias = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            sendVideoToServer(medias)
        } else if (requestCode == reqCodeSelectPicture) {
            val medias = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            // With both single-select and jump-edit set, the first item whose type is not 1 is
            // cropped instead of uploaded. If every item has type 1, nothing is cropped or
            // uploaded here.
            if (selectImagesJson?.singleSelected == true && selectImagesJson?.singleJumpEdit == true) {

                for (media in medias) {
                    if (media.type == 1) {
                        continue
                    }
                    // Kept in temp so the crop result, which returns through onActivityResult, can
                    // be tied back to this media item.
                    temp = media
                    val mImageUri = media.path
                    try {
                        val uri = Uri.parse("file://$mImageUri")
                        val imagePath = uri?.path ?: return
                        // The crop output goes to the temp directory under the source file's name.
                        // For example, /x/a.jpg becomes <tmpFilePath>/a.jpg.
                        val destinationFile = Uri.fromFile(
                            File(
                                AppInstances.getPathManager().tmpFilePath,
                                File(imagePath).name
                            )
                        )
                        if (uri.isAbsolute) {
                            // The crop frame is 300 wide and 300 times singleJumpEditW2H high. A
                            // ratio of 1.5 gives 300 by 450, and a missing ratio gives a 300 by
                            // 300 square.
                            Crop.crop(
                                this,
                                uri,
                                destinationFile,
                                resources.displayMetrics.widthPixels,
                                resources.getString(R.string.crop_image),
                                300f,
                                300f * (selectImagesJson?.singleJumpEditW2H ?: 1f)
                            )

                        }
                    } catch (e: Exception) {
                        // If building or starting the crop throws, the uncropped selection is
                        // uploaded instead, so the page still gets a reply.
                        sendImageToServer(medias)
                        return
                    }

                    // Only one item is ever sent to the cropper, even if several were returned.
                    break
                }
            } else {
                sendImageToServer(medias)
            }
        } else if (requestCode == 69) {
            val uri = Crop.getOutput(data)
            val path = uri?.path
            temp?.path = path
            if (temp != null) {
                val list = ArrayList<LocalMedia>()
                list.add(temp!!)
                sendImageToServer(list)
            }
        }
    }

    /**
     * Media item waiting for a crop. It is set in the picture branch, read in the request 69
     * branch, and never cleared.
     */
    private var temp: LocalMedia? = null
    /**
     * An empty list answers with an error reply at once. Otherwise a loading dialog stays up until
     * the upload finishes or fails, and either path dismisses it.
     */
    private fun sendImageToServer(medias: ArrayList<LocalMedia>) {
        if (medias.isEmpty()) {
            sendImagError()
            return
        }
        val uploader = Uploader("avatar").apply {
        }
        Loading.showLoading(this@WebActivity)
        uploader.upload(
            medias,
            "avatar",
            null,
            object : UploadFinishCallback {
                override fun onUploadFinished(
                    videoIds: List<Long>?,
                    imgIds: List<Long>?,
                    medias: ArrayList<LocalMedia>?
                ) {
                    val json = JSONObject()
                    // The id list is serialised and parsed back so it goes into the reply as a
                    // JSON array, for example {"imageIds":[11,12]}.
                    json.put("imageIds", JSON.parseArray(JSON.toJSONString(imgIds)))
                    selectImagesCallBackFunction?.onCallBack(json.toString())
                    selectImagesCallBackFunction = null
                    selectImagesJson = null
                    Loading.dismiss(this@WebActivity)
                }

                override fun onUploadFailed(e: Throwable) {
                    ToastUtil.showLENGTH_LONG_CENTER(e)
                    sendImagError()
                    Loading.dismiss(this@WebActivity)
                }
            })
    }

    /**
     * Same flow as sendImageToServer, but the reply goes to the video callback. It includes
     * imageIds, videoIds, and durations listed in the order of the uploaded medias.
     */
    private fun sendVideoToServer(medias: ArrayList<LocalMedia>) {
        if (medias.isEmpty()) {
            sendImagError()
            return
        }
        val uploader = Uploader("avatar").apply {}
        Loading.showLoading(this@WebActivity)
        uploader.upload(medias, "avatar", null, object : UploadFinishCallback {
            override fun onUploadFinished(
                videoIds: List<Long>?,
                imgIds: List<Long>?,
                medias: ArrayList<LocalMedia>?
            ) {
                val json = JSONObject()
                json.put("imageIds", JSON.parseArray(JSON.toJSONString(imgIds)))
                json.put("videoIds", JSON.parseArray(JSON.toJSONString(videoIds)))
                val arr = JSONArray()
                medias?.forEach {
                    arr.put(it?.duration)
                }
                json.put("durations", arr)
                selectVideosCallBackFunction?.onCallBack(json.toString())
                selectVideosCallBackFunction = null
                selectImagesJson = null
                Loading.dismiss(this@WebActivity)
            }

            override fun onUploadFailed(e: Throwable) {
                ToastUtil.showLENGTH_LONG_CENTER(e)
                sendImagError()
                Loading.dismiss(this@WebActivity)
            }
        })
    }

    /**
     * Sends "{}" to whichever picker callback is pending and clears both, so the page always hears
     * back once, even on failure.
     */
    fun sendImagError() {
        val json = JSONObject()
        selectImagesCallBackFunction?.onCallBack(json.toString())
        selectImagesCallBackFunction = null
        selectImagesJson = null
        selectVideosCallBackFunction?.onCallBack(json.toString())
        selectVideosCallBackFunction = null
        selectImagesJson = null
    }

    /**
     * App-level foreground tells the page it is visible again.
     */
    override fun onForeground(
        activity: Activity?,
        lastBgTime: Long,
        bgStartTime: Long,
        bgEndTime: Long
    ) {
        val json = JSONObject()
        json.put("visibility", true)
        findViewById<MlWebView>(R.id.webView).callHandler("visibleChange", json.toString(), null)
    }

    /**
     * App-level background tells the page it is hidden, while onResume reports only the visible
     * side.
     */
    override fun onBackground(
        activity: Activity?,
        lastFgTime: Long,
        fgStartTime: Long,
        fgEndTime: Long
    ) {

        val json = JSONObject()
        json.put("visibility", false)
        findViewById<MlWebView>(R.id.webView).callHandler("visibleChange", json.toString(), null)

    }

    /**
     * Unregisters from ProcessDelegate to match the registerListener call in initView.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ProcessDelegate.getInstance().removeListener(this)
    }

    /**
     * Landscape, which onShowCustomView requests, switches the window to fullscreen. Portrait,
     * which onHideCustomView requests, restores the forced non-fullscreen flag.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        }
    }

    /**
     * Success callback from setloadOver; it hides the loading cover that initView showed when
     * needLoading was 1.
     */
    fun PageFinish() {
        findViewById<FrameLayout>(R.id.game_loading).visibility = View.GONE
    }
}
