package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.ThreeSideFirstChargeJson
import com.global.base.utils.DateUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.gift.luckgift.LuckyGiftGuideSheet
import com.global.live.ui.live.mic.BaseMicrophoneParentView
import com.global.live.ui.live.mic.sheet.UnSupportedMicrophoneSheet
import com.global.live.ui.live.sheet.FirstChargeGetCoinSheet
import com.global.live.ui.live.sheet.LiveBottomActivitySheet3
import com.global.live.ui.live.sheet.LiveMusicListSheet
import com.global.live.ui.live.width.InputBulletView
import com.global.live.ui.live.width.InputEmojiView
import com.global.live.utils.LiveConfig
import com.global.live.utils.adjust.AdjustEventTracker
import com.global.live.widget.Loading
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.sheet.BottomWrapSheet
import com.xl.basic.coreutils.log.XLLog

import java.util.ArrayList
import java.util.HashMap

abstract class BaseLiveContentView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
    AppBaseLiveContentView(context, attrs, defStyleAttr), View.OnClickListener,
    InputBulletView.OnActionListener, LiveAnnouncementView.OnSheetShowListener {
    private var threeSideFirstChargeJson: ThreeSideFirstChargeJson? = null

    var isNeedShowFcSheet: Boolean = false
    private var ivBottomActivity: View? = null
    private var fllComment: View? = null
    private var ivCommentEmoji: ImageView? = null
    private var viewBottomActivityCircle: View? = null
    private var iv_bgm: MyPAGView? = null
    private var flUnsupportedMic: View? = null
    private var fl_bgm: View? = null
    private var microphone: BaseMicrophoneParentView? = null
    private var ivGift: ImageView? = null
    private var viewBottomGiftCircle: View? = null
    private var luckyGiftGuideSheet: LuckyGiftGuideSheet? = null
    private var giftSheet: BottomWrapSheet? = null

    private var isEnableClick: Boolean = true

    private lateinit var inputEmojiView: InputEmojiView
    private lateinit var inputBulletView: InputBulletView

    var isResume: Boolean = false

    private var lastClickTime: Long = 0
    fun showGiftInfo(
        mid: Long?, from: String?, selectIndex: Int, segmentIndex: Int,
        isShowGude: Int, midList: ArrayList<Long>, gift_id: Long?,
    ) {
        // heightState holds the selected gift index, selectTab the selected tab (segment) index
        var heightState: Int = selectIndex

        var selectTab = segmentIndex
        // The 500 ms debounce stamp is taken before the isEnableClick and roomDetailJson checks,
        // so even a rejected tap starts a new 500 ms window.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        if (!isEnableClick) return
        if (roomDetailJson == null) {
            return
        }
        Loading.showLoading(context)
        // The last argument is 1 while a PK is running, otherwise 0.
        roomApi.giftList(
            mid, roomDetailJson!!.room_info.room_id, null,
            (if (RoomInstance.instance.isPkRooming) 1 else 0)
        )
            .mainThread()
            .subscribe({ result: Any? ->
                val json = result as GiftUserJson
                Loading.dismiss(context)
                AdjustEventTracker.liveShow()
                // This overrides segmentIndex before the gift_id lookup below, which replaces
                // selectTab again if it finds the gift's tab.
                if (isShowGude == 2) {
                    selectTab = 20000
                }
                val isJumpBoxTab = AppInstances.commonPreference.getBoolean(
                    "key_is_jump_box_tab", false
                )
                // If no tab holds gift_id, tabId is -1 and selectTab stays as it was. If the tab
                // is found but the gift is not in its list, heightState keeps selectIndex.
                if (gift_id.thanZero()) {
                    val tabId: Int =
                        GiftUtils.getGiftTab(gift_id!!, json.gifts) ?: -1
                    val size = json.gifts?.size ?: 0
                    for (i in 0..<size) {
                        if (json.gifts!![i].tab_id == tabId) {
                            selectTab = i
                            val listSize = json.gifts!![selectTab].list?.size ?: 0
                            for (k in 0..<listSize) {
                                val cid = json.gifts!![selectTab].list!![k].id
                                if (gift_id != null && cid == gift_id) {
                                    heightState = k
                                    break
                                }
                            }
                            break
                        }
                    }
                } else if (!isJumpBoxTab) {
                    var giftJsons: ArrayList<GiftJson>? = null
                    json.gifts?.forEachIndexed { index, it ->
                        if (it.tab_id == 100003) {
                            selectTab = index
                            giftJsons = it.list
                        }
                    }
                    // Strict "<" keeps the first of equally cheap blind boxes. Costs at or above
                    // Int.MAX_VALUE are never picked. Example: costs 50, 20, 20 select index 1.
                    var minCoin = Int.MAX_VALUE.toLong()
                    giftJsons?.forEachIndexed { index, it ->
                        if (it.cost < minCoin && it.blind_box == true) {
                            minCoin = it.cost
                            heightState = index
                        }
                    }
                    AppInstances.commonPreference.edit()
                        .putBoolean("key_is_jump_box_tab", true).apply()
                } else if (!RoomInstance.instance.last_blind_box) {
                    // This runs at most once per day. The timestamp is only written when a blind
                    // box is actually found in the chosen tab.
                    val blindGiftTime = AppInstances.commonPreference.getLong(
                        "key_blind_gift_time", 0
                    )
                    if (json.default_tab.thanZero()
                        && !DateUtils.isSameDay(blindGiftTime)
                    ) {
                        json.gifts?.forEachIndexed { index, itx ->
                            if (json.default_tab != null && itx.tab_id == json.default_tab) {
                                selectTab = index
                                heightState = 0
                            }
                        }
                        // isSave is needed because return@forEachIndexed only skips the current
                        // element and does not stop the loop.
                        var isSave = false
                        json.gifts?.get(selectTab)?.list?.forEachIndexed { index, it ->
                            if (it.blind_box == true && !isSave) {
                                heightState = index
                                isSave = true
                                AppInstances.commonPreference.edit().putLong(
                                    "key_blind_gift_time",
                                    System.currentTimeMillis()
                                ).apply()
                                return@forEachIndexed
                            }
                        }
                    }
                }
                // segmentIndex -2 asks for tab 100003 with its first gift. This check runs after
                // the branches above, so it overrides them while selectTab is still -2.
                if (selectTab == -2) {
                    json.gifts?.forEachIndexed { index, it ->
                        if (it.tab_id == 100003) {
                            selectTab = index
                            heightState = 0
                            XLLog.d("newSegmentIndex", "$selectTab--$heightState")
                        }
                    }
                }
                val block = HiyaBase.showGiftInfo
                // Without a registered block no sheet is shown, but the gift config and the
                // analytics event below still run. The dismiss callback clears giftSheet.
                giftSheet = if (block != null) block(
                    context,
                    roomDetailJson!!.room_info.room_id, {
                        giftSheet = null
                    }, json,
                    mid, from, heightState, selectTab, isShowGude, midList, gift_id
                ) else null
                LiveConfig.setGiftConfig(json.gifts)
                val paramsMap: MutableMap<String?, Any?> = HashMap<String?, Any?>()
                paramsMap["from"] = from
                paramsMap["host_id"] = RoomInstance.instance.host?.member?.id
                context.liveEvent("live_show", "present", paramsMap)
            }, { e: Throwable ->
                Loading.dismiss(context)
                ToastUtil.showLENGTH_SHORT(e)
            })
    }

    open fun onResume() {
        isResume = true
        SoftInputMonitor.from(context as Activity).startMonitor(
            inputBulletView
        )
        // Detail is refreshed only if the last heartbeat is more than 500 ms old. elapsedRealtime
        // is monotonic, so wall-clock changes don't affect this.
        if (RoomHeartManager.instance.lastTime < SystemClock.elapsedRealtime() - 500) {
            RoomHeartManager.instance.refreshDetail()
        }
        inputEmojiView.onResume()
        microphone?.onResume()
        // play() is posted so it runs after the view has been through a layout pass.
        iv_bgm?.post(Runnable { iv_bgm?.play() })
        // The flag is cleared first so the recharge sheet is shown only once per request.
        if (isNeedShowFcSheet) {
            isNeedShowFcSheet = false
            showNewUserRechargeSheet("first_recharge_from_room")
        }
        // The chip activity sheet is dismissed and first recharge is disabled before the coin
        // sheet opens. The json is then cleared so the coin sheet appears only once.
        if (threeSideFirstChargeJson?.coin != null) {
            val dialog = BaseParentSheet.getSheetView(context as Activity, R.id.id_chip_activity_sheet)
            dialog?.dismiss()
            LiveConfig.getLiveConfig().func_config?.first_recharge_enable = false
            FirstChargeGetCoinSheet(
                context as Activity,
                threeSideFirstChargeJson?.coin
            ).showOption()
            threeSideFirstChargeJson = null
        }
    }

    open fun onPause() {
        isResume = false
        inputBulletView.dismiss()
        SoftInputMonitor.from(context as Activity).stopMonitor(inputBulletView)
    }

    override fun onClick(view: View) {
        if (view === ivCommentEmoji) {
            showEmoji()
        } else if (view === fllComment) {
            showComment()
        } else if (view === ivGift) {
            val giftId = RoomInstance.instance.remindGiftId
            // Arguments: first gift, segmentIndex -1, and guide mode 2 only when a positive remind
            // gift id is set. That id drives the tab lookup.
            showGiftInfo(
                RoomInstance.instance.sendGiftMid, LiveConstants.FROM_PRENTER,
                0, -1, if (giftId > 0) 2 else 0, ArrayList<Long>(), giftId
            )
            if (luckyGiftGuideSheet != null) luckyGiftGuideSheet!!.dismiss()
            viewBottomGiftCircle?.visibility = GONE
            if (!AppInstances.commonPreference.getBoolean("gift_star_1", false)) {
                AppInstances.commonPreference.edit().putBoolean("gift_star_1", true).apply()
            }
        } else if (view === ivBottomActivity) {

            // The PK guide icon is hidden for good after the first tap.
            if (!AppInstances.commonPreference.getBoolean("key_is_show_pk_guide_1", false)) {
                AppInstances.commonPreference.edit().putBoolean("key_is_show_pk_guide_1", true)
                    .apply()
                findViewById<View>(R.id.iv_pk_guide_icon).visibility = GONE
            }

            if (viewBottomActivityCircle?.visibility == VISIBLE) {
                viewBottomActivityCircle?.visibility = GONE
                AppInstances.commonPreference.edit().putInt(
                    "key_bottom_activity_click", 1
                ).apply()
            }
            val paramsMap: MutableMap<String?, Any?> = HashMap<String?, Any?>()
            paramsMap["identity"] = if (RoomInstance.instance.isFangzhu())
                1 else
                0
            context.liveEvent("live_show", "room_morepopup", paramsMap)
            // The request is bound to the context lifecycle. On error the sheet still opens, with
            // a null list.
            val functionList = roomApi.functionList("app")
                .mainThread().compose(RxLifecycleUtil.bindUntilEvent(context))
            functionList.progressSubscribe(
                {
                    LiveBottomActivitySheet3(context as Activity, it).showOption()
                }, context,
                onError = {
                    LiveBottomActivitySheet3(context as Activity, null).showOption()
                }
            )
        } else if (view === fl_bgm) {
            // Music can only be played while the user is on mic.
            if (RoomInstance.instance.isInMic()) {
                LiveMusicListSheet.showData(context)
            } else {
                ToastUtil.showLENGTH_LONG(R.string.you_need_to_be_on_Mic_to_play_music)
            }
        } else if (view === flUnsupportedMic) {
            UnSupportedMicrophoneSheet(context as Activity).showOption()
        }
    }
}
