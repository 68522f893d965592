/*
 * Exposes native app features to web pages through a JavaScript bridge inside a WebView. The init
 * block sets up the view, adds JavaScript interface objects and installs a BridgeWebViewClient. It
 * then registers named handlers. Each handler parses the page's JSON payload, acts on room,
 * payment, dialog, sound, sharing or analytics state, and may reply through its CallBackFunction.
 * Purchase and login replies are deferred: their callbacks are kept in fields and answered later
 * by onPayResult and loginSuccess. Attaching and detaching register and unregister the view with
 * GroupHandler, whose messages are forwarded to the page under "webMessage"; detaching also stops
 * sounds this view started.
 */
package com.global.live.ui.webview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.download.FileDownloadManager
import com.forter.mobile.fortersdk.integrationkit.WebViewIntegration
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.global.base.PayCallback
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.mainThread
import com.global.base.json.live.FirstChargeGiftJson
import com.global.base.json.live.GiftJson
import com.global.base.utils.FileUtil
import com.global.base.utils.SVGAUtil
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.PermissionEvent
import com.global.live.analytics.liveEvent
import com.global.live.api.ServerHelper
import com.global.live.api.dress.DressApi
import com.global.live.api.live.RoomLiveApi
import com.global.live.api.room.RoomApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.common.AppController
import com.global.live.event.ChangeDressTabEvent
import com.global.live.event.ClosePurchaseEvent
import com.global.live.event.CloseWindowEvent
import com.global.live.event.FirstChargeSuccessfulEvent
import com.global.live.event.MINIMIZEGameFrameEvent
import com.global.live.event.PiggyAnimEvent
import com.global.live.ui.MainActivity
import com.global.live.ui.activity.AnchorSayHiSettingActivity
import com.global.live.ui.chat.recorder.AudioPart
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.group.GroupHandler
import com.global.live.ui.group.sheet.ShareFamilyPkSheet
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.AlertMaskEvent
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.FoldGameEvent
import com.global.live.ui.live.event.GameBannerEvent
import com.global.live.ui.live.sheet.ChipActivitySheet
import com.global.live.ui.live.sheet.EquityGiftSheet
import com.global.live.ui.live.sheet.FirstChargeGetCoinSheet
import com.global.live.ui.live.sheet.HabiOnlineSheet
import com.global.live.ui.live.sheet.LudoSendGiftSheet
import com.global.live.ui.live.sheet.RoomGreedySheet
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.ui.sheet.NewUserRechargeSheet
import com.global.live.ui.webview.data.JSCheck
import com.global.live.ui.webview.data.JSDialog
import com.global.live.ui.webview.data.JSEvent
import com.global.live.ui.webview.data.JSEventOthers
import com.global.live.ui.webview.data.JSLudochip
import com.global.live.ui.webview.data.JSPurchase
import com.global.live.ui.webview.data.JSRoomInfo
import com.global.live.ui.webview.data.JSScheme
import com.global.live.ui.webview.data.JSSendGift
import com.global.live.ui.webview.data.JSShare
import com.global.live.ui.webview.data.JSShowAlert
import com.global.live.ui.webview.data.JSToast
import com.global.live.ui.webview.data.JSType
import com.global.live.ui.webview.data.JSUrl
import com.global.live.ui.webview.data.JSUserInfo
import com.global.live.ui.webview.data.JSgameInfo
import com.global.live.ui.webview.data.JSgameTagInfo
import com.global.live.utils.LiveConfig
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.TabData
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.BaseMlWebView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.sheet.BottomWrapSheet
import com.global.live.widget.sheet.ZYBottomSheet
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.solvevio.common.base.BaseApplication
import com.solvevio.json.JSON
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.solvevio.util.FileUtils
import com.solvevio.util.MD5Utils
import com.solvevio.webview.WebInit
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.IOException

/**
 * Implements PayCallback so the PayHandler created by the purchase handler reports back into
 * onPayResult, and GroupHandler.OnWebMessageListener so group messages can be relayed into the
 * page. The init block casts the constructor context to Activity, so constructing the view with
 * any other kind of Context throws a ClassCastException.
 */
