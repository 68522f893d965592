/*
 * Shows a bottom sheet that loads a server-supplied list of game or tool pages into a tab
 * indicator and plays the selected one in an embedded webview. The init block fetches the list,
 * picks the first tab and sends every tab change through indicatorClick, which builds the page
 * URL, loads it, logs analytics and starts the piggy-bank lookup in getPiggyData. That lookup
 * drives a per-second countdown runnable. Together with PiggyAnimEvent and a web bridge handler,
 * it also steps isNeedPlayPiggy to decide when the piggy animation plays. Showing registers the
 * sheet on EventBus and performDismiss unregisters it; attach and detach set and clear shared room
 * flags, and dismiss may run an exit flow before the base dismiss.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.live.CloseToastInfoJson
import com.global.base.json.live.LiveToolFunctionJson
import com.global.base.utils.Language2Util
import com.global.base.utils.TimeUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.ServerHelper
import com.global.live.api.live.LiveApi
import com.global.live.api.room.RoomApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.common.HiyaConstants
import com.global.live.common.HiyaProfilerPlugin
import com.global.live.event.CloseWindowEvent
import com.global.live.event.PiggyAnimEvent
import com.global.live.ui.indicator.GreedyNavigatorAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.GreedyActionEvent
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.xl.basic.coreutils.android.ScreenUtil
import com.xl.basic.coreutils.log.XLLog
import kotlinx.android.synthetic.main.sheet_live_greedy.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.libpag.PAGFile

/**
 * curItem is only a starting hint: the init block may overwrite it from indexStr or url, and an
 * out-of-range value falls back to tab 0.
 */
