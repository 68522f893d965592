/*
 * Hosts a web page inside a bottom sheet and adds native previews and a game reward panel around
 * it. The constructor sizes the sheet, reads a game id from the URL and may pause room effects
 * through a global flag. showOption then loads the page, registers with EventBus and binds the
 * JavaScript handlers. Those handlers switch one preview panel at a time inside fl_preview, and
 * getPiggyData works with the countdown runnable to keep the reward panel current. performDismiss
 * undoes this setup: it logs play time, gives back the effect flag, tears down the web view and
 * unregisters.
 */
package com.global.live.ui.webview

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.thanZero
import com.global.base.json.live.GiftJson
import com.global.base.json.live.LivePrivilegeJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.TimeUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.app.R
import com.global.live.common.HiyaConstants
import com.global.live.event.ClosePurchaseEvent
import com.global.live.event.CloseWindowEvent
import com.global.live.event.PiggyAnimEvent
import com.global.live.event.WebSheetDismissEvent
import com.global.live.push.event.CloseWebEvent
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.sheet.PiggyGetSheet
import com.global.live.ui.live.view.ChatGiftMsgView
import com.global.live.ui.live.view.LiveEnterView
import com.global.live.ui.live.view.PropsView
import com.global.live.ui.webview.data.JSEffect
import com.global.live.ui.webview.data.JSStaticEffect
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.RatioImageView
import com.global.live.widget.user.LiveAvatarView
import com.solvevio.json.JSON
import com.xl.basic.coreutils.log.XLLog
import com.facebook.imagepipeline.image.ImageInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import org.libpag.PAGFile
import org.libpag.PAGImageView

/**
 * The constructor can throw JSONException when the URL's other_info value is present but is not
 * valid JSON. Only bg_clear == 1 changes the background; alert_h_ratio and special_ratio count
 * only when greater than zero.
 */