open class MlWebView(context: Context, attrs: AttributeSet? = null) :
    BaseMlWebView(context, attrs), PayCallback, GroupHandler.OnWebMessageListener {
    /**
     * Current payment flow. Each new purchase request marks the previous handler isEnd before
     * replacing it, and destroyPay ends it.
     */
    var payHandler: PayHandler? = null
    /**
     * Page callback held while a login started by requestLoginInfo is pending; loginSuccess
     * answers it once and then clears it.
     */
    private var loginFun: CallBackFunction? = null
    /**
     * Callback of the most recent purchase request, which onPayResult answers. A new purchase call
     * overwrites it, so only the latest page request receives the result.
     */
    private var purchaseFun: CallBackFunction? = null
    /**
     * Source tag of the latest purchase. onPayResult uses it to decide whether a successful
     * payment counts as a first charge, and resets it after a success.
     */
    var payFrom: String? = null
    /**
     * Ids of room sound effects started by playSound; onDetachedFromWindow stops each of them.
     */
    val effectIdList = ArrayList<Int>()
    /**
     * Player used by playSound outside a room; each such play stops the old instance and replaces
     * it with a fresh one.
     */
    private var chatVoiceProxy: ChatVoiceProxy = ChatVoiceProxy()

    /**
     * Kept as a typed reference so setloadOver can later install page-load callbacks on the same
     * client that was set as webViewClient.
     */
    var mWebViewClient: BridgeWebViewClient? = null
    /**
     * Created lazily on first use; shared by showRightsPop and showNewUserRechargeSheet.
     */
    val roomApi by lazy { RoomApi() }

    /**
     * Requests the time-limited rights popup (argument 1) and, on the main thread, opens an
     * EquityGiftSheet with the response and the given from tag. Request errors are ignored, so the
     * page gets no feedback. The showFirstRechargePopView handler calls this when its type is 1.
     */
    @Throws(JSONException::class)
    fun showRightsPop(from: String? = null) {
        roomApi.timeLimitedRightsPopup(1)
            .mainThread()
            .subscribe({

                // Comparing with true treats both a null response and a null is_popup flag as "do
                // not show".
                if (it?.is_popup == true) {
                    EquityGiftSheet(context as Activity, true, it, from).showOption()
                }
            }, {

            })
    }

    /**
     * Runs once per view. WebInit configures the view first, then the JavaScript interfaces are
     * added, then the bridge client is installed, and only after that are the bridge handlers
     * registered.
     */
    init {
        // Passes the debug switch and the app version name to WebInit.
        WebInit.init(this, null, ServerHelper.isSwitchDebug, BaseApplication.getVersionName())
        addJavascriptInterface(JS(), "LingxianAndroid")
        // After this cast, Kotlin smart-casts the constructor parameter context to Activity for
        // the rest of init. Handler lambdas below can therefore call Activity members such as
        // findViewById and finish on it directly. this.context, by contrast, is the View's own
        // getter and still needs an explicit cast.
        addJavascriptInterface(NativeBridge(context as Activity, this), "NativeBridge")
        addJavascriptInterface(YomiBridge(context, this), "yomi")
        WebViewIntegration.inject(this)
        // BridgeWebViewClient receives this view so it can route bridge messages to the handlers
        // registered below.
        mWebViewClient = BridgeWebViewClient(this)
        webViewClient = mWebViewClient!!
        // Lets the page ask whether a handler name is supported. The reply is "1" only when the
        // parsed name is non-empty and contained in JSConstant.SUPPORT; otherwise it is "0",
        // including when parsing yields null. For example, {"name":"toast"} gets "1" only if
        // "toast" is in that set.
        registerHandler("checkHandler") { data: String?, function: CallBackFunction ->
            val check = JSON.parseObject(data, JSCheck::class.java)
            if (check != null && !TextUtils.isEmpty(check.name) && JSConstant.SUPPORT.contains(check.name)) {
                function.onCallBack("1")
            } else {
                function.onCallBack("0")
            }
        }
        // Shows the text as a short toast; a missing or empty text is ignored and no reply is
        // sent.
        registerHandler("toast") { data: String?, _: CallBackFunction? ->
            val toast =
                JSON.parseObject(data, JSToast::class.java)
            if (toast != null && !TextUtils.isEmpty(toast.text)) {
                ToastUtil.showLENGTH_SHORT(toast.text)
            }
        }
        // Opens an in-app screen for the given URL through SchemeUtils, tagged with the source
        // "internal"; a missing or empty URL is ignored.
        registerHandler("openScheme") { data: String?, _: CallBackFunction? ->
            val scheme =
                JSON.parseObject(data, JSScheme::class.java)
            if (scheme != null && !TextUtils.isEmpty(scheme.url)) {
                SchemeUtils.openActivityByUrl(
                    context,
                    scheme.url,
                    "internal"
                )
            }
        }
        // Replies with the header info that ServerHelper builds for this context; the data
        // argument is ignored.
        registerHandler("getDeviceInfo") { _: String?, function: CallBackFunction ->
            function.onCallBack(ServerHelper.getWebHeaderInfo(context))
        }
        // Finishes the hosting WebActivity, or posts CloseWindowEvent when the view lives inside
        // some other screen.
        registerHandler("closeWindow") { _: String?, _: CallBackFunction? ->
            closeWindow()
        }
        // Shows a non-cancelable yes/no dialog. Yes replies {"status":1}. No sends no reply; only
        // for dialog type 4 does it close the game banner sheet found by id_game_banner, or the
        // whole activity when no such sheet exists.
        registerHandler("showDialog") { data: String?, function: CallBackFunction ->
            val dialog =
                JSON.parseObject(data, JSDialog::class.java)
            if (dialog != null && !TextUtils.isEmpty(dialog.msg)) {
                GLAlertDialog.Builder(context)
                    .setMessage(
                        dialog.msg,
                        AppController.instance?.getString(R.string.Alert)
                    )
                    .setConfirm(R.string.Yes) {
                        val result = JSONObject()
                        result.put("status", 1)
                        function.onCallBack(result.toString())
                    }
                    .setCancel(R.string.No) {
                        if (dialog.type != null && dialog.type == 4) {
                            val sheet = context.findViewById<WebCenterSheet?>(
                                R.id.id_game_banner
                            )
                            if (sheet != null) {
                                sheet.dismiss()
                            } else {
                                context.finish()
                            }
                        }
                    }
                    .setCancelable(false)
                    .show()
            }
        }
        // Leaves the current room through liveQuit with its room id, exits the RoomInstance and
        // tells the user that joining the game failed. The payload is ignored.
        registerHandler("office_game_close") { _: String?, _: CallBackFunction? ->
            (RoomInstance.getInstance() as BaseRoomInstance).liveQuit(
                RoomInstance.getInstance().roomId
            )
            RoomInstance.getInstance().exit()
            ToastUtil.showLENGTH_SHORT(R.string.Failed_join_game)
        }
        // Asks the screen that hosts the game frame to minimize it, using an EventBus event.
        registerHandler("minimizeGame") { _: String?, _: CallBackFunction? ->
            EventBus.getDefault().post(MINIMIZEGameFrameEvent())
        }
        // Stores the parsed game info on RoomViewInstance before opening HabiOnlineSheet, so that
        // the info is already in place when the sheet opens.
        registerHandler("inviteFriend") { data: String?, _: CallBackFunction? ->
            val info = JSON.parseObject(data, JSgameInfo::class.java)
            if (info != null) {
                RoomViewInstance.getInstance().gameInfo = info
                HabiOnlineSheet(context).showOption()
            }
        }
        // Posts ClickUserEvent with the member id and the source "online_users"; a missing mid
        // becomes 0.
        registerHandler("getUserDetail") { data: String?, _: CallBackFunction? ->
            val info = JSON.parseObject(data, JSUserInfo::class.java)
            if (info != null) {
                val from = "online_users"
                EventBus.getDefault().post(ClickUserEvent(info.mid ?: 0L, from))
            }
        }

        registerHandler("joinSuccess") { data: String?, _: CallBackFunction? -> }

        // Opens LudoSendGiftSheet with the chip amount converted to a string.
        registerHandler("showRewardTip") { data: String?, _: CallBackFunction? ->
            val ludochip = JSON.parseObject(data, JSLudochip::class.java)
            if (ludochip != null) {
                LudoSendGiftSheet(
                    context,
                    ludochip.chipAmount.toString()
                ).showOption()
            }
        }

        // For non-empty data, opens the wallet on the "my" page. The page's game_tag is passed as
        // the source, along with the current room id, or 0 when there is none.
        registerHandler("recharge") { data: String?, _: CallBackFunction? ->
            if (data != null && data.isNotEmpty()) {
                val from = JSON.parseObject(data, JSgameTagInfo::class.java).game_tag
                OpenWalletUtils.openWallet1(
                    context,
                    "my",
                    from, RoomInstance.getInstance().roomId ?: 0L
                )
            }
        }

        // Replies with a JSON array holding one object per mic seat, in mic-list order. org.json
        // drops keys whose value is null, so an empty seat yields only position and close_status.
        // For example, seat 0 held by member 7 and an empty seat 1 give
        // [{"id":7,"avatar":"…","position":0,"close_status":0}, {"position":1,"close_status":…}].
        registerHandler("anchorPosition") { data, function ->
            var list = ArrayList<JSONObject>()
            for (mic in RoomInstance.getInstance().mics) {
                var obj = JSONObject()
                obj.put("id", mic.member?.id)
                obj.put("avatar", mic.member?.avatar_urls?.lowResolution)
                obj.put("position", mic.pos)
                obj.put("close_status", mic.close_status)
                list.add(obj)
            }
            function.onCallBack(list.toString())
        }

        // Opens the given room through OpenRoomUtils; a null payload or a null roomId does
        // nothing.
        registerHandler("enterRoom") { data, _: CallBackFunction? ->
            val info = JSON.parseObject(data, JSRoomInfo::class.java)
            if (info != null) {
                info.roomId?.let {
                    OpenRoomUtils.openRoom(
                        this@MlWebView.context,
                        it
                    )
                }
            }
        }

        // Posts ClosePurchaseEvent first. Then, for a non-empty productId, it marks any earlier
        // PayHandler as ended, creates a new one with this view as its PayCallback, logs the
        // purchase click and starts order creation. The callback is stored even when no order
        // starts, so the next onPayResult answers this request.
        registerHandler("purchase"){
            data, function ->
            EventBus.getDefault().post(ClosePurchaseEvent())
            val purchase = JSON.parseObject(data,JSPurchase::class.java)
            if (!TextUtils.isEmpty(purchase.productId)){
                payHandler?.isEnd = true
                payHandler = PayHandler(
                    context, purchase.productId, this, purchase.from,
                    purchase.fromPage
                )

                AdjustEventUtils.ClickPurchaseButton()
                payHandler?.createOrder()

                // Recorded after createOrder has been called; onPayResult reads it when the result
                // arrives.
                payFrom = purchase.from
            }
            purchaseFun = function
        }

        // When the user is already logged in, it replies at once with fresh header info. Otherwise
        // it parks the callback in loginFun and starts login, and loginSuccess sends the reply
        // later.
        registerHandler("requestLoginInfo") { _: String?, function: CallBackFunction ->
            if (!AccountManager.getInstance().isLogin){
                loginFun = function
                AccountManager.getInstance().login(context)
            }else{
                function.onCallBack(ServerHelper.getWebHeaderInfo(context))
            }
        }

        // Replies {"room_id":id}. When roomId is null, org.json omits the key and the reply is {}.
        registerHandler("getRoomId"){  _, function ->
            var obj = JSONObject()
            obj.put("room_id",RoomInstance.getInstance().roomId)
            function.onCallBack(obj.toString())
        }

        // Opens the notification permission dialog on the hosting Activity.
        registerHandler("showOpenPush") { _: String?, _: CallBackFunction? ->
            NotificationDialogUtils.openNotificationPermissionDialog(this.context as Activity)
        }

        // Type 1 corresponds to a bottom_tab_dress_switch value of 1, and any other type to a
        // value other than 1. When the requested state already matches TabData, only the local
        // path runs. Otherwise the server is asked to switch, and the outcome is checked again on
        // success.
        registerHandler("switchDressVersion") { data, _ ->
            var type = JSON.parseObject(data, JSType::class.java)
            if (type != null) {
                // Matching cases: type 1 with switch 1, or type 2 with switch 0. Either case posts
                // ChangeDressTabEvent with 2 for type 1 and 1 for other types.
                if ((type.type == 1 && TabData.getBottom_tab_dress_switch() == 1)
                    || type.type != 1 && TabData.getBottom_tab_dress_switch() != 1
                ) {
                    val event = ChangeDressTabEvent(
                        if (type.type == 1) 2 else 1
                    )
                    EventBus.getDefault().post(event)
                    // Leaves a WebActivity by back press; any exception from that call is
                    // swallowed.
                    try {
                        if (this.context is WebActivity) {
                            (this.context as Activity).onBackPressed()
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    // Server path: a success shows a toast, then compares the requested type with
                    // TabData again to pick one of three outcomes.
                    DressApi().dressSwitch(type.type)
                        .mainThread()
                        .subscribe({
                            ToastUtil.showLENGTH_SHORT(R.string.Success)
                            // Switching on sets the switch to 1 and bottom_tab_hit to 5. Switching
                            // off sets the switch to 0. Both then restart MainActivity in a new
                            // task so that the new tab layout is used.
                            if (type.type == 1 && TabData.getBottom_tab_dress_switch() != 1) {
                                LiveConfig.getLiveConfig().bottom_tab_dress_switch = 1
                                LiveConfig.getLiveConfig().bottom_tab_hit = 5
                                MainActivity.openNewTask(context)
                            } else if (type.type != 1 && TabData.getBottom_tab_dress_switch() == 1) {
                                LiveConfig.getLiveConfig().bottom_tab_dress_switch = 0
                                MainActivity.openNewTask(context)
                            } else {
                                val event = ChangeDressTabEvent(
                                    if (type.type == 1) 2 else 1
                                )
                                EventBus.getDefault().post(event)
                                try {
                                    if (this.context is WebActivity) {
                                        (this.context as Activity).onBackPressed()
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }, {
                            // On a request error, shows a toast built from the throwable.
                            ToastUtil.showLENGTH_SHORT(it)
                        })
                }
            }
        }

        // Opens the system share chooser with the text as plain-text content. Empty text is
        // ignored, and any exception from starting the chooser is swallowed. Nothing is replied to
        // the page.
        registerHandler("shareWithSystem") { data, _ ->

            val toast = JSON.parseObject(data, JSToast::class.java)
            if (toast != null && !TextUtils.isEmpty(toast.text)) {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT, toast.text)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.type = "text/plain"
                    context.startActivity(
                        Intent.createChooser(
                            intent,
                            resources.getString(R.string.Share)
                        )
                    )
                } catch (e: java.lang.Exception) {
                }
            }
        }
        // Hands the message id, the share data and the page callback to ShareFamilyPkSheet, which
        // is able to answer the page itself.
        registerHandler("shareWithCustom") { data, function ->
            var share = JSON.parseObject(data, JSShare::class.java)
            if (share != null) {
                ShareFamilyPkSheet(context, null, share.msg_id, share.share_data,function).showOption()
            }
        }
        // Records non-empty text as a WebViewException through reportWebViewException.
        registerHandler("reportException") { data, _ ->
            val toast =
                JSON.parseObject(data, JSToast::class.java)
            if (toast != null && !TextUtils.isEmpty(toast.text)) {
                reportWebViewException(toast.text)
            }
        }

        // event.data is itself a JSON string. Each top-level key is copied into the map with
        // optString, so numbers and nested objects arrive as text; for example, {"n":3} becomes
        // n="3". Any parse failure drops the event silently.
        registerHandler("reportEvent") { data, _: CallBackFunction? ->
            val event =
                JSON.parseObject(data, JSEvent::class.java)
            if (event != null && !TextUtils.isEmpty(event.data)) {
                try {
                    val map = java.util.HashMap<String, Any>()
                    val jsonObject = JSONObject(event.data)
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val value = jsonObject.optString(key)
                        map[key] = value
                    }
                    liveEvent(
                        this.context,
                        event.action,
                        event.otype,
                        map
                    )
                } catch (e: java.lang.Exception) {
                }
            }
        }

        // Requests audio recording plus external storage read and write together. A grant replies
        // {"status":1}. A denial replies {"status":0}, shows the microphone hint and reports the
        // denied permissions with code 5. Returning from settings sends no reply.
        registerHandler("checkPermission") { _, function: CallBackFunction ->
            PermissionProxy.with(this.context as Activity, object : PermissionProxyListener {
                override fun onGranted() {
                    val result = JSONObject()
                    result.put("status", 1)
                    function.onCallBack(result.toString())
                }

                override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                    val result = JSONObject()
                    result.put("status", 0)
                    function.onCallBack(result.toString())
                    ToastUtil.showLENGTH_SHORT(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature)
                    PermissionEvent.report(5, permissions)
                }

                override fun onSettingBack() {
                }
            })
                .title(
                    resources.getString(
                        R.string.turn_on_microphone_permissions_to_use_the_live_room_feature
                    )
                )
                .permissions(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .needGoSetting(true)
                .start()
        }

        // adjustKey, firebaseName and branchName are checked independently, so a single call may
        // send to any combination of the three.
        registerHandler("reportEventToOthers") { data, _ ->
            val event = JSON.parseObject(data, JSEventOthers::class.java)
            if (event != null && !event.adjustKey.isNullOrEmpty()) {
                event.adjustKey?.let{
                    AdjustEventUtils.sendEvent(it)
                }

            }
            if (event != null && !event.firebaseName.isNullOrEmpty()) {
                event.firebaseName?.let{
                    AdjustEventUtils.sendFirebaseEvent(it)
                }
            }
            if (event != null && !event.branchName.isNullOrEmpty()) {
                event.branchName?.let{
                    AdjustEventUtils.sendBranchEvent(it)
                }
            }
        }

        // Asks for storage write permission. A grant downloads the image through saveImg; a
        // missing url falls back as shown. A denial shows a hint and reports the denied
        // permissions. The page receives no reply.
        registerHandler("saveImage") { data, _ ->
            val url = JSON.parseObject(data, JSUrl::class.java)
            PermissionProxy.with(this.context as Activity, object : PermissionProxyListener {
                override fun onGranted() {
                    saveImg(url?.url ?: "")
                }

                override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                    ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                    PermissionEvent.report(5, permissions)
                }

                override fun onSettingBack() {
                }
            })
                .title(AppController.instance?.getString(R.string.turn_on_storage_to_preview_images))
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .needGoSetting(true)
                .start()
        }

        // First dismisses any gift sheet that is still open. For a non-zero roomId it fetches the
        // gift list, with pk_status 1 while a PK is running, and opens LiveGiftSheet with the
        // computed selection. It replies {"status":1} after each successful send. A roomId of 0
        // does nothing and sends no reply.
        registerHandler("sendGift") { data, function ->
            val sheet = ZYBottomSheet.getSheet(this.context as Activity, R.id.id_live_gift_sheet) as BottomWrapSheet?
            if (sheet != null && !sheet.isDismiss) {
                sheet.dismiss()
            }
            val gift = JSON.parseObject(data, JSSendGift::class.java)
            if (gift.roomId != 0L) {
                Loading.showLoading(this.context as Activity)
                if (gift.mid == 0L) {
                    // Without a target user the gift goes to the room host
                    gift.mid = RoomInstance.getInstance().host?.member?.id ?: 0L
                }
                // The request runs asynchronously; the close_current check below therefore runs
                // before the response arrives.
                RoomLiveApi().giftList(gift.mid, gift.roomId, pk_status = if (RoomInstance.getInstance().isPkRooming()) 1 else 0)
                    .mainThread()
                    .subscribe({ giftUserList ->
                        Loading.dismiss(this.context as Activity)
                        val giftSheet = LiveGiftSheet(
                            context,
                            gift.from,
                            null,
                            null,
                            null,
                            giftUserList.gift_id_banner_map,
                            null
                        )
                        // Starts from the page's indexes. When gift_id is non-zero, select_album
                        // becomes the last group containing that id, even among inactive gifts.
                        // select_item becomes its position among the status-1 gifts. For example,
                        // a group [5 active, 9 inactive, 7 active] with gift_id 7 gives
                        // select_item 1.
                        var select_album = gift.segmentIndex
                        var select_item = gift.selectIndex
                        if (giftUserList?.gifts != null) {
                            for ((index, value) in giftUserList.gifts?.withIndex()!!) {
                                val giftJsons = ArrayList<GiftJson>()
                                value.list?.forEach {
                                    if (it.status == 1) {
                                        giftJsons.add(it)
                                    }
                                    if (gift.gift_id != 0L && it.id == gift.gift_id) {
                                        select_album = index
                                    }
                                }
                                val giftList: java.util.ArrayList<GiftJson> =
                                    giftJsons
                                for ((i, giftJson) in giftList.withIndex()) {
                                    if (gift.gift_id != 0L && giftJson.id == gift.gift_id) {
                                        select_item = i
                                    }
                                }
                            }
                        }
                        giftSheet.show(
                            giftUserList,
                            gift.roomId,
                            select_item,
                            select_album,
                            gift.mid
                        )
                        giftSheet.setOnSendGiftSuccess(object : LiveGiftSheet.OnSendGiftSuccess {
                            override fun onSendSuccess(
                                giftJson: GiftJson?, gnt: Int, tag: String?,
                            ) {
                                val result = JSONObject()
                                result.put("status", 1)
                                function.onCallBack(result.toString())
                            }
                        })
                        // Caches the fetched gift groups globally in LiveConfig.
                        LiveConfig.giftConfig = giftUserList.gifts
                        liveEvent(
                            context, "live_show", "present",
                            hashMapOf<String, Any>("from" to gift.from)
                        )
                    }, {
                        Loading.dismiss(this.context as Activity)
                        ToastUtil.showLENGTH_SHORT(it)
                    })
                // With close_current 1 the web window closes right after the request starts, while
                // the gift sheet opens later from the response.
                if (gift.close_current==1){
                    closeWindow()
                }
            }
        }

        // Non-cancelable alert. The right button always shows and replies {"status":2}. The left
        // button replies {"status":1} and is hidden when its text is null or empty, so the page
        // gets exactly one of these replies.
        registerHandler("showAlert") { data, function ->
            val alert = JSON.parseObject(data, JSShowAlert::class.java)
            val builder = GLAlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(alert.desc, alert.title)
                .setConfirm(alert.btn_text_right) {
                    val result = JSONObject()
                    result.put("status", 2)
                    function.onCallBack(result.toString())
                }
            if (alert.btn_text_left.isNullOrEmpty()) {
                builder.setCancelVisibility(View.GONE)
            } else {
                builder.setCancel(alert.btn_text_left) {
                    val result = JSONObject()
                    result.put("status", 1)
                    function.onCallBack(result.toString())
                }
            }
            builder.show()
        }

        // Returns the stored "key_game_config" JSON, or the defaults musicStatus 1 and
        // effectStatus 1 when nothing is stored. It then adds hideGameTask, which is 0 only when
        // hide_game_task is explicitly false. For example, with nothing stored and a null flag the
        // reply is {"musicStatus":1,"effectStatus":1,"hideGameTask":1}.
        registerHandler("getConfigInfo") { _, function ->
            val data = AppInstances.getCommonPreference().getString("key_game_config", null)
            val jsonObj: JSONObject? = if (!TextUtils.isEmpty(data)) {
                JSON.parseObject(data)
            } else {
                JSONObject().apply {
                    put("musicStatus", 1)
                    put("effectStatus", 1)
                }
            }
            jsonObj?.put("hideGameTask", if (LiveConfig.getLiveConfig().hide_game_task != false) 1 else 0)

            function.onCallBack(jsonObj.toString())
        }

        // Inside a room, the sound is downloaded and played as a room effect, with no reply.
        // Outside a room, it plays through a fresh ChatVoiceProxy and replies {"status":1} when
        // playback finishes. Download or player errors send no reply.
        registerHandler("playSound") { data, function ->
            val jsonObj = JSONObject(data)
            val url = jsonObj.optString("url")
            if (RoomInstance.getInstance().isJoin) {
                UseLoadResource.Companion.loadResourceFromUrl(url, null, object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String?) {
                        // EFFECT_ID is a counter shared on RoomInstance. Incrementing it gives
                        // each effect a new id, and stopSound targets the latest value.
                        RoomInstance.EFFECT_ID = RoomInstance.EFFECT_ID + 1
                        effectIdList.add(RoomInstance.EFFECT_ID)
                        RoomInstance.getInstance().playEffect(path, RoomInstance.EFFECT_ID)
                    }

                    override fun onError() {
                    }

                })
            } else {
                // Stops the previous voice before replacing the proxy, so that only one sound
                // outside a room plays at a time.
                chatVoiceProxy.onStop()
                val part = AudioPart(url, 0L)
                chatVoiceProxy = ChatVoiceProxy()
                chatVoiceProxy.setOnVoicePlayListener(object : ChatVoiceProxy.OnVoicePlayListener {
                    override fun onPlayFinished(audio: AudioPart) {
                        val result = JSONObject()
                        result.put("status", 1)
                        function.onCallBack(result.toString())
                    }

                    override fun onBufferingStart() {
                    }

                    override fun onBufferingEnd() {
                    }

                    override fun onPlayerError() {
                    }
                })
                chatVoiceProxy.play(part)

            }
        }
        // Inside a room, it stops only the effect holding the current EFFECT_ID, which is the most
        // recently started one, and removes that id from this view's list. Outside a room, it
        // stops the voice player.
        registerHandler("stopSound") { _, _ ->
            if (RoomInstance.getInstance().isJoin) {
                effectIdList.remove(RoomInstance.EFFECT_ID)
                RoomInstance.getInstance().stopEffect(RoomInstance.EFFECT_ID)
            } else {
                chatVoiceProxy.onStop()
            }
        }
        // Forwards the payload's action, defaulting to 0, to listeners through AlertMaskEvent.
        registerHandler("alertMask") { data, _ ->
            val jsonObj = JSON.parseObject(data)
            EventBus.getDefault().post(AlertMaskEvent(jsonObj.optInt("action", 0)))
        }
        // Forwards the payload's action, defaulting to 0, to listeners through GameBannerEvent.
        registerHandler("gameBanner") { data, _ ->
            val jsonObj = JSON.parseObject(data)
            EventBus.getDefault().post(GameBannerEvent(jsonObj.optInt("action", 0)))
        }
        // Passes target and param to the RoomGreedySheet that is showing; when no such sheet
        // exists, nothing happens.
        registerHandler("openBarGame") { data, _ ->
            val jsonObj = JSONObject(data)
            val target = jsonObj.optInt("target")
            val param = jsonObj.optString("param")
            val sheet = BaseParentSheet.getSheetView(
                context,
                R.id.id_room_greedy_sheet
            ) as RoomGreedySheet?
            sheet?.selectTargetPosition(target, param)
        }
        // Dismisses the chip activity sheet, found by an id from the room module's resources, if
        // it is showing.
        registerHandler("close_first_charge_view") { data, _ ->
            val sheet = BaseParentSheet.getSheetView(
                context,
                com.global.live.room.R.id.id_chip_activity_sheet
            )
            sheet?.dismiss()
        }
        // Opens the greeting settings screen; the payload is ignored.
        registerHandler("show_greeting_set_view") { data, _ ->
            AnchorSayHiSettingActivity.open(this.context)
        }
        // Type 1 shows the rights popup. Any other type shows the new-user recharge sheet, with
        // the source "right_pack_topup" renamed to "first_recharge_from_wallet". That name is one
        // of the sources onPayResult treats as a first charge.
        registerHandler("showFirstRechargePopView") { data, _ ->
            val jsonObj = JSONObject(data)
            val type = jsonObj.optInt("type")
            val from = jsonObj.optString("from")
            if (type == 1) {
                showRightsPop(from)
            } else {
                if (from == "right_pack_topup") {
                    showNewUserRechargeSheet("first_recharge_from_wallet")
                } else {
                    showNewUserRechargeSheet(from)
                }
            }
        }
        // Opens ChipActivitySheet; the payload is ignored.
        registerHandler(
            "showWeeklyCardTab"
        ) { _, _ ->
            ChipActivitySheet(context).showOption()
        }
        // Posts FoldGameEvent; the payload is ignored.
        registerHandler("gameMini") { _, _ ->
            EventBus.getDefault().post(FoldGameEvent())
        }
    }

    /**
     * Decides which GroupHandler registration onAttachedToWindow makes, and whether detaching
     * unregisters. It has to be set before the view is attached to take effect.
     */
    var isBanner = false

    /**
     * Shows NewUserRechargeSheet only when pri_list has more than 5 entries. A null response or 5
     * or fewer entries shows nothing. Request errors are only logged.
     */
    fun showNewUserRechargeSheet(from: String? = null) {
        roomApi.firstRechargePopup()
            .mainThread()
            .subscribe({ rspNewUserFCJson ->
                if ((rspNewUserFCJson?.pri_list?.size ?: 0) > 5) {
                    NewUserRechargeSheet(
                        this@MlWebView.context as Activity,
                        rspNewUserFCJson!!,
                        from
                    ).showOption()
                }
            }, {
                XLLog.d("showNewUserRechargeSheet", it.message)
            })
    }

    /**
     * Re-adds the LingxianAndroid interface on every attach, because onDetachedFromWindow removes
     * it; a view that is detached and attached again keeps the interface.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        XLLog.d("onDetachedFromWindow", "--onAttachedToWindow")
        addJavascriptInterface(JS(), "LingxianAndroid")
        // Non-banner views listen for web messages, while banner views register as room message
        // listeners.
        if (!isBanner) {
            GroupHandler.registerOnWebMessageListener(this)
        }else{
            GroupHandler.registerRoomMessageListener(this)
        }

    }

    /**
     * Used by the closeWindow handler, by sendGift with close_current and from outside the class.
     */
    fun closeWindow(){
        if (context is WebActivity) {
            (context as WebActivity).finish()
        } else {
            EventBus.getDefault().post(CloseWindowEvent())
        }
    }

    /**
     * Connects page-load outcomes to the caller. Both setPageError and onReceivedError run
     * funcError, and setPageFinished runs function.
     */
    fun setloadOver(function: () -> Unit,funcError: () -> Unit){
        (mWebViewClient as BridgeWebViewClient).setSetting(object :BridgeWebViewClient.SetOtherSetting{
            override fun setPageError() {
                funcError()
            }

            override fun setPageFinished() {
                function()
            }

            override fun onReceivedError() {
                funcError()
            }

        })
    }

    /**
     * Time of the last PiggyAnimEvent, in milliseconds, used by webMessage for throttling.
     */
    var lastTime: Long = 0

    /**
     * Downloads the image into the picture directory, falling back to the app cache directory when
     * that directory cannot be created. When the download completes, it looks for the file named
     * by the URL's MD5 key and hands it to FileUtil.scanFile. The loading indicator shown here is
     * dismissed on every outcome.
     */
    fun saveImg(url: String) {
        var file = File(AppInstances.getPathManager().picUrlDir())
        if (!file.exists()) {
            try {
                FileUtils.forceMkdir(file)
            } catch (e: IOException) {
                file = BaseApplication.getAppContext().cacheDir
            }
        }
        val path = file.path
        Loading.showLoading(context)
        FileDownloadManager.downloadSvga(url, path, object : FileDownloadListener() {
            override fun warn(task: BaseDownloadTask?) {}

            override fun completed(task: BaseDownloadTask?) {
                val observable =
                    FileUtil.scanFile(
                        this@MlWebView.context as Activity,
                        File(path + "/" + MD5Utils.getMd5Key(url))
                    )
                observable?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : Subscriber<Uri?>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable) {
                            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
                            if (this@MlWebView.context is Activity) {
                                Loading.dismiss(this@MlWebView.context as Activity)
                            }
                        }

                        // A non-null Uri triggers a media-scan broadcast and a success toast; a
                        // null Uri counts as failure.
                        override fun onNext(uri: Uri?) {
                            if (this@MlWebView.context is Activity) {
                                Loading.dismiss(this@MlWebView.context as Activity)
                            }
                            if (uri != null) {
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                intent.data = uri
                                this@MlWebView.context?.sendBroadcast(intent)
                                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                            } else {
                                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
                            }
                        }
                    })
                    ?: if (this@MlWebView.context is Activity) {
                        Loading.dismiss(
                            this@MlWebView.context as Activity
                        )
                    } else Unit
            }

            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
            // A download error shows a failure toast and dismisses the loading indicator.
            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
                if (this@MlWebView.context is Activity) {
                    Loading.dismiss(this@MlWebView.context as Activity)
                }
            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
        })
    }

    /**
     * Answers a pending requestLoginInfo call with fresh header info. Clearing the field means it
     * fires at most once, and it does nothing when no login is pending.
     */
    fun loginSuccess(){
        loginFun?.onCallBack(ServerHelper.getWebHeaderInfo(context))
        loginFun = null
    }

    /**
     * Replies {"status":code,"order_id":…} to the latest purchase callback; a null order_id is
     * left out by org.json. A code of 0 is treated as success. For the listed first-charge sources
     * it posts FirstChargeSuccessfulEvent, disables first_recharge_enable and shows the coin
     * sheet.
     */
    override fun onPayResult(
        code: Int,
        gift_list: java.util.ArrayList<FirstChargeGiftJson?>?,
        order_id: String?,
        coin: Long?
    ) {
        val result = JSONObject()
        result.put("status", code)
        result.put("order_id", order_id)
        if (code == 0) {
            when(payFrom){
                "enter_room_60s", "first_recharge_from_wallet", "activity",
                "room_chat", "first_recharge_from_room","giftboard" -> {
                    EventBus.getDefault().post(FirstChargeSuccessfulEvent())
                    LiveConfig.getLiveConfig().func_config?.first_recharge_enable = false
                    FirstChargeGetCoinSheet(context as Activity, coin).showOption()
                }
            }
            // Reset after any successful payment, so a later result without a new purchase does
            // not repeat the first-charge flow.
            payFrom = ""
        }
        purchaseFun?.onCallBack(result.toString())
    }

    /**
     * Marks the current PayHandler as ended before destroying it; the field still references it
     * until the next purchase replaces it.
     */
    fun destroyPay(){
        payHandler?.isEnd = true
        payHandler?.destroy()
    }

    /**
     * Gives problems reported by the page their own exception type when they are recorded to
     * Crashlytics.
     */
    class WebViewException(message: String ) : Exception( message ) {

    }

    /**
     * Records the message only when ServerHelper.isCloseFirebase is false.
     */
    fun reportWebViewException(message: String ) {
        if (!ServerHelper.isCloseFirebase) {
            FirebaseCrashlytics.getInstance().recordException(
                WebViewException(message)
            )
        }
    }

    /**
     * Only logs; it does not release any resources.
     */
    fun onViewRecycled() {
        XLLog.d("onDetachedFromWindow", "--onViewRecycled")
    }

    /**
     * Removes the LingxianAndroid interface, which is re-added on attach. It stops the voice
     * player and every effect id this view started; the list is not cleared. Only the web-message
     * registration is undone here.
     */
    override fun onDetachedFromWindow() {
        XLLog.d("onDetachedFromWindow", "--onDetachedFromWindow")
        super.onDetachedFromWindow()
        removeJavascriptInterface("LingxianAndroid")
        chatVoiceProxy.onStop()
        for (effectId in effectIdList) {
            RoomInstance.getInstance().stopEffect(effectId)
        }
        if (!isBanner) {
            XLLog.d("onDetachedFromWindow", "--onDetachedFromWindow____un")
            GroupHandler.unregisterOnWebMessageListener(this)
        }
    }

    /**
     * Forwards each queued message to the page's "webMessage" handler, without expecting a reply.
     */
    override fun webMessageList(datas: List<String>) {
        datas?.forEach {
            callHandler("webMessage", it, null)
        }
    }

    /**
     * The raw message reaches the page before it is parsed here, so the page gets it whatever its
     * content.
     */
    override fun webMessage(data: String) {
        callHandler("webMessage", data, null)
        XLLog.d("webMessage", "--$data")
        var jsonObject = JSONObject(data)
        val sub_type = jsonObject.optInt("sub_type")
        // Only sub_type 225 with data.new_status 2 triggers the piggy animation. For example, two
        // such messages 400 ms apart post a single event.
        if (sub_type==225 && jsonObject.optJSONObject("data").optInt("new_status")==2){
            // At most one piggy animation per second
            if (System.currentTimeMillis()-lastTime>1000){
                EventBus.getDefault().post(PiggyAnimEvent())
                lastTime = System.currentTimeMillis()
            }

        }

    }
}