class RoomGreedySheet(
    val activity: Activity,
    var curItem: Int? = null,
    val index_info: String? = null,
    val schemeFrom: String = "",
    val url: String? = "",
    val indexStr: String? = null,
    val event_from: String? = null
) : BaseBottomSheet(activity),
    GreedyNavigatorAdapter.IndicatorBack {
    /**
     * Used as the event name of the "click" analytics call in indicatorClick, so it stays empty
     * unless a caller sets it.
     */
    var clickType = ""
    /**
     * Cleared when a tab's close_toast_flag is consumed in indicatorClick, and set again by the
     * webview's onGameLoadFinish callback.
     */
    var isCanLeave = true
    var isFirst = true
    private val liveApi by lazy { LiveApi() }
    private val roomApi by lazy { RoomApi() }

    init {
        setId(R.id.id_room_greedy_sheet)
        // The request gets "webview" when isNNNEmpty() does not hold for schemeFrom, and
        // schemeFrom itself otherwise.
        liveApi.functionList(if (!schemeFrom.isNNNEmpty()) "webview" else schemeFrom).mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                // An empty or missing list leaves nothing to show, so the sheet closes before any
                // navigator is built.
                if (it.play_list.isNullOrEmpty()) {
                    dismiss()
                    return@progressSubscribe
                }
                mData = it.play_list
                // indexStr takes priority over url, and because the loop keeps overwriting
                // curItem, the last item whose url contains the key wins. For example, with
                // matches at indices 1 and 3, curItem becomes 3.
                mData?.forEachIndexed { i: Int, liveToolFunctionJson: LiveToolFunctionJson ->
                    if (indexStr.isNNNEmpty()) {
                        if (liveToolFunctionJson.url?.contains(indexStr ?: "***") == true)
                            curItem = i
                    } else if (url.isNNNEmpty()) {
                        if (liveToolFunctionJson.url?.contains(url ?: "***") == true)
                            curItem = i
                    }
                }
                navigatorAdapter = GreedyNavigatorAdapter(mData)
                navigatorAdapter?.activity = activity
                navigatorAdapter?.registerInterface(this)
                commonNavigator = CommonNavigator(activity)
                commonNavigator?.adjustMode = false
                commonNavigator?.adapter = navigatorAdapter
                indicator.setNavigator(commonNavigator)
                // A null or too-large curItem falls back to the first tab. With 4 items and
                // curItem 4, tab 0 is opened.
                if (curItem == null || (curItem ?: 0) >= (mData?.size ?: 0))
                    indicatorClick(0)
                else
                    indicatorClick(curItem ?: 0)
            })

        // Runs when the web game reports it has loaded. It logs the exit_block show event for the
        // current tab and lets the user leave again.
        webview.onGameLoadFinish = {
            val map = hashMapOf<String, Any?>()
            map["mid"] = AccountManager.getInstance().id
            map["action"] = 3
            map["from"] = curFrom
            liveEvent("show", "exit_block", map)
            isCanLeave = true
        }
        // Last step of the piggy animation state: plays the animation only when getPiggyData has
        // armed isNeedPlayPiggy to 2, then resets it to 0 so it plays once per PiggyAnimEvent.
        webview.registerHandler("gameMoneyBoxAnimationShow") { _: String?, _: CallBackFunction? ->

            XLLog.d("piggyAnimEvent", "4444")
            if (isNeedPlayPiggy == 2) {
                XLLog.d("piggyAnimEvent", "2222")
                isNeedPlayPiggy = 0
                pag_piggy.visibility = View.VISIBLE
                pag_piggy.setRepeatCount(1)
                pag_piggy.setComposition(PAGFile.Load(mActivity.assets, "anim/piggy.pag"))
                pag_piggy.play()
            }
        }
        // Only hides the free-spin exit overlay that dismiss may show; the sheet itself stays
        // open.
        tv_exit_go.setOnClickListener {
            fl_exit_get.visibility = View.GONE
        }
        // Mirrors the piggy animation horizontally for right-to-left layouts.
        if (HiyaBase.isRtl_2()) {
            pag_piggy.rotationY = 180f
        }
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_live_greedy

    override fun onResume() {
        super.onResume()
        webview?.run {
            callHandler("webWillAppear", null, null)
        }
        // The page is told its balance is "0", since the template expression ${0} always renders
        // the literal 0.
        if (indexStr.isNNNEmpty()) {
            webview.evaluateJavascript("javascript:window.onBalanceUpdate(\"${0}\")") {
            }
        }
    }

    /**
     * While a game is open, only a toast is shown instead of this sheet.
     */
    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        if (RoomInstance.getInstance().isGameOpen) {
            ToastUtil.showLENGTH_SHORT(R.string.habi_game_cannot_jump)
            return true
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // This is set after the game-open check, so it is not set when only the toast is shown.
        // performDismiss clears it.
        HiyaConstants.IS_OTHER_SHEET_SHOW = true
        return super.showOption(rootView, isTop, isShowNav)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The open flag and GreedyActionEvent(1) here are undone by onDetachedFromWindow, which
        // clears the flag and posts GreedyActionEvent(2).
        RoomInstance.getInstance().isGreedyOpen = true
        EventBus.getDefault().post(GreedyActionEvent(1))
        val layoutParams = layout_sheet_dialog.layoutParams
        // The sheet takes 88% of the screen height and the webview gets that minus 50dp. On a 2000
        // px screen at density 3, that gives 1760 px and 1610 px.
        layoutParams.height = (ScreenUtil.getScreenHeight(context) * 0.88).toInt()
        layout_sheet_dialog.layoutParams = layoutParams
        val webLayoutParams = webview.layoutParams
        webLayoutParams.height = layoutParams.height - UIUtils.dpToPx(50.toFloat())
        webview.layoutParams = webLayoutParams
        // Set for as long as the sheet is attached; onDetachedFromWindow clears it.
        HiyaConstants.IS_STOP_EFFECT = true
    }

    /**
     * One-shot extra data for the next tab load. It is consumed and nulled only when an
     * indicatorClick gets past the same-position check, so it waits if the target tab is already
     * open.
     */
    var otherInfo: String? = null
    fun selectTargetPosition(position: Int, otherInfo: String? = null) {
        this.otherInfo = otherInfo
        indicatorClick(position)
    }

    /**
     * Reports the time spent on the previous tab, then switches tabs. The page is not reloaded
     * when the same tab is clicked again, but its timer restarts and its enter events are still
     * logged.
     */
    override fun indicatorClick(position: Int) {
        if (startTime != 0L) {
            val map = hashMapOf<String, Any?>()
            map["mid"] = AccountManager.getInstance().id
            map["game_id"] = curGameId
            // Converts milliseconds to whole seconds. For example, 90,500 ms reports 90.
            map["duration"] = (System.currentTimeMillis() - startTime) / 1000
            liveEvent("user_game", "participate", map)
        }
        // The duration report above runs even when the position is outside the list.
        if (position < 0 || position >= (mData?.size ?: 0)) return
        startTime = System.currentTimeMillis()
        curFrom = mData?.get(position)?.from ?: ""
        curGameId = mData?.get(position)?.game_id ?: 0
        var url = mData?.get(position)?.url
        curUrl = url ?: ""
        // A tab's close_toast_flag is consumed on its first selection: the flag is set to false on
        // the item, so later selections of that tab do not block leaving again.
        val close_toast_flag = mData?.get(position)?.close_toast_flag ?: false
        if (close_toast_flag) {
            isCanLeave = false
            curCloseToastInfo = mData?.get(position)?.close_toast_info
            navigatorAdapter?.isCanLeave = false
            mData?.get(position)?.close_toast_flag = false
        }
        XLLog.d("indicatorClick", "$url -- $curGameId")

        val map = hashMapOf<String, Any?>()
        map["game_id"] = curGameId
        map["source"] = event_from
        liveEvent("adapted_game_page", "enter", map)

        // The room_game_pop display event is sent once per sheet instance, for whichever tab is
        // opened first.
        if (!isEventReport) {
            XLLog.d("isEventReport", "---$event_from")
            isEventReport = true
            val map = hashMapOf<String, Any?>()
            map["room_id"] = RoomInstance.getInstance().roomId
            map["game_name"] = mData?.get(position)?.name
            map["from"] = event_from
            liveEvent("room_game_pop", "display", map)
        }
        // curPosition starts at -1, so the first call always continues and loads a page.
        if (curPosition == position)
            return

        // Logs leaving the previous tab with action 1, while onDetachedFromWindow logs leaving
        // with action 0.
        if (lastFrom.isNNNEmpty()) {
            val map = hashMapOf<String, Any?>()
            map["action"] = 1
            map["from"] = lastFrom
            liveEvent("click", "exit_gamepage", map)
        }
        lastFrom = curFrom
        curPosition = position
        indicator.onPageSelected(position)
        indicator.onPageScrolled(position, 0f, 0)
        val map2 = hashMapOf<String, Any?>()
        map2["from"] = mData?.get(position)?.from ?: ""
        liveEvent(context!!, "click", clickType, map2)

        if (otherInfo.isNNNEmpty()) {
            // A failure to add the parameter is swallowed, and otherInfo then stays set for a
            // later attempt.
            try {
                url = SchemeURIWrapper.addQueryParameterDecodeValue(url, "other_info", otherInfo)
                otherInfo = null
            } catch (e: Exception) {

            }
        }
        // Merges index_info into the URL's other_info JSON, with index_info winning on shared
        // keys. For example, {"a":1} merged with {"a":2,"b":3} gives {"a":2,"b":3}. A missing
        // other_info starts from {}.
        if (index_info.isNNNEmpty()) {
            val otherInfo = SchemeURIWrapper.getString(Uri.parse(url), "other_info")
                .let { if (it.isNullOrEmpty()) JSONObject().toString() else it }
            val oldObj = JSONObject(otherInfo)
            val newIndexInfo = JSONObject(index_info)
            newIndexInfo.keys().forEach {
                oldObj.put(it, newIndexInfo.opt(it))
            }
            url =
                SchemeURIWrapper.addQueryParameterDecodeValue(url, "other_info", oldObj.toString())
        }
        url = ServerHelper.getToolHeaderUrl(url ?: "", 0)
        // For the "yomi" platform, the page loads only after the external code request succeeds
        // and the user, code, room and language parameters have been appended. An error in that
        // request is ignored.
        if (SchemeURIWrapper.getString(Uri.parse(url), "game_platform") == "yomi")
            SchemeUtils.baseApi.get_external_code().mainThread()
                .subscribe({
                    if (!url.orEmpty().contains("&userId=")) {
                        url += "&userId=${AccountManager.getInstance().id}"
                        url += "&code=${it.code}"
                        url += "&merchant=2011"
                        url += "&platform=1"
                        url += "&showMode=1"
                        url += "&currencyIcon=http://media.example/img/png/id/4285333"
                        url += "&roomId=${RoomInstance.getInstance().roomId}"
                        url += "&lang=${Language2Util.getYomiGameLanguageByLanguage()}"
                        // Loading is posted to the webview's queue instead of being run directly
                        // from the subscriber.
                        webview.post {
                            webview.loadUrl(url)
                        }
                    }
                }, {})
        else {
            webview.post {
                webview.loadUrl(url)
            }
        }
        HiyaProfilerPlugin.addAction("${HiyaProfilerPlugin.HP_ACTION_GAME}_${mData?.get(position)?.from}")
        // The piggy-bank lookup runs only when curGameId.thanZero() holds.
        if (curGameId.thanZero())
            getPiggyData()
    }

    private fun getPiggyData() {
        // Stops any running countdown before restarting it from the new receive_countdown, so two
        // countdowns never tick on the same field.
        roomApi.get_save_money_data(curGameId).mainThread().subscribe({ json ->
            XLLog.d("getPiggyData", "$curGameId---${json?.is_open} -- ${json?.currday_receive_status}")
            curTime = json?.receive_countdown?.toLong() ?: 0
            removeCallbacks(runnable)
            if (json?.is_open == true) {
                ll_game_piggy.visibility = View.VISIBLE
                // Shows today's reward layout when today's status is 0 and today's coin
                // thanZero(). Otherwise it shows tomorrow's reward with a countdown, which starts
                // only when curTime is above 0.
                if (json.currday_receive_status == 0 && json.currday_receive_coin.thanZero()) {
                    ll_today.visibility = View.VISIBLE
                    tv_today_cnt.text = "${json.currday_receive_coin}"
                    tv_tomorrow_cnt.text = "${json.tomorrowday_receive_coin}"
                    iv_piggy_icon.setImageResource(R.drawable.ic_habi_piggy_today)
                    iv_piggy_get.visibility = View.VISIBLE
                    tv_count_down_tomorrow.visibility = View.GONE
                } else {
                    ll_today.visibility = View.GONE
                    tv_tomorrow_cnt.text = "${json.tomorrowday_receive_coin}"
                    iv_piggy_icon.setImageResource(R.drawable.ic_habi_piggy_tomorrow)
                    iv_piggy_get.visibility = View.GONE
                    tv_count_down_tomorrow.visibility = View.VISIBLE
                    if (curTime > 0)
                        postDelayed(runnable, 0)
                }
                // Second step of the animation state: a PiggyAnimEvent sets isNeedPlayPiggy to 1,
                // and a later fetch that sees tomorrow's coin change from lastCnt raises it to 2
                // for the web handler. If the coin is unchanged, the state stays at 1.
                if (json.tomorrowday_receive_coin != lastCnt) {

                    if (isNeedPlayPiggy == 1) {
                        isNeedPlayPiggy = 2
                        XLLog.d("piggyAnimEvent", "3333")
                    }
                }
                lastCnt = json.tomorrowday_receive_coin ?: 0
                // The sheet opened on tap gets a callback that fetches the piggy data again, so
                // the view refreshes after that sheet acts.
                ll_game_piggy.setOnClickListener {
                    PiggyGetSheet(mActivity, json, curGameId) {
                        getPiggyData()
                    }.showOption()
                }
            } else
                ll_game_piggy.visibility = View.GONE
        }, {
        })
    }

    var lastCnt = 0
    var curTime: Long = 0
    /**
     * Decrements before drawing, so starting with curTime 3 shows 2, 1 and 0 at one-second steps.
     * At -1 it stops and fetches the data again, which can restart the countdown.
     */
    val runnable = object : Runnable {
        override fun run() {
            curTime--
            if (curTime >= 0)
                tv_count_down_tomorrow.text = TimeUtils.getTimeMS1(curTime)
            else {
                removeCallbacks(this)
                getPiggyData()
                return
            }
            postDelayed(this, 1000)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RoomInstance.getInstance().isGreedyOpen = false
        EventBus.getDefault().post(GreedyActionEvent(2))
        // Loading a blank page stops the game page still running in the webview.
        webview.loadUrl("about:blank")
        webview.removeAllViews()
        HiyaConstants.IS_STOP_EFFECT = false

        val map = hashMapOf<String, Any?>()
        map["action"] = 0
        map["from"] = curFrom
        liveEvent("click", "exit_gamepage", map)
        // Reports the time spent on the current tab once more on detach, as indicatorClick does on
        // a tab change.
        if (startTime != 0L) {
            val map = hashMapOf<String, Any?>()
            map["mid"] = AccountManager.getInstance().id
            map["game_id"] = curGameId
            map["duration"] = (System.currentTimeMillis() - startTime) / 1000
            liveEvent("user_game", "participate", map)
        }
    }

    /**
     * Shows a HabiDialogSheet whose callback calls the base-class dismiss, bypassing this class's
     * dismiss override.
     */
    val runnableDismissSheet = Runnable {
        HabiDialogSheet(activity) {
            super.dismiss(true, null)
        }.showOption()
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        // The LuckySlot exit flow runs only while the key_greedy_exit_show preference is true
        // (default true). The dialog is scheduled 300 ms ahead and cancelled if the reply offers
        // free spins to a new user. The preference then keeps only the reply's is_put_new_user
        // value, so a false reply turns this flow off. A failed request leaves the preference
        // unchanged.
        if (AppInstances.getCommonPreference().getBoolean("key_greedy_exit_show", true) && curUrl.contains("LuckySlot")) {
            postDelayed(runnableDismissSheet, 300)
            roomApi.lucky_slot_put_send_freenum().mainThread().subscribe({
                if (it != null && it.is_put_new_user == true && it.send_freenum.thanZero()) {
                    removeCallbacks(runnableDismissSheet)
                    fl_exit_get.visibility = View.VISIBLE
                    tv_exit_text.text = resources.getString(R.string.habi_game_free_time, "${it.send_freenum}")
                }
                val prefs = AppInstances.getCommonPreference()
                prefs.edit().putBoolean("key_greedy_exit_show", it?.is_put_new_user == true).apply()
            }, {
            })
        } else {
            // Outside the LuckySlot flow, closing always goes through the HabiDialogSheet, whose
            // callback performs the real dismiss.
            HabiDialogSheet(activity) {
                super.dismiss(animate, listener)
            }.showOption()
        }

    }


    override fun performDismiss() {
        super.performDismiss()
        // Clears the flag and the EventBus registration that showOption set.
        HiyaConstants.IS_OTHER_SHEET_SHOW = false
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeWindow(event: CloseWindowEvent) {
        // Goes through the dismiss override, so a CloseWindowEvent may show the exit dialog or
        // overlay instead of closing at once.
        if (isAdded) {
            dismiss()
        }
    }

    /**
     * Piggy animation state: 0 is idle, 1 means a PiggyAnimEvent is waiting for a coin change, and
     * 2 means the web handler should play the animation.
     */
    var isNeedPlayPiggy = 0
    var mData: ArrayList<LiveToolFunctionJson>? = null
    var navigatorAdapter: GreedyNavigatorAdapter? = null
    var commonNavigator: CommonNavigator? = null
    var curFrom = ""
    var lastFrom = ""
    var curGameId = 0
    var curUrl = ""
    var startTime: Long = 0
    /**
     * Starts at -1 so that no real tab index matches it before the first load.
     */
    var curPosition = -1
    var needJumpPosition = -1
    var isShowSheet = false
    var isEventReport = false
    var curCloseToastInfo: CloseToastInfoJson? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun piggyAnimEvent(event: PiggyAnimEvent) {
        // First step of the animation state: marks the event as waiting and refetches, so
        // getPiggyData can compare tomorrow's coin with lastCnt.
        if (isAdded) {
            XLLog.d("piggyAnimEvent", "1111")
            isNeedPlayPiggy = 1
            getPiggyData()
        }
    }

}