class WebSheet @Throws(JSONException::class) constructor(
    activity: Activity,
    val url: String?,
    val ext: String? = "",
    val bg_clear: Int = 0,
    val alert_h_ratio: Float? = null,
    val special_ratio: Float? = null
) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * The layout must hold every view id looked up below, because each lookup here is by id alone.
     */
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_web
    }

    /**
     * The API object is created on first use, which is the first getPiggyData call.
     */
    private val roomApi by lazy { RoomApi() }
    /**
     * The piggy animation works in stages: 0 means idle, 1 means a PiggyAnimEvent arrived and
     * fresh data is being fetched, and 2 means the tomorrow coin count changed, so the next
     * gameMoneyBoxAnimationShow call from the page plays the animation once and resets this to 0.
     */
    var isNeedPlayPiggy = 0
    /**
     * Holds the tomorrowday_receive_coin from the previous fetch, so a change can be detected.
     */
    var lastCnt = 0
    /**
     * -1 means the URL had no game id, and then the game checks, reward fetch and play-time
     * logging are skipped.
     */
    var game_id = -1
    /**
     * True only when this sheet itself set the global HiyaConstants.IS_STOP_EFFECT. Dismissing
     * then clears only the flag this sheet owns and leaves one set by another sheet alone.
     */
    var IS_STOP_EFFECT: Boolean = false
    /**
     * Stays 0 unless a game id was found; performDismiss uses the nonzero value to log duration.
     */
    var startGameTime: Long = 0

    init {
        val beanDialog = findViewById<FilletLayout>(R.id.layout_sheet_dialog)
        val layoutParams = beanDialog.layoutParams
        // When alert_h_ratio is given it is scaled by the activity height: a ratio of 0.5 with a
        // 2000 px activity gives a 1000 px sheet.
        if ((alert_h_ratio ?: 0f) > 0f) {
            if (!HiyaConstants.IS_STOP_EFFECT && activity is LiveRoomActivity && (alert_h_ratio
                    ?: 0f) > 1.2f
            ) {//当礼物响应自动化传过来的值大于1.2f 全屏时停掉所有的特效，关闭时再恢复
                HiyaConstants.IS_STOP_EFFECT = true
                IS_STOP_EFFECT = true
            }
            layoutParams.height =
                ((UIUtils.getActivityHeight(activity) * alert_h_ratio!!).toInt())
        } else {
            // When no ratio is given, the fallback uses the full screen height: 2000 px * 0.78338
            // gives 1566 px.
            layoutParams.height =
                ((UIUtils.getScreenHeight() * 0.78338f).toInt())
        }

        // special_ratio is checked last, so it overrides both heights above and scales by screen
        // width instead. For example, 1080 px * 1.5 gives 1620 px. Inside LiveRoomActivity it
        // pauses effects for any positive value, with no 1.2 threshold.
        if ((special_ratio ?: 0f) > 0f) {
            if (!HiyaConstants.IS_STOP_EFFECT && activity is LiveRoomActivity) {
                HiyaConstants.IS_STOP_EFFECT = true
                IS_STOP_EFFECT = true
            }
            layoutParams.height =
                ((UIUtils.getScreenWidth()
                        * special_ratio!!).toInt())
        }

        // The game id comes from a JSON string in the other_info parameter of the URL; a missing
        // key gives -1.
        val paramsStr = SchemeURIWrapper.getString(Uri.parse(url), "other_info")
        if (isNNNEmpty(paramsStr)) {
            game_id = JSONObject(paramsStr!!).optInt("game_id", -1)
            // When a game id is found, an enter event is logged with ext as the source, and the
            // time is stored so that play time can be measured at dismissal.
            if (game_id != -1) {
                val hashMap = hashMapOf<String, Any?>()
                hashMap["game_id"] = game_id
                hashMap["source"] = ext
                liveEvent(
                    "adapted_game_page",
                    "enter",
                    hashMap
                )
                startGameTime = System.currentTimeMillis()
            }
        }
        if (HiyaBase.isRtl_2) {
            // In right-to-left layouts the piggy animation is mirrored horizontally.
            findViewById<PAGImageView>(R.id.pag_piggy).rotationY = 180f
        }
    }

    /**
     * Counts curTime down by one every second and shows it. Once it drops below zero, the reward
     * data is fetched again. For example, a countdown of 3 shows 2, then 1, then 0, and the next
     * tick calls getPiggyData.
     */
    val runnable = object : Runnable {
        override fun run() {
            curTime--
            if (curTime >= 0) {
                findViewById<AutoResizeTextView>(R.id.tv_count_down_tomorrow).text =
                    TimeUtils.getTimeMS1(curTime)
            } else {
                // The success path of getPiggyData also removes pending posts of this runnable
                // before it decides whether to start the countdown again.
                removeCallbacks(this)
                getPiggyData()
            }
            postDelayed(this, 1000)
        }
    }

    /**
     * This is the point where the sheet is actually shown, and everything here must happen before
     * super.showOption. If a game page is requested while a game is already open in the room, the
     * code shows a toast and returns true without calling super. In that case the page is not
     * loaded and no EventBus registration happens.
     */
    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        if (game_id != -1 && RoomInstance.getInstance().isGameOpen) {
            ToastUtil.showLENGTH_SHORT(R.string.habi_game_cannot_jump)
            return true
        }
        findViewById<MlWebView>(R.id.webView)?.loadUrl(url ?: "")
        // The check stops a second registration if the sheet is shown again. The matching
        // unregister is in performDismiss.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        registHandler()
        // The empty click listener makes the preview overlay clickable, so taps on it are consumed
        // and do not reach the web view below.
        findViewById<FrameLayout>(R.id.fl_preview).setOnClickListener {

        }
        // Closing the preview also releases the gift and enter-effect views, so their queued
        // animations stop along with the overlay.
        findViewById<ImageView>(R.id.iv_close_preview).setOnClickListener {
            findViewById<FrameLayout>(R.id.fl_preview).visibility = View.GONE
            findViewById<ChatGiftMsgView>(R.id.gift_msg_view).release()
            findViewById<LiveEnterView>(R.id.live_enter_view).destroy()
        }
        // With bg_clear == 1, both the rounded container and the web view become fully
        // transparent, so the page supplies its whole look.
        if (bg_clear == 1) {
            findViewById<FilletLayout>(R.id.layout_sheet_dialog).getFilletViewModel().setFillColor(Color.TRANSPARENT);
            findViewById<MlWebView>(R.id.webView).setBackgroundColor(0x00000000);
            findViewById<MlWebView>(R.id.webView)?.background?.alpha=0;
        }
        // The reward panel is fetched only when thanZero accepts game_id.
        if (thanZero(game_id)) {
            getPiggyData()
        }
        return super.showOption(rootView, isTop, isShowNav)
    }


    /**
     * Binds the names the page can call through MlWebView. Each preview handler makes fl_preview
     * visible and then shows exactly one of its child panels while hiding the rest, so a new
     * preview replaces any earlier one.
     */
    private fun registHandler() {
        // Sends the constructor's ext string back to the page as report info.
        findViewById<MlWebView>(R.id.webView)?.registerHandler("requestReportInfo") { _, function ->
            function.onCallBack(ext)
        }
        // Shows a static image with two text lines taken from a JSStaticEffect payload.
        findViewById<MlWebView>(R.id.webView)?.registerHandler("showStaticImgEffect") { data, _ ->
            val json = JSON.parseObject(data, JSStaticEffect::class.java)
            findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
            findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
            findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
            findViewById<TextView>(R.id.tv_pic_name).text = json?.txt1
            findViewById<TextView>(R.id.tv_pic_desc).text = json?.txt2
            findViewById<ImageView>(R.id.iv_pic).glideLoad(json?.url)
        }

        // Only gift types 1, 2 and 3 are previewed; any other type, or a payload that fails to
        // parse, leaves the views untouched.
        findViewById<MlWebView>(R.id.webView)?.registerHandler("showGiftEffect") { data, _ ->
            val json = JSON.parseObject(data, JSEffect::class.java)
            val gift = json?.gift
            if (gift?.type == 1 || gift?.type == 2 || gift?.type == 3) {
                findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
                findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                // A local GiftJson is built from the page payload, with cnt set to
                // Integer.MAX_VALUE and time set to now. It is then queued and played through the
                // same gift message view the room uses.
                val giftJson = GiftJson()
                giftJson.type = gift.type
                giftJson.show_url = gift.show_url
                giftJson.sound = gift.sound
                giftJson.show_effect_avatar = gift.show_effect_avatar
                giftJson.avatar_location = gift.avatar_location
                giftJson.svga_avatar_key = gift.svga_avatar_key
                giftJson.cnt = Integer.MAX_VALUE
                giftJson.time = System.currentTimeMillis().toDouble()
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).onGiftMsg(
                    giftJson
                )
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).checkQueue()
            }
        }
        //进场动画
        findViewById<MlWebView>(R.id.webView)?.registerHandler("showEnterEffect") { data, _ ->
            val json = JSON.parseObject(data, JSEffect::class.java)
            // Needs a vfx object. The page supplies the effect, and the current account's user
            // object is used as the entering user.
            if (json?.vfx != null) {
                findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
                findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                val user = AccountManager.getInstance().userInfo
                // Gives the user object returned by userInfo a fresh LivePrivilegeJson whose only
                // privilege is the previewed vfx.
                user?.live_privilege = LivePrivilegeJson()
                user?.live_privilege?.vfx = json?.vfx
                findViewById<LiveEnterView>(R.id.live_enter_view).onEnter(
                    user
                )
                findViewById<LiveEnterView>(R.id.live_enter_view).checkQueue()
            }
        }
        //头像框
        findViewById<MlWebView>(R.id.webView)?.registerHandler("showAvatarEffect") { data, _ ->
            val json = JSON.parseObject(data, JSEffect::class.java)
            // Needs an avatar object; the frame image is loaded first.
            if (json?.avatar != null) {
                findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.VISIBLE
                findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
                // The avatar stays invisible until the frame image finishes loading, so the avatar
                // never appears without its frame.
                findViewById<LiveAvatarView>(R.id.avatar_view_preview).visibility = View.INVISIBLE
                findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                findViewById<WebImageView>(R.id.wiv_avatar_ext).setWebImage(json?.avatar?.icon, object :
                    WebImageView.OnLoadListener {
                    override fun onSuccess(info: ImageInfo?, view: WebImageView?) {
                        findViewById<LiveAvatarView>(R.id.avatar_view_preview).visibility = View.VISIBLE
                        findViewById<LiveAvatarView>(R.id.avatar_view_preview).setAvatar(
                            AccountManager.getInstance().userInfo
                        )
                    }

                    override fun onFailure(view: WebImageView?, throwable: Throwable?) {
                        ToastUtil.showLENGTH_SHORT(throwable)
                    }

                })
            }
        }
        //气泡特效
        findViewById<MlWebView>(R.id.webView)?.registerHandler("showBubbleEffect") { data, _ ->
            val json = JSON.parseObject(data, JSEffect::class.java)
            // Needs dmk_bubble, which is passed directly to PropsView for rendering.
            if (json?.dmk_bubble != null) {
                findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.GONE
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
                findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                findViewById<PropsView>(R.id.propsView).setData(json?.dmk_bubble)
            }
        }
        // Previews a relation card using fl_show_store, the only panel shown with a fixed icon,
        // title and message layout.
        findViewById<MlWebView>(R.id.webView)?.registerHandler("showSpecialEffect") { data, _ ->
            val json = JSON.parseObject(data, JSEffect::class.java)
            val type = json?.relation_card?.type
            if (json?.relation_card != null) {
                findViewById<FrameLayout>(R.id.fl_preview).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_show_store).visibility = View.VISIBLE
                findViewById<ChatGiftMsgView>(R.id.gift_msg_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
                findViewById<LiveEnterView>(R.id.live_enter_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_show_propsView).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pic_show).visibility = View.GONE
                GlideLoader.loadWebP(
                    findViewById<RatioImageView>(R.id.wiv_store_show_icon),
                    json?.relation_card?.show_icon
                )
                findViewById<FakeBoldTextView>(R.id.tv_store_show_title).text =
                    json?.relation_card?.show_title ?: ""
                // Missing title or message strings become empty text rather than leaving text from
                // an earlier preview.
                findViewById<FakeBoldTextView>(R.id.tv_store_show_msg).text =
                    json?.relation_card?.show_msg ?: ""
                // 这些类型的卡片显示退币说明
                if (type == 10 ||
                    type == 20 ||
                    type == 30 ||
                    type == 102
                ) {
                    findViewById<FakeBoldTextView>(R.id.tv_store_show_description).visibility =
                        View.VISIBLE
                    findViewById<FakeBoldTextView>(R.id.tv_store_show_description).setText(R.string.Coins_will_be_returned_if_rejected_or_unsuccessfully_built_for_24_hours)
                } else {
                    // Every other card type hides the description, so it does not carry over from
                    // an earlier card of a listed type.
                    findViewById<FakeBoldTextView>(R.id.tv_store_show_description).visibility =
                        View.GONE
                }
            }
        }
        //小猪奖励
        findViewById<MlWebView>(R.id.webView)?.registerHandler("gameMoneyBoxAnimationShow") { _, _ ->
            if (isNeedPlayPiggy == 2) {
                // The stage resets before playing, so a repeated call from the page does nothing
                // until another data change sets stage 2 again.
                isNeedPlayPiggy = 0
                findViewById<PAGImageView>(R.id.pag_piggy).visibility = View.VISIBLE
                findViewById<PAGImageView>(R.id.pag_piggy).setRepeatCount(1)
                findViewById<PAGImageView>(R.id.pag_piggy).setComposition(
                    PAGFile.Load(
                        mActivity.assets,
                        "anim/piggy.pag"
                    )
                )
                findViewById<PAGImageView>(R.id.pag_piggy).play()
            }
        }
    }

    /**
     * An outside signal that piggy coins may have changed. It only starts the fetch and sets stage
     * 1; the animation waits for the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun piggyAnimEvent(piggyAnimEvent: PiggyAnimEvent) {
        // Ignored while the sheet is not attached.
        if (isAdded) {
            XLLog.d("piggyAnimEvent", "1111")
            isNeedPlayPiggy = 1
            getPiggyData()
        }
    }

    /**
     * The countdown value that the runnable ticks down, once per second.
     */
    var curTime = 0L
    /**
     * Fetches the reward state for game_id on the main thread and rebuilds the panel. It runs at
     * show time, when the countdown ends, after a PiggyAnimEvent, and after PiggyGetSheet reports
     * back.
     */
    fun getPiggyData() {
        roomApi.get_save_money_data(game_id).mainThread()
            .subscribe({ json ->
                XLLog.d("getPiggyData", "${game_id}---${json?.is_open}")
                removeCallbacks(runnable)
                if (json?.is_open == true) {
                    // A null receive_countdown becomes 0, which makes the runnable fetch again
                    // after its first tick.
                    curTime = json.receive_countdown?.toLong() ?: 0
                    findViewById<LinearLayout>(R.id.ll_game_piggy).setVisibility(View.VISIBLE)
                    // Today's claim panel appears only when status is 0 and thanZero accepts
                    // today's coin amount. Otherwise the tomorrow amount and countdown appear, and
                    // the countdown starts at once.
                    val needDo = json.currday_receive_status == 0
                    if (needDo && thanZero(json.currday_receive_coin)) {
                        findViewById<LinearLayout>(R.id.ll_today).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_today_cnt).text =
                            json.currday_receive_coin.toString()
                        findViewById<TextView>(R.id.tv_tomorrow_cnt).text =
                            json.tomorrowday_receive_coin.toString()
                        findViewById<ImageView>(R.id.iv_piggy_icon).setImageResource(R.drawable.ic_habi_piggy_today)
                        findViewById<AutoResizeTextView>(R.id.iv_piggy_get).visibility =
                            View.VISIBLE
                        findViewById<AutoResizeTextView>(R.id.tv_count_down_tomorrow).visibility =
                            View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_today).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.tv_tomorrow_cnt).text =
                            json.tomorrowday_receive_coin.toString()
                        findViewById<ImageView>(R.id.iv_piggy_icon).setImageResource(R.drawable.ic_habi_piggy_tomorrow)
                        findViewById<AutoResizeTextView>(R.id.iv_piggy_get).visibility =
                            View.GONE
                        findViewById<AutoResizeTextView>(R.id.tv_count_down_tomorrow).visibility =
                            View.VISIBLE
                        postDelayed(runnable, 0)
                    }
                    // Any difference in the tomorrow amount, including the first fetch while
                    // lastCnt is still 0, moves stage 1 to stage 2. If nothing changed, the stage
                    // stays at 1.
                    if (lastCnt != json?.tomorrowday_receive_coin && isNeedPlayPiggy == 1) {
                        isNeedPlayPiggy = 2
                        XLLog.d("piggyAnimEvent", "3333")
                    }
                    // A null amount is stored as 0.
                    lastCnt = json?.tomorrowday_receive_coin ?: 0
                    // The click listener is set again on every fetch, so the claim sheet always
                    // receives the latest json. Its callback fetches again after a claim.
                    findViewById<LinearLayout>(R.id.ll_game_piggy).setOnClickListener {
                        PiggyGetSheet(mActivity, json, game_id) {
                            getPiggyData()
                        }.showOption()
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_game_piggy).setVisibility(View.GONE)
                }
            }, { throwable ->
                if (curTime < 0) {
                    removeCallbacks(runnable)
                }
                ToastUtil.showLENGTH_SHORT(throwable)
            })
    }

    /**
     * Cleans up the page's payment state when a purchase flow is closed elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePurchaseEvent(closePurchaseEvent: ClosePurchaseEvent) {
        findViewById<MlWebView>(R.id.webView)?.destroyPay()
    }

    override fun onClick(v: View) {

    }

    /**
     * Tells the page every time the sheet comes back into view.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MlWebView>(R.id.webView)?.callHandler("webWillAppear", null, null)
    }

    /**
     * Any LoginEvent passes the login to the page through MlWebView.loginSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStateChange(event: LoginEvent) {
        findViewById<MlWebView>(R.id.webView)?.loginSuccess()
    }

    /**
     * Dismisses only when attached, so an event that arrives after dismissal is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeWindow(closeWindowEvent: CloseWindowEvent) {
        if (isAdded) {
            dismiss()
        }
    }

    /**
     * Reverses what showOption and the constructor set up. It must run before
     * super.performDismiss, while the views can still be found.
     */
    override fun performDismiss() {
        if (startGameTime != 0L) {
            val maps = java.util.HashMap<String, Any?>()
            maps["mid"] = HiyaBase.getId()
            maps["game_id"] = game_id
            // Duration is whole seconds, with the remainder dropped: 95,400 ms logs 95.
            maps["duration"] = (System.currentTimeMillis() - startGameTime) / 1000
            liveEvent("user_game", "participate", maps)
        }
        if (IS_STOP_EFFECT) {
            HiyaConstants.IS_STOP_EFFECT = false
        }
        removeCallbacks(runnable)

        // Child views are removed before destroy, and destroyPay runs last, on the same web view.
        findViewById<MlWebView>(R.id.webView).removeAllViews()
        findViewById<MlWebView>(R.id.webView).destroy()
        findViewById<MlWebView>(R.id.webView).destroyPay()

        // URLs containing missionSystem send a dismiss event flagged true; all others send the
        // default event.
        if (url != null && url.contains("missionSystem")) {
            EventBus.getDefault().post(WebSheetDismissEvent(true))
        } else {
            EventBus.getDefault().post(WebSheetDismissEvent())
        }
        EventBus.getDefault().post(CloseWebEvent(url))
        // Unregisters only if registered, which covers a sheet whose showOption returned early.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.performDismiss()
    }
}
