/*
 * A base view for the live-room screen. It wires the chat input, the emoji input, the gift, props,
 * push, entry and fly views and the microphone panel from its layout, and it routes incoming room
 * messages by action type into those views. Most messages go through onMsg, are parsed
 * asynchronously, get display fields copied from the gift config, and are then handed to the
 * bullet list, the gift animation view, the push banner or a bottom sheet. Button taps and
 * EventBus events lead to room API calls whose results open sheets. Shared state includes the
 * resume flag, deferred recharge data, the turntable replay index and lazily created floating
 * views. setRoomData does the one-time setup, and destroy undoes what init and setRoomData
 * started.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.account.MemberJson
import com.global.base.json.facetime.FacetimeCrazyPartyStreamerJson
import com.global.base.json.family.FamilApplyMemberJson
import com.global.base.json.live.BackPackListJson
import com.global.base.json.live.BroadCastDmkJson
import com.global.base.json.live.CpMsgJson
import com.global.base.json.live.EmojiMsgJson
import com.global.base.json.live.EquityShowJson
import com.global.base.json.live.FlyDmkJson
import com.global.base.json.live.GiftBadgeJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.GuizuConfigDataJson
import com.global.base.json.live.HabiRocketJson
import com.global.base.json.live.InvitePkJson
import com.global.base.json.live.LuckGiftJson
import com.global.base.json.live.MemberDataJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.NetCheckJson
import com.global.base.json.live.NewUserFCJson
import com.global.base.json.live.PushJson
import com.global.base.json.live.PushMsgJson
import com.global.base.json.live.RecvGiftPushJson
import com.global.base.json.live.RocketDetailJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomMic
import com.global.base.json.live.RoomUpgradeMsgJson
import com.global.base.json.live.StatusJson
import com.global.base.json.live.ThreeSideFirstChargeJson
import com.global.base.json.live.TurntableInfoJson
import com.global.base.utils.DateUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.common.HiyaConstants
import com.global.live.common.LiveConfigHelper
import com.global.live.event.ComboShowGiftSheetEvent
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.room.utils.LiveAction
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.live.EffectManager
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.live.bean.UserLocation
import com.global.live.ui.live.event.ClickBigEmojiEvent
import com.global.live.ui.live.event.ClickClearScreenEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.event.GiftMsgEvent
import com.global.live.ui.live.event.ShowFirstRechargeEvent
import com.global.live.ui.live.game.rocket.RocketUnlitSheet
import com.global.live.ui.live.game.turntable.TurntableCreateSheet
import com.global.live.ui.live.game.turntable.TurntableGameSheet
import com.global.live.ui.live.game.turntable.TurntableGameUtils
import com.global.live.ui.live.gift.luckgift.LuckyGiftGuideSheet
import com.global.live.ui.live.mic.AppBaseMicrophoneView
import com.global.live.ui.live.mic.BaseMicrophoneParentView
import com.global.live.ui.live.mic.BirthdayMicrophoneParentView
import com.global.live.ui.live.mic.MicrophoneParentBaseView
import com.global.live.ui.live.mic.sheet.UnSupportedMicrophoneSheet
import com.global.live.ui.live.sheet.EquityGiftSheet
import com.global.live.ui.live.sheet.FirstChargeGetCoinSheet
import com.global.live.ui.live.sheet.LiveAriShareThankSheet
import com.global.live.ui.live.sheet.LiveBottomAcceptPKSheet
import com.global.live.ui.live.sheet.LiveBottomActivitySheet3
import com.global.live.ui.live.sheet.LiveBottomBroadCastSheet
import com.global.live.ui.live.sheet.LiveBottomPickSongSheet
import com.global.live.ui.live.sheet.LiveBottomPkPickSongSheet
import com.global.live.ui.live.sheet.LiveBottomSpecialPickSongSheet
import com.global.live.ui.live.sheet.LiveBuyImgSheet
import com.global.live.ui.live.sheet.LiveMusicListSheet
import com.global.live.ui.live.sheet.RoomUpgradeSheet
import com.global.live.ui.live.utils.checkPropsSupport
import com.global.live.ui.live.width.InputBulletView
import com.global.live.ui.live.width.InputEmojiView
import com.global.live.ui.live.width.TouchClearLayout
import com.global.live.ui.sheet.NewUserRechargeSheet
import com.global.live.ui.user.sheet.LucklyGiftRewordSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.adjust.AdjustEventTracker
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.draw.DragViewUtil
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.sheet.BottomWrapSheet
import com.global.live.widget.user.LiveAvatarView
import com.solvevio.common.base.BaseApplication
import com.xl.basic.coreutils.log.XLLog
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import org.libpag.PAGFile
import rx.android.schedulers.AndroidSchedulers

/**
 * Abstract base for the live-room content. Subclasses must supply initOthers and may override the
 * lifecycle hooks and the open setters, which do nothing here. As a click listener it dispatches
 * the bottom buttons. As the InputBulletView action listener it receives onSend. As the
 * announcement listener it detaches itself from the input while that sheet is shown.
 */
abstract class BaseLiveContentView : AppBaseLiveContentView, View.OnClickListener,
    InputBulletView.OnActionListener, LiveAnnouncementView.OnSheetShowListener {

    /**
     * Holds the sheet returned by the HiyaBase.showGiftInfo hook. The dismiss callback passed in
     * showGiftInfo clears it, and it is null when no hook is registered.
     */
    var giftSheet: BottomWrapSheet? = null

    lateinit var live_guizu_view: LiveGuizuView
    lateinit var livePropsView: LivePropsMsgView
    lateinit var live_fly_view: LiveFlyDmkView2
    /**
     * Created on the first playRock call after the network check has run. It is then kept in
     * fl_drag and reused for later rockets.
     */
    var live_rock_view: LiveRockView? = null
    var content: View? = null
    /**
     * The microphone panel. Every use in this class is null-safe or a safe cast, so a subclass
     * without a panel only loses mic animations, mic positions and the unsupported-mic badge
     * placement.
     */
    var microphone: BaseMicrophoneParentView? = null
    var fllComment: View? = null
    var ivCommentEmoji: ImageView? = null
    var ivGift: ImageView? = null
    var viewBottomGiftCircle: View? = null
    var ivBottomActivity: View? = null
    var viewBottomActivityCircle: View? = null
    //背景音乐
    var iv_bgm: MyPAGView? = null
    /**
     * Inflated lazily the first time background music starts (see updateudioMixingState). It is
     * then kept in fl_drag and toggled between VISIBLE and INVISIBLE instead of being removed.
     */
    var fl_bgm: View? = null
    /**
     * Floating badge for unsupported mic seats. setUnsupportedMic inflates it the first time the
     * room reports any such seat. Later updates reuse it and only change its visibility and
     * avatars.
     */
    var flUnsupportedMic: View? = null
    var avatarUnsupportedMic1: LiveAvatarView? = null
    var avatarUnsupportedMic2: LiveAvatarView? = null
    var ivUnsupportedMicVoice: View? = null
    var unSupportedMicLottieVoice: MyPAGView? = null
    /**
     * True while the speaking animation on the unsupported-mic badge is running.
     * startUnsupportedMicAnim uses it to avoid restarting play() on every volume update, and
     * unsupportedMicRunnable clears it.
     */
    var isUnsupportedMicStartAnim: Boolean = false

    /**
     * sendPhoto calls this with type 1 when the user is allowed to send images.
     */
    var onContentClickListener: OnContentClickListener? = null

    /**
     * Cancelled in destroy; nothing in this class starts it.
     */
    var animSoft: ObjectAnimator? = null

    /**
     * Set by the first gift message whose gift config is missing. After that, missing-gift
     * messages in this view show no toast and trigger no config refetch, because nothing here
     * resets it.
     */
    var isShowSupport: Boolean = false
    /**
     * Gate checked by showGiftInfo, showComment and showEmoji. When it is false, those methods
     * return silently.
     */
    var isEnableClick = true
    /**
     * When true, haveNoShowSheet returns true, so onHeightChange leaves the content where it is
     * when the keyboard opens.
     */
    var isShowExit = false

    /**
     * Extra gap added under the lifted content in onHeightChange. For example, an 800 px keyboard
     * gives translationY = -(800 + 6dp in px).
     */
    var bottomMargin = UIUtils.dpToPx(6f)

    /**
     * Index of the next turntable loser that showBullet announces. startAward sets it, showBullet
     * advances it, and both reset it to 0 when a replay ends.
     */
    private var bulletTurntableIndex = 0
    /**
     * Snapshot of the turntable info being replayed as bullets. A non-null value means a replay is
     * in progress, which stops startAward from starting a second one.
     */
    private var bulletTurntableInfoJson: TurntableInfoJson? = null
    /**
     * The latest room-upgrade sheet created by onRoomUpgrade; each new message replaces the
     * reference.
     */
    var roomUpgradeSheet: RoomUpgradeSheet? = null
    /**
     * Lucky-gift guide created by showLuckyGiftGuide. Tapping the gift button dismisses it.
     */
    var luckyGiftGuideSheet: LuckyGiftGuideSheet? = null

    interface OnContentClickListener {
        fun onContentClick(type: Int)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    var pickpickView: LivePickSongView? = null

    /**
     * Non-null while the game sheet is open. The dismiss listener set in showTurntableGameSheet
     * resets it to null, and the null check there prevents a second sheet.
     */
    var turntableGameSheet: TurntableGameSheet? = null
    var turntableCreateSheet: TurntableCreateSheet? = null
    /**
     * Queue of lucky-gift rewards. checkLucklyGift shows the head entry and removes it only when
     * no reward sheet is open and effects are not stopped.
     */
    var lucklyGiftChip = ArrayList<LuckGiftJson>()

    // 判断是否需要展示一次fc support
    var isNeedShowFcSheet = false
    /**
     * Three-side first-charge data that arrived while the view was paused. onResume shows the coin
     * sheet for it and then clears it; a newer message received before that replaces it.
     */
    var threeSideFirstChargeJson: ThreeSideFirstChargeJson? = null

    // 活跃PK
    var pkNewView: HabiPkView? = null

    /**
     * Pixel sizes converted on first use and cached, so UIUtils.dpToPx runs once per value.
     */
    val dp36 by lazy { UIUtils.dpToPx(36f) }

    val dp77 by lazy { UIUtils.dpToPx(77f) }

    val dp2 by lazy { UIUtils.dpToPx(2f) }

    val dp4 by lazy { UIUtils.dpToPx(4f) }

    val dp8 by lazy { UIUtils.dpToPx(8f) }

    val dp10 by lazy { UIUtils.dpToPx(10f) }

    val dp60 by lazy { UIUtils.dpToPx(60f) }

    val dp76 by lazy { UIUtils.dpToPx(76f) }

    /**
     * Member to follow onto the mic. initMicLocation consumes it: if it is positive, the user is
     * not on mic and isUpMic is true, it sends a forced up-mic request. It is then reset to 0
     * either way, so the follow is attempted once.
     */
    var follow_mid: Long? = 0

    var isUpMic: Boolean? = true

    /**
     * Guards the one-time setup in setRoomData so that later room detail refreshes only update
     * income, the red dot and the init message.
     */
    var isInit: Boolean = false
    /** Advances the room's gift, entry and effect queues every 100 ms (posted in init). */
    val runnable: Runnable by lazy { LiveQueueRunnable(this) }

    /**
     * Written at the start of every network check run. Being above zero also marks that the first
     * check, posted 5000 ms after the first setRoomData, has run. showMicGuide and playRock use
     * that as their readiness gate.
     */
    var initTime: Long = 0

    /**
     * Mic guide requests that arrived before initTime was set. Each is stored as a JSON object
     * with pos, id and title.
     */
    val micGuideList = ArrayList<JSONObject>()

    /**
     * Toggled only by onResume and onPause. Recharge pushes use it to decide between showing a
     * sheet now and deferring it to onResume.
     */
    var isResume = false
        private set

    /**
     * These views are looked up in init. The nullable ones are checked or accessed with ?. at
     * every use.
     */
    var inputBulletView: InputBulletView
    var live_gift_new_view: LiveGiftNewView?
    var liveBlindGiftView: LiveBlindGiftMsgView?
    var liveEnterView: RoomEnterView?
    var live_push_view: LiveTurntablePushView?
    var inputEmojiView: InputEmojiView
    var fl_drag: ViewGroup
    var liveUserView: LiveUserView?
    var touchClearLayout: TouchClearLayout?
    var iv_clear_screes: View?
    var lastClickTime: Long

    /**
     * findViewById here relies on the layout already being attached when this initializer runs,
     * which is after AppBaseLiveContentView's constructor has finished.
     */
    init {
        inputBulletView = findViewById(R.id.input_bullet_view)
        live_gift_new_view = findViewById(R.id.live_gift_new_view)
        liveBlindGiftView = findViewById(R.id.live_blind_gift_view)
        livePropsView = findViewById(R.id.live_props_view)
        liveEnterView = findViewById(R.id.live_enter_view)
        live_push_view = findViewById(R.id.live_push_view)
        live_fly_view = findViewById(R.id.live_fly_view)
        live_guizu_view = findViewById(R.id.live_guizu_view)
        inputEmojiView = findViewById(R.id.input_emoji_view)
        content = findViewById(R.id.content)
        fl_drag = findViewById(R.id.fl_drag)
        liveUserView = findViewById(R.id.live_user_view)
        touchClearLayout = findViewById(R.id.touchClearLayout)
        iv_clear_screes = findViewById(R.id.iv_clear_screes)
        // Clear screen slides the messages aside (MsgFilter drops new ones meanwhile); the button brings them back.
        touchClearLayout?.iv_clear_screes = iv_clear_screes
        touchClearLayout?.setOnClick()
        // liveBulletView comes from the superclass. Adding it to viewList makes the clear-screen
        // gesture move it together with the other registered views.
        touchClearLayout?.viewList?.add(liveBulletView)
        // EventBus throws if the same subscriber registers twice, hence the check. destroy
        // unregisters with the matching check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Schedules the first tick of the queue runnable. destroy removes it again with
        // removeCallbacks.
        postDelayed(runnable, 100)

        inputBulletView.listener = this
        liveBulletView.listener = this
        // Pairs with EffectManager.clear in destroy.
        EffectManager.getInstance().initData()
        lastClickTime = System.currentTimeMillis()
    }

    /**
     * Opens the gift sheet after fetching the gift list for the target member. It first works out
     * which tab and which gift to preselect. An explicit gift id wins; otherwise the first opening
     * after install jumps to the cheapest blind box; otherwise, once per day, it opens the
     * server's default tab at its first blind box. mode -2 maps to the tab with tab_id 100003. The
     * sheet itself comes from the HiyaBase.showGiftInfo hook.
     */
    fun showGiftInfo(
        mid: Long?, from: String?, selectIndex: Int = 0, mode: Int = -1,
        flag: Int = 0, midList: ArrayList<Long> = ArrayList(), giftId: Long? = 0,
    ) {
        // mode is the segment (tab) index to open, flag the guide mode.
        val segmentIndex = mode
        val isShowGude = flag
        val gift_id = giftId
        // heightState holds the selected gift index, selectTab the selected tab (segment) index
        var heightState: Int = selectIndex

        var selectTab = segmentIndex
        // 500 ms debounce. For example, with an accepted tap at t=1000, a tap at t=1300 is dropped
        // and one at t=1600 passes. The timestamp updates before the enable and room checks, so a
        // call rejected by those still restarts the window.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        if (!isEnableClick) return
        // Without room detail there is no room id for the request, so nothing is shown and no
        // loading indicator appears.
        if (roomDetailJson == null) {
            return
        }
        Loading.showLoading(context)
        // The last argument is 1 while a PK is running and 0 otherwise, so the server can return a
        // PK-specific list.
        roomApi.giftList(
            mid, roomDetailJson!!.room_info.room_id, null,
            (if (RoomInstance.instance.isPkRooming()) 1 else 0)
        )
            .mainThread()
            .subscribe({ result: Any? ->
                val json = result as GiftUserJson
                Loading.dismiss(context)
                AdjustEventTracker.liveShow()
                // flag 2 is what callers pass when a remind gift id exists. Because the gift id
                // branch below runs too, a tab found there overwrites this value.
                if (isShowGude == 2) {
                    selectTab = 20000
                }
                // Persistent flag. false means the first-open blind-box jump below has never run
                // on this install.
                val isJumpBoxTab = AppInstances.commonPreference.getBoolean(
                    "key_is_jump_box_tab", false
                )
                // Looks up the tab of the requested gift. An unknown gift gives -1, which matches
                // no tab, so selectTab keeps its earlier value. If the gift is missing from its
                // tab, heightState keeps selectIndex.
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
                    // forEachIndexed has no break here, so when several tabs have tab_id 100003
                    // the last one wins.
                    var giftJsons: ArrayList<GiftJson>? = null
                    json.gifts?.forEachIndexed { index, it ->
                        if (it.tab_id == 100003) {
                            selectTab = index
                            giftJsons = it.list
                        }
                    }
                    // Picks the cheapest blind-box gift in that tab. The strict < keeps the first
                    // of equal costs. For example, [50 blind, 30 plain, 30 blind, 30 blind]
                    // selects index 2.
                    var minCoin = Int.MAX_VALUE.toLong()
                    giftJsons?.forEachIndexed { index, it ->
                        if (it.cost < minCoin && it.blind_box == true) {
                            minCoin = it.cost
                            heightState = index
                        }
                    }
                    // Written even when no such tab exists, so the first-open jump is attempted
                    // only once per install.
                    AppInstances.commonPreference.edit()
                        .putBoolean("key_is_jump_box_tab", true).apply()
                } else if (!RoomInstance.instance.last_blind_box) {
                    // Once-per-day path. It runs only when the server sends a positive default_tab
                    // and the saved blind-gift time is not today.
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
                        // Selects the first blind-box gift of the chosen tab. The day stamp is
                        // saved only when one is found, so a day without any blind box retries on
                        // the next opening.
                        var isSave = false
                        json.gifts?.get(selectTab)?.list?.forEachIndexed { index, it ->
                            if (it.blind_box == true && !isSave) {
                                heightState = index
                                isSave = true
                                AppInstances.commonPreference.edit().putLong(
                                    "key_blind_gift_time",
                                    System.currentTimeMillis()
                                ).apply()
                                // return@forEachIndexed only skips the rest of this element. The
                                // isSave flag is what keeps later blind boxes from overriding the
                                // first match.
                                return@forEachIndexed
                            }
                        }
                    }
                }
                // -2 is the mode sent by comboShowGiftSheetEvent for the lucky path. It opens the
                // last tab with tab_id 100003 at its first gift.
                if (selectTab == -2) {
                    json.gifts?.forEachIndexed { index, it ->
                        if (it.tab_id == 100003) {
                            selectTab = index
                            heightState = 0
                            XLLog.d("newSegmentIndex", "$selectTab--$heightState")
                        }
                    }
                }
                // The hook is nullable. When it is unset no sheet appears, but the gift config is
                // still cached and the show event is still logged.
                val block = HiyaBase.showGiftInfo
                giftSheet = if (block != null) block(
                    context,
                    roomDetailJson!!.room_info.room_id, {
                        // Clearing the field on dismiss lets the next opening start from a null
                        // giftSheet.
                        giftSheet = null
                    }, json,
                    mid, from, heightState, selectTab, isShowGude, midList, gift_id
                ) else null
                // Cached globally. The message handlers check LiveConfig.giftConfig to choose
                // between a "not supported" toast and a refetch.
                LiveConfig.setGiftConfig(json.gifts)
                val paramsMap: MutableMap<String, Any?> = HashMap<String, Any?>()
                paramsMap["from"] = from
                paramsMap["host_id"] = RoomInstance.instance.host?.member?.id
                context.liveEvent("live_show", "present", paramsMap)
            }, { e: Throwable ->
                Loading.dismiss(context)
                // On failure the loading indicator is removed before the error toast, so the next
                // tap can retry after the debounce.
                ToastUtil.showLENGTH_SHORT(e)
            })
    }

    /**
     * Resumes monitoring, animations and deferred sheets. Keyboard monitoring starts here and
     * stops in onPause, so the input only follows the keyboard while the screen is in front.
     */
    open fun onResume() {
        isResume = true
        SoftInputMonitor.from(context as Activity).startMonitor(
            inputBulletView
        )
        // Refreshes room detail only if the last heartbeat is more than 500 ms old. For example,
        // with lastTime 10 000 a resume at 10 400 skips the refresh and one at 10 600 refreshes.
        if (RoomHeartManager.instance.lastTime < SystemClock.elapsedRealtime() - 500) {
            RoomHeartManager.instance.refreshDetail()
        }
        inputEmojiView.onResume()
        microphone?.onResume()
        // Posted so the music animation restarts after the view hierarchy has settled.
        iv_bgm?.post(Runnable { iv_bgm?.play() })
        // Shows the new-user recharge sheet that a NEW_USER_RECHARGE message deferred while
        // paused. The flag is cleared first so it shows only once.
        if (isNeedShowFcSheet) {
            isNeedShowFcSheet = false
            showNewUserRechargeSheet("first_recharge_from_room")
        }
        // Shows the coin sheet that onMsg deferred while paused. It closes the chip activity
        // sheet, turns off first_recharge_enable in the config and clears the stored data.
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

    /**
     * Dismisses the input and stops the keyboard monitor started in onResume.
     */
    open fun onPause() {
        isResume = false
        inputBulletView.dismiss()
        SoftInputMonitor.from(context as Activity).stopMonitor(inputBulletView)
    }

    /**
     * Buttons are matched by identity against the view fields. A field that is still null never
     * matches, so its branch is unreachable until a view is assigned.
     */
    override fun onClick(view: View?) {
        if (view === ivCommentEmoji) {
            showEmoji()
        } else if (view === fllComment) {
            showComment()
        } else if (view === ivGift) {
            // With a positive remind gift id, the sheet opens in flag mode 2 at that gift.
            // Otherwise flag 0 is used and the id is passed through unchanged.
            val giftId = RoomInstance.instance.remindGiftId
            showGiftInfo(
                RoomInstance.instance.getSendGiftMid(), LiveConstants.FROM_PRENTER,
                0, -1, if (giftId > 0) 2 else 0, ArrayList<Long>(), giftId
            )
            if (luckyGiftGuideSheet != null) luckyGiftGuideSheet!!.dismiss()
            viewBottomGiftCircle?.visibility = GONE
            // Records that the gift button was tapped at least once; the write happens only the
            // first time.
            if (!AppInstances.commonPreference.getBoolean("gift_star_1", false)) {
                AppInstances.commonPreference.edit().putBoolean("gift_star_1", true).apply()
            }
        } else if (view === ivBottomActivity) {

            // The first tap hides the PK guide icon and persists that it was seen. Later taps skip
            // this block.
            if (!AppInstances.commonPreference.getBoolean("key_is_show_pk_guide_1", false)) {
                AppInstances.commonPreference.edit().putBoolean("key_is_show_pk_guide_1", true)
                    .apply()
                findViewById<View>(R.id.iv_pk_guide_icon).visibility = GONE
            }

            // Tapping clears the red dot and stores key_bottom_activity_click = 1. setRoomData
            // shows the dot only while that key is still below 0.
            if (viewBottomActivityCircle?.visibility == VISIBLE) {
                viewBottomActivityCircle?.visibility = GONE
                AppInstances.commonPreference.edit().putInt(
                    "key_bottom_activity_click", 1
                ).apply()
            }
            val paramsMap: MutableMap<String, Any?> = HashMap<String, Any?>()
            paramsMap["identity"] = if (RoomInstance.instance.isFangzhu())
                1 else
                0
            context.liveEvent("live_show", "room_morepopup", paramsMap)
            // The function list request is bound to the context lifecycle. On error the activity
            // sheet is still opened, with null data.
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
            // Music is only offered to users on a mic; others get a toast.
            if (RoomInstance.instance.isInMic()) {
                LiveMusicListSheet.showData(context)
            } else {
                ToastUtil.showLENGTH_LONG(R.string.you_need_to_be_on_Mic_to_play_music)
            }
        } else if (view === flUnsupportedMic) {
            UnSupportedMicrophoneSheet(context as Activity).showOption()
        }
    }

    /**
     * Muted users get a toast instead of the input. The optional member preselects an @ target.
     * The emoji list is preloaded so a later showEmoji can open immediately.
     */
    fun showComment(memberJson: MemberJson? = null) {
        if (!isEnableClick) return
        if (isForbid) {
            ToastUtil.showLENGTH_SHORT(R.string.You_have_been_muted)
            return
        }
        inputBulletView.show(memberJson)
        // Only fetched when no list is cached yet.
        if (LiveConfig.emojiList == null) {
            initEmoji()
        }
    }

    /**
     * Needs the cached emoji list. On the first tap without it, this shows a loading toast, starts
     * the fetch and returns, so the user must tap again. With a cached list it refetches, and the
     * emoji panel opens with the server's default tab only if that request succeeds.
     */
    fun showEmoji() {
        if (!isEnableClick) return
        if (isForbid) {
            ToastUtil.showLENGTH_SHORT(R.string.You_have_been_muted)
            return
        }
        // Errors in the fetch below are ignored, so nothing opens on failure.
        if (LiveConfig.emojiList == null) {
            ToastUtil.showLENGTH_SHORT(R.string.loading)
            initEmoji()
            return
        }
        // A missing room id is sent as 0.
        roomApi.getEmojiList(RoomInstance.instance.roomId ?: 0L).mainThread().subscribe({
            LiveConfig.emojiList = it.emoji_tab_list
            inputEmojiView.show(it.default_tab)
        }, { })
    }

    /**
     * 获取表情
     */
    fun initEmoji() {
        // Errors are swallowed, so emojiList stays null and the next showComment or showEmoji
        // retries.
        roomApi.getEmojiList(RoomInstance.instance.roomId ?: 0L).mainThread().subscribe({
            LiveConfig.emojiList = it.emoji_tab_list
        }, { })
    }


    /**
     * 显示幸运礼物奖励弹窗
     */
    fun checkLucklyGift() {
        // Shows at most one reward sheet per call. With three queued rewards, the queue drains
        // only if this is called again after each sheet has gone.
        if (lucklyGiftChip.size < 1) return
        val rewardSheet: LucklyGiftRewordSheet? = BaseParentSheet.getSheetView(context as Activity, R.id.id_luckly_ani_sheet) as LucklyGiftRewordSheet?
        if (rewardSheet == null && !HiyaConstants.IS_STOP_EFFECT) {
            LucklyGiftRewordSheet(context as Activity, lucklyGiftChip[0]).showOption()
            lucklyGiftChip.removeFirst()
        }

    }



    /**
     * The superclass handles its own message types first, and every type is then matched again
     * here. Most branches parse asynchronously, so their UI work happens in the parse callback
     * rather than before onMsg returns.
     */
    override fun onMsg(type: Int, data: String) {
        super.onMsg(type, data)
        if (type == LiveAction.ACTION_GIFT_BOX_BULLET) {
            onGiftBoxBullet(type, data)
        } else if (type == LiveAction.ACTION_GIFT_BADGE_FIRST_MESSAGE) {
            onGiftBadgeFirstBullet(type, data)
        } else if (type == LiveAction.ACTION_GIFT_BADGE_OPEN_MESSAGE) {
            onGiftBadgeBullet(type, data)
        } else if (type == LiveAction.ACTION_PROPS) {
            onProps(type, data)
        } else if (type == LiveAction.ACTION_GIFT_ALL || type == LiveAction.ACTION_GIFT_NOTIFY || type == LiveAction.ACTION_GIFT) {
            XLLog.d("mars_tt", "type + $type")
            onGift(type, data)
        } else if (type == LiveAction.ACTION_TURNTABLE_CREATE
            || type == LiveAction.ACTION_TURNTABLE_START
            || type == LiveAction.ACTION_TURNTABLE_JOIN
            || type == LiveAction.ACTION_TURNTABLE_STOP) {
            // On create, the status is reset to 0 and the turntable info is refetched. The game
            // sheet opens only if the status is still 0 after the fetch, so a game that has
            // already moved on does not pop up. Other turntable events just refresh the info, and
            // STOP also shows a toast.
            if (type == LiveAction.ACTION_TURNTABLE_CREATE) {
                RoomInstance.instance.turntableInfo?.status = 0
                RoomHeartManager.instance.turntableInfo(context, {
                    if (RoomInstance.instance.turntableInfo?.status == 0) {
                        showTurntableGameSheet(true)
                    }
                })

            } else {
                RoomHeartManager.instance.turntableInfo()
            }
            if (type == LiveAction.ACTION_TURNTABLE_STOP) {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.This_round_is_cancelled)
            }
        } else if (type == LiveAction.ACTION_BOX) {
            onBoxPush(data)
        } else if (type == LiveAction.ACTION_WORLD_PUSH) {
            onWorldPush(data)
        } else if (type == LiveAction.ACTION_BOX_BULLET) {
            onBoxPushBullet(data)
        } else if (type == LiveAction.ACTION_TURNTABLE_PUSH) {
            onTurntablePush(data)
        } else if (type == LiveAction.ACTION_LUCKY_TURNTABLE) {
            onLuckyTurntable(data)
        } else if (type == LiveAction.ACTION_BULLET_NEW_GIFT) {
            onBulletNewGift(data)
        } else if (type == 30012) {
            onVideoCrazyPartytable(data)
        } else if (type == LiveAction.ACTION_GIFT_BADGE_MESSAGE) {
            onGiftBadge(data)
        } else if (type == LiveAction.ACTION_ROOM_UPGRADE) {
            onRoomUpgrade(data)
        } else if (type == LiveAction.ACTION_GET_ARI_SHARE) {
            onBulletGetAriShare(data)
        } else if (type == LiveAction.ACTION_ARI_SHARE_BROADCAST) {
            onBulletAriShareBroadcast(data)
        } else if (type == LiveAction.ACTION_ARI_GUIDE_MES) {
            onBulletAriGuide(data)
        } else if (type == LiveAction.NEW_USER_RECHARGE) {
            // Shown only when the banner data asks for the first-recharge popup. While paused it
            // is deferred to onResume through isNeedShowFcSheet.
            if (RoomViewInstance.instance.bannerDataJson?.is_first_recharge_pop == true) {
                if (isResume) {
                    showNewUserRechargeSheet("first_recharge_from_room")
                } else {
                    isNeedShowFcSheet = true
                }
            }
        } else if (type == LiveAction.THREE_SIDE_FIRST_CHARGE) {

            // Only messages with a coin value act. While resumed, the chip activity sheet is
            // closed, first_recharge_enable is turned off and the coin sheet is shown; while
            // paused, the data is kept for onResume.
            MoshiUtils.parseAsync(data, ThreeSideFirstChargeJson::class.java) { data ->
                if (data.coin != null) {
                    if (isResume) {
                        BaseParentSheet.getSheetView(context as Activity, R.id.id_chip_activity_sheet)?.dismiss()
                        LiveConfig.liveConfig.func_config?.first_recharge_enable = false
                        FirstChargeGetCoinSheet(context as Activity, data.coin).showOption()
                    } else {
                        threeSideFirstChargeJson = data
                    }

                }
            }
        } else if (type == LiveAction.EQUITY_GIFT_SHEET_SHOW) {
            // Added as a bullet with its type overwritten so the bullet list renders it as the
            // equity gift entry.
            MoshiUtils.parseAsync(data,MsgJson::class.java){
                it.type = LiveAction.EQUITY_GIFT_SHEET_SHOW
                liveBulletView.addMsg(it)

            }

        } else if (type == LiveAction.ACTION_GIFT_RECV) {
            onGiftRecv(type, data)
        } else if (type == LiveAction.ACTION_FOLLOW_UP_MIC) {
            // When the current user is the follower, the message is stored as followUser. Both the
            // member and the followed member are removed from the block list, with 0 used when an
            // id is missing.
            MoshiUtils.parseAsync(data, MsgJson::class.java) { msgJson ->
                if (HiyaBase.isSelf(msgJson.member?.id)) {
                    RoomInstance.instance.followUser = msgJson
                }
                RoomInstance.instance.removeBlockMember(msgJson.member?.id ?: 0)
                RoomInstance.instance.removeBlockMember(msgJson.follow_member?.id ?: 0)
            }
        } else if (type == LiveAction.ACTION_INVITE_JOIN_PK) {
            // A new accept sheet opens only when no PK accept sheet is already showing, so
            // repeated invitations do not stack.
            MoshiUtils.parseAsync(data, InvitePkJson::class.java) {
                val pKSheet = BaseParentSheet.getSheetView(context as Activity, R.id.id_pk_accept)
                if (pKSheet == null) {
                    LiveBottomAcceptPKSheet(context as Activity, it, HiyaBase.user!!, it.type ?: 0).showOption()
                    liveEvent(context!!, "show", "qualifying_invitation_window", hashMapOf<String, Any>())
                }
            }
        }
    }

    override fun onNewMsg(type: Int, msgJson: MsgJson) {
        super.onNewMsg(type, msgJson)
        // 自己跟随上麦
        if (type == LiveAction.ACTION_FOLLOW_UP_MIC && HiyaBase.isSelf(msgJson.follow_member?.id)) {
            msgJson.member?.id
        }
    }

    /**
     * Handles gift box bullets. The gift is resolved from the message's own gift_map by gift_id,
     * and the display fields are copied onto the message. An all-mic message becomes one bullet.
     * Otherwise the raw data is parsed again once per receiver, so each bullet owns a GiftMsgJson
     * with exactly one receiver; those copies carry the resolved gift in giftJson.
     */
    fun onGiftBoxBullet(type: Int, data: String) {
        MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { giftMsgJson ->
            if (giftMsgJson.member == null) return@parseAsync
            // A null gift here means gift_map has no entry for gift_id, or the message has no
            // gift_map.
            val giftJson = giftMsgJson.gift_map?.get(giftMsgJson.gift_id)

            // Missing config: if a gift config is already cached, this toasts once; if not, it
            // fetches the gift list to fill the cache. isShowSupport limits this to the first such
            // message.
            if (giftJson == null) {
                if (!isShowSupport) {
                    if (LiveConfig.giftConfig != null) {
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_not_support))
                    } else {
                        roomApi.giftList(roomJson?.mid, roomDetailJson!!.room_info.room_id).mainThread().subscribe({
                            LiveConfig.giftConfig = it.gifts
                        }, {})
                    }
                    isShowSupport = true
                }
                return@parseAsync
            }

            // Messages with show_type 1 sent by the current user are dropped.
            if (giftMsgJson.show_type == 1 && HiyaBase.isSelf(giftMsgJson.member?.id)) {
                return@parseAsync
            }

            giftMsgJson.member = giftMsgJson.member
            giftMsgJson.thumbUrl = giftJson.thumb_url
            giftMsgJson.name = giftJson.name
            giftMsgJson.show_url = giftJson.show_url
            giftMsgJson.type = giftJson.type
            giftMsgJson.sound = giftJson.sound
            giftMsgJson.svga_avatar_key = giftJson.svga_avatar_key
            giftMsgJson.avatar_location = giftJson.avatar_location
            giftMsgJson.show_effect_avatar = giftJson.show_effect_avatar
            giftMsgJson.activity = giftJson.activity
            // For all-mic boxes, counts from critical_blind_gift_list are added into the matching
            // blind_gift_list entries by gift_id. For example, a blind list {A:2, B:1} with
            // critical {A:3} becomes {A:5, B:1}. A null gift_cnt stays null.
            if (giftMsgJson.is_all) {
                giftMsgJson.time = System.currentTimeMillis()
                val msgJson = MsgJson()
                //设置关键的全麦消息
                giftMsgJson.critical_blind_gift_list?.forEach { giftJson ->

                    giftMsgJson.blind_gift_list?.forEach { giftItemJson ->
                        if (giftJson.gift_id == giftItemJson.gift_id) {
                            //判断礼物是否一样才相加数量
                            giftItemJson.gift_cnt = giftItemJson.gift_cnt?.plus(giftJson.gift_cnt ?: 0L)
                        }
                    }
                }

                msgJson.giftMsgJson = giftMsgJson
                msgJson.type = LiveAction.ACTION_GIFT_BOX_BULLET
                liveBulletView.addMsg(msgJson)
                return@parseAsync
            } else {

                // The receivers are copied into a new list before the loop.
                val memberJsons = ArrayList<MemberJson>()
                memberJsons.addAll(giftMsgJson.to_members ?: ArrayList())

                // All per-receiver bullets of one message get this same timestamp.
                var time = System.currentTimeMillis()
                memberJsons.forEach { to_member ->
                    MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { giftMsgJson ->
                        giftMsgJson.to_members = arrayListOf()

                        giftMsgJson.giftJson = giftJson
                        giftMsgJson.to_members?.add(to_member)
                        val msgJson = MsgJson()
                        msgJson.time = time
                        msgJson.giftMsgJson = giftMsgJson
                        msgJson.type = LiveAction.ACTION_GIFT_BOX_BULLET
                        liveBulletView.addMsg(msgJson)
                    }
                }
            }
        }
    }

    /**
     * Shows the lucky-gift guide once per install, anchored to the gift button. It is posted so
     * the button has been laid out first. While open, the guide is registered in
     * touchClearLayout.viewList so clear-screen moves it, and the dismiss callback unregisters it.
     */
    fun showLuckyGiftGuide(ivGift: View?) {
        if (AppInstances.getCommonPreference()
                .getInt("key_is_show_lucky_gift_guide", 0) < 1 && ivGift != null
        ) {
            // The pref is written after show(), inside the same post, so the guide is marked as
            // seen only once it has been built.
            ivGift.post {
                luckyGiftGuideSheet = LuckyGiftGuideSheet(
                    context as Activity,
                    content,
                    ivGift,
                    {
                        luckyGiftGuideSheet?.let { touchClearLayout?.viewList?.remove(it) }
                    }
                ).show()
                // let skips registration when no guide was created.
                luckyGiftGuideSheet?.let { touchClearLayout?.viewList?.add(it) }
                AppInstances.getCommonPreference()
                    .edit().putInt("key_is_show_lucky_gift_guide", 1).apply()
            }
        }
    }

    /**
     * Handles badge first-message bullets, taking the gift from the message's gift field instead
     * of a map. Missing config follows the same toast-or-refetch rule as the other gift handlers.
     * All-member messages become a single bullet; otherwise one re-parsed copy per receiver is
     * added.
     */
    fun onGiftBadgeFirstBullet(type: Int, data: String) {
        MoshiUtils.parseAsync(
            data,
            GiftMsgJson::class.java
        ) { giftMsgJson: GiftMsgJson ->
            if (giftMsgJson.member == null) {
                return@parseAsync
            }
            val gift = giftMsgJson.gift
            if (gift == null) {
                if (!isShowSupport) {
                    if (LiveConfig.giftConfig != null) {
                        ToastUtil.showLENGTH_SHORT(
                            resources.getString(
                                R.string.gift_not_support
                            )
                        )
                    } else {
                        mainThread(
                            roomApi.giftList(
                                roomJson?.mid,
                                roomDetailJson!!.room_info.room_id
                            )
                        )
                            .subscribe({ json: GiftUserJson ->
                                LiveConfig.giftConfig = json.gifts
                            }) { }
                    }

                    isShowSupport = true
                }
                return@parseAsync
            }
            giftMsgJson.member = giftMsgJson.member
            giftMsgJson.thumbUrl = gift.thumb_url
            giftMsgJson.name = gift.name
            giftMsgJson.show_url = gift.show_url
            giftMsgJson.type = gift.type
            giftMsgJson.sound = gift.sound
            giftMsgJson.svga_avatar_key = gift.svga_avatar_key
            giftMsgJson.avatar_location = gift.avatar_location
            giftMsgJson.show_effect_avatar = gift.show_effect_avatar
            giftMsgJson.activity = gift.activity
            if (giftMsgJson.is_all) {
                //送给全部用户
                giftMsgJson.time = System.currentTimeMillis()
                val msgJson = MsgJson()
                msgJson.giftMsgJson = giftMsgJson
                msgJson.type = LiveAction.ACTION_GIFT_BADGE_FIRST_MESSAGE
                liveBulletView.addMsg(msgJson)
                return@parseAsync
            }
            val toMembers = ArrayList<MemberJson>()
            toMembers.addAll(giftMsgJson.to_members ?: ArrayList())
            // Each copy takes time and then increments it, so bullets get distinct, increasing
            // times in callback order. For example, a start of 1000 with three receivers gives
            // 1000, 1001 and 1002.
            var time = System.currentTimeMillis()
            for (toMember in toMembers) {
                // One bullet per receiver, each parsed from the same message
                MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { memberGiftMsgJson: GiftMsgJson ->
                    memberGiftMsgJson.thumbUrl = gift.thumb_url
                    memberGiftMsgJson.name = gift.name
                    memberGiftMsgJson.to_members = arrayListOf(toMember)
                    memberGiftMsgJson.time = time++
                    val msgJson = MsgJson()
                    msgJson.giftMsgJson = memberGiftMsgJson
                    msgJson.type = LiveAction.ACTION_GIFT_BADGE_FIRST_MESSAGE
                    liveBulletView.addMsg(msgJson)
                }
            }
        }
    }

    /**
     * Handles badge open messages. It differs from onGiftBadgeFirstBullet in having no all-member
     * branch: every message is split per receiver, so an empty to_members list adds nothing.
     */
    fun onGiftBadgeBullet(type: Int, data: String) {
        MoshiUtils.parseAsync(
            data,
            GiftMsgJson::class.java
        ) { giftMsgJson: GiftMsgJson ->
            if (giftMsgJson.member == null) {
                return@parseAsync
            }
            val gift = giftMsgJson.gift
            if (gift == null) {
                if (!isShowSupport) {
                    if (LiveConfig.giftConfig != null) {
                        ToastUtil.showLENGTH_SHORT(
                            resources.getString(
                                R.string.gift_not_support
                            )
                        )
                    } else {
                        mainThread(
                            roomApi.giftList(
                                roomJson?.mid,
                                roomDetailJson!!.room_info.room_id
                            )
                        )
                            .subscribe({ json: GiftUserJson ->
                                LiveConfig.giftConfig = json.gifts
                            }) { }
                    }

                    isShowSupport = true
                }
                return@parseAsync
            }
            giftMsgJson.member = giftMsgJson.member
            giftMsgJson.thumbUrl = gift.thumb_url
            giftMsgJson.name = gift.name
            giftMsgJson.show_url = gift.show_url
            giftMsgJson.type = gift.type
            giftMsgJson.sound = gift.sound
            giftMsgJson.svga_avatar_key = gift.svga_avatar_key
            giftMsgJson.avatar_location = gift.avatar_location
            giftMsgJson.show_effect_avatar = gift.show_effect_avatar
            giftMsgJson.activity = gift.activity
            // One re-parsed copy per receiver, with times incrementing from now as in
            // onGiftBadgeFirstBullet.
            val toMembers = ArrayList<MemberJson>()
            toMembers.addAll(giftMsgJson.to_members ?: ArrayList())
            var time = System.currentTimeMillis()
            for (toMember in toMembers) {
                // One bullet per receiver, each parsed from the same message
                MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { memberGiftMsgJson: GiftMsgJson ->
                    memberGiftMsgJson.thumbUrl = gift.thumb_url
                    memberGiftMsgJson.name = gift.name
                    memberGiftMsgJson.to_members = arrayListOf(toMember)
                    memberGiftMsgJson.time = time++
                    val msgJson = MsgJson()
                    msgJson.giftMsgJson = memberGiftMsgJson
                    msgJson.type = LiveAction.ACTION_GIFT_BADGE_FIRST_MESSAGE
                    liveBulletView.addMsg(msgJson)
                }
            }
        }
    }

    /**
     * Each upgrade message builds and shows a new sheet and keeps it in roomUpgradeSheet.
     */
    private fun onRoomUpgrade(data: String) {
        MoshiUtils.parseAsync(
            data,
            RoomUpgradeMsgJson::class.java
        ) { msgJson: RoomUpgradeMsgJson ->
            roomUpgradeSheet =
                RoomUpgradeSheet(context as Activity, msgJson)
            if (roomUpgradeSheet != null) {
                roomUpgradeSheet!!.showOption()
            }
        }
    }

    /**
     * Adds the message to the bullet list with its type overwritten to the handled action.
     */
    private fun onBulletNewGift(data: String) {
        MoshiUtils.parseAsync(
            data,
            MsgJson::class.java
        ) { msgJson: MsgJson ->
            msgJson.type = LiveAction.ACTION_BULLET_NEW_GIFT
            liveBulletView.addMsg(msgJson)
        }
    }

    /**
     * Adds the broadcast bullet, then plays a thank animation over the mic seat of at_member. The
     * seat position comes from the maps that initMicLocation fills.
     */
    private fun onBulletAriShareBroadcast(data: String) {
        MoshiUtils.parseAsync(
            data,
            MsgJson::class.java
        ) { msgJson: MsgJson ->
            msgJson.type = LiveAction.ACTION_ARI_SHARE_BROADCAST
            liveBulletView.addMsg(msgJson)
            // at_member's seat; a missing id is looked up as 0.
            val mic = RoomInstance.getInstance().getMic(msgJson.at_member?.id ?: 0L)
            if (mic == null || mic.pos != -1) {
                val location = RoomViewInstance.getInstance().micLocation[mic?.pos]

                val userImageSize = RoomViewInstance.getInstance().micAvatarLocation[mic?.pos] ?: 0
                val x = location?.x
                // micLocation holds the avatar centre and micAvatarLocation its half width, so
                // subtracting them gives the avatar's top edge. For example, a centre y of 500
                // with a half width of 36 gives y = 464.
                val y = (location?.y ?: 0) - userImageSize//移动至头像处

                var liveAriShareThankSheet = LiveAriShareThankSheet(context as Activity, x,y,msgJson.emoji)
                liveAriShareThankSheet.showInOption()
            }
        }
    }

    /**
     * Adds the message to the bullet list with its type overwritten to the handled action.
     */
    private fun onBulletGetAriShare(data: String) {
        MoshiUtils.parseAsync(
            data,
            MsgJson::class.java
        ) { msgJson: MsgJson ->
            msgJson.type = LiveAction.ACTION_GET_ARI_SHARE
            liveBulletView.addMsg(msgJson)
        }
    }

    private fun onBulletAriGuide(data:String){
        MoshiUtils.parseAsync(
            data,
            MsgJson::class.java
        ) { msgJson: MsgJson ->
            msgJson.type = LiveAction.ACTION_ARI_GUIDE_MES
            liveBulletView.addMsg(msgJson)
        }
    }

    /**
     * The type is set before handing the message over, so the shared push view can tell box, world
     * and lucky-turntable banners apart.
     */
    private fun onBoxPush(data: String) {
        MoshiUtils.parseAsync(
            data,
            PushMsgJson::class.java
        ) { pushMsgJson: PushMsgJson ->
            pushMsgJson.type = LiveAction.ACTION_BOX
            if (live_push_view != null) {
                live_push_view!!.onTurnTablePush(pushMsgJson)
            }
        }
    }

    private fun onWorldPush(data: String) {
        MoshiUtils.parseAsync(
            data,
            PushMsgJson::class.java
        ) { pushMsgJson: PushMsgJson ->
            pushMsgJson.type = LiveAction.ACTION_WORLD_PUSH
            if (live_push_view != null) {
                live_push_view!!.onTurnTablePush(pushMsgJson)
            }
        }
    }

    /**
     * Wraps the push in a MsgJson so it shows in the bullet list rather than as a banner.
     */
    private fun onBoxPushBullet(data: String) {
        MoshiUtils.parseAsync(
            data,
            PushMsgJson::class.java
        ) { pushMsgJson: PushMsgJson ->
            val msgJson = MsgJson()
            msgJson.type = LiveAction.ACTION_BOX_BULLET
            msgJson.pushMsgJson = pushMsgJson
            liveBulletView.addMsg(msgJson)
        }
    }

    private fun onLuckyTurntable(data: String) {
        MoshiUtils.parseAsync(
            data,
            PushMsgJson::class.java
        ) { pushMsgJson: PushMsgJson ->
            pushMsgJson.type = LiveAction.ACTION_LUCKY_TURNTABLE
            if (live_push_view != null) {
                live_push_view!!.onTurnTablePush(pushMsgJson)
            }
        }
    }

    // Handlers that parse and dispatch live-room push messages, gifts, props and chat sends.
    private fun onVideoCrazyPartytable(data: String) {
        // When the facetime switch is missing or not 1, the message is dropped without being
        // parsed.
        val facetime_switch = LiveConfig.liveConfig.bottom_tab_facetime_switch
        if (facetime_switch != null && facetime_switch == 1) {
            MoshiUtils.parseAsync(data, FacetimeCrazyPartyStreamerJson::class.java) { json ->
                val pushMsgJson = PushMsgJson()
                pushMsgJson.facetimeCrazyPartyStreamerJson = json
                live_push_view?.onTurnTablePush(pushMsgJson)
            }
        }
    }

    /**
     * Wraps the badge data in an empty push message so the shared push view can show it as a
     * banner.
     */
    private fun onGiftBadge(data: String) {
        MoshiUtils.parseAsync(data, GiftBadgeJson::class.java) { giftBadgeJson ->
            val pushMsgJson = PushMsgJson()
            pushMsgJson.giftBadgeJson = giftBadgeJson
            live_push_view?.onTurnTablePush(pushMsgJson)
        }
    }

    /**
     * A turntable result for this room, whether named in activity_ids or as room_id, becomes a
     * bullet with the win count (0 when missing). Results for other rooms go to the push banner.
     */
    private fun onTurntablePush(data: String) {
        MoshiUtils.parseAsync(data, PushMsgJson::class.java) { json ->
            val playIdList = json.activity_ids
            // The check reads as (ids present and containing this room) or (room_id is this room).
            if (playIdList != null && playIdList.contains(RoomInstance.getInstance().roomId) || json.room_id == RoomInstance.getInstance().roomId) {
                val bulletMsgJson = MsgJson()
                bulletMsgJson.member = json.member
                val win_cnt = json.win_cnt
                bulletMsgJson.number = if (win_cnt != null) win_cnt else 0
                bulletMsgJson.type = LiveAction.ACTION_TURNTABLE_PUSH
                liveBulletView.addMsg(bulletMsgJson)
            } else {
                live_push_view?.onTurnTablePush(json)
            }
        }
    }

    /**
     * Adds a step for room-entry messages: the raw data is also parsed as CpMsgJson and passed to
     * the entry view, but only when that view reports isAdd().
     */
    override fun addBulletMsg(type: Int, data: String, onSuccess: (MsgJson) -> Unit) {
        super.addBulletMsg(type, data) { json ->
            if (json.type == LiveAction.ACTION_ROOM_IN) {
                if (liveEnterView != null && liveEnterView!!.isAdd()) {
                    MoshiUtils.parseAsync(data, CpMsgJson::class.java) { cpMsgJson ->
                        liveEnterView?.addMsg(json, cpMsgJson)
                    }
                }
            }
        }
    }

    /**
     * Props use their own config lookup through checkPropsSupport. A supported prop gets the
     * config's display fields and a current timestamp, then goes to the props view.
     */
    fun onProps(type: Int, data: String) {
        MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { giftMsgJson ->
            val giftConfig: GiftJson? = checkPropsSupport(giftMsgJson.id)
            //不支持该礼物，弹Toast
            if (giftConfig == null) {
                // Unlike the gift handlers this has no one-time guard: every unsupported prop
                // either toasts or restarts the config load, depending on whether the property
                // list is loaded.
                if (LiveConfig.get_fmrc_property_list != null) {
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_not_support))
                } else {
                    LiveConfigHelper.startConfig(BaseApplication.getAppContext())
                }
                return@parseAsync
            }
            giftMsgJson.thumbUrl = giftConfig.thumb_url
            giftMsgJson.name = giftConfig.name
            giftMsgJson.show_url = giftConfig.show_url
            giftMsgJson.type = giftConfig.type
            giftMsgJson.sound = giftConfig.sound
            giftMsgJson.svga_avatar_key = giftConfig.svga_avatar_key
            giftMsgJson.avatar_location = giftConfig.avatar_location
            giftMsgJson.show_effect_avatar = giftConfig.show_effect_avatar
            giftMsgJson.activity = giftConfig.activity
            giftMsgJson.time = System.currentTimeMillis()
            livePropsView.onGiftMsg(giftMsgJson)
        }
    }

    /**
     * Handles normal, all-mic and notify gift messages. PK gifts, messages without a sender and
     * self-sent show_type 1 messages are dropped, and missing config uses the shared
     * toast-or-refetch rule. After the config fields are copied, the message goes to the effect
     * queue, the gift view or the push banner depending on type and is_all. PK boom, centre, lucky
     * and mic lucky animations follow.
     */
    fun onGift(type: Int, data: String) {
        XLLog.d("onGift", "--- $data")
        MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { giftMsgJson ->
            if (giftMsgJson.pk_gift == true) return@parseAsync
            //送礼人为空，return
            if (giftMsgJson.member == null) {
                return@parseAsync
            }
            //show_type 为 1 且送礼人是自己，return
            if (giftMsgJson.show_type == 1 && HiyaBase.isSelf(giftMsgJson.member?.id)) {
                return@parseAsync
            }
            // The gift config embedded in the message; its absence is treated as an unsupported
            // gift.
            val gift: GiftJson? = giftMsgJson.gift
            //礼物配置缺失：提示一次，必要时重新拉取礼物列表
            if (gift == null) {
                if (!isShowSupport) {
                    if (LiveConfig.giftConfig != null) {
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_not_support))
                    } else {
                        roomApi.giftList(roomJson?.mid, roomDetailJson!!.room_info.room_id)
                            .mainThread()
                            .subscribe({ json: GiftUserJson -> LiveConfig.giftConfig = json.gifts }, { })
                    }
                    isShowSupport = true
                }
                return@parseAsync
            }
            giftMsgJson.thumbUrl = gift.thumb_url
            giftMsgJson.name = gift.name
            giftMsgJson.show_url = gift.show_url
            giftMsgJson.hd_show_url = gift.hd_show_url
            giftMsgJson.type = gift.type
            giftMsgJson.sound = gift.sound
            giftMsgJson.svga_avatar_key = gift.svga_avatar_key
            giftMsgJson.avatar_location = gift.avatar_location
            giftMsgJson.show_effect_avatar = gift.show_effect_avatar
            giftMsgJson.activity = gift.activity
            giftMsgJson.to_mid_show_url = gift.to_mid_show_url
            giftMsgJson.avatars = giftMsgJson.gift?.avatars
            giftMsgJson.blind_level = gift.blind_level
            giftMsgJson.time = System.currentTimeMillis()
            // For a non-all gift only the first receiver is used, so toMemberList holds zero or
            // one member.
            if (!giftMsgJson.is_all) {
                val toMemberList = ArrayList<MemberJson>()
                if (giftMsgJson.to_members != null && giftMsgJson.to_members!!.size > 0) {
                    toMemberList.add(giftMsgJson.to_members?.get(0)!!)
                }
                var currentTime = System.currentTimeMillis()
                // Notify messages never enter the effect queue. Others enter it here only when the
                // copied type is 4.
                if (type != LiveAction.ACTION_GIFT_NOTIFY) {
                    if (giftMsgJson.type == 4) {
                        EffectManager.getInstance().addGiftMsg(giftMsgJson)
                    }
                }
                //每个收礼人单独展示一份礼物消息
                for (toMember in toMemberList) {
                    // The raw data is parsed again so the copy shown in the gift view is
                    // independent of giftMsgJson. The copy takes the config's display fields and a
                    // single receiver.
                    MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { memberGiftMsgJson ->
                        memberGiftMsgJson.thumbUrl = gift.thumb_url
                        memberGiftMsgJson.name = gift.name
                        memberGiftMsgJson.show_url = gift.show_url
                        // Takes the type already copied from the config rather than the parsed
                        // value.
                        memberGiftMsgJson.type = giftMsgJson.type
                        memberGiftMsgJson.to_members = arrayListOf(toMember)
                        memberGiftMsgJson.time = currentTime++
                        if (type == LiveAction.ACTION_GIFT_NOTIFY) {
                            onGiftNotify(memberGiftMsgJson)
                        } else {
                            live_gift_new_view?.onGiftMsg(memberGiftMsgJson)
                        }
                    }
                }
            } else {
                //推送的礼物
                if (type == LiveAction.ACTION_GIFT_NOTIFY) {
                    // All-member notify messages go to the push banner as they are.
                    onGiftNotify(giftMsgJson)
                } else {
                    // All-member gifts enter the effect queue for any type other than 0, a wider
                    // rule than the type 4 check used for single receivers.
                    if (giftMsgJson.type != 0) {
                        EffectManager.getInstance().addGiftMsg(giftMsgJson)
                    }
                    live_gift_new_view?.onGiftMsg(giftMsgJson)
                }
            }
            // For each receiver who is on a mic, the PK bar shows a boom on that receiver's side:
            // 2 for a red seat, 1 for a blue one, and none for other seats.
            if (type == LiveAction.ACTION_GIFT) {
                val toMembers = giftMsgJson.to_members
                if (toMembers != null) {
                    for (j in toMembers.indices) {
                        if (RoomInstance.getInstance().isInMic(toMembers[j].id)) {
                            XLLog.d("mars_tt", toMembers[j].id.toString())
                            val microphone: AppBaseMicrophoneView? =
                                microphone?.getMicrophone(toMembers[j].id)
                            val playPkAnim = microphone?.playPkAnim()
                            if (microphone != null && microphone.isPkRed()) {
                                pkNewView?.boomAnim(2, playPkAnim ?: "")
                            } else if (microphone != null && microphone.isPkBlue()) {
                                pkNewView?.boomAnim(1, playPkAnim ?: "")
                            }
                        }
                    }
                }
            }
            // Type 0 gifts also get the centre animation, whatever the receiver setup.
            if (giftMsgJson.type == 0) {
                live_gift_new_view?.addCenterAnim(giftMsgJson)
            }
            if (type == LiveAction.ACTION_GIFT || type == LiveAction.ACTION_GIFT_ALL) {
                live_gift_new_view?.onLuckGift(giftMsgJson)
            }
            // Receivers listed in lucky_recv_mids play the lucky animation on their seats.
            microphone?.startLuckAni(giftMsgJson.lucky_recv_mids)
        }

    }

    /**
     * Received-gift pushes are handed to a GiftRecvCallback built with this view and the message
     * type.
     */
    fun onGiftRecv(type: Int, data: String) {
        MoshiUtils.parseAsync(data, RecvGiftPushJson::class.java) { recvGiftPushJson ->
            GiftRecvCallback(type, this).invoke(recvGiftPushJson)
        }
    }

    /**
     * Wraps a gift message in a push so it shows as a banner instead of in the gift view.
     */
    fun onGiftNotify(data: GiftMsgJson?) {
        val pushMsgJson = PushMsgJson()
        pushMsgJson.giftMsgJson = data
        live_push_view?.onTurnTablePush(pushMsgJson)
    }

    /**
     * Sends what the user typed. Type 0 is a normal chat line, 1 a fly bullet, 2 a broadcast and 3
     * an ari push. Each result handler below updates hints and counters.
     */
    override fun onSend(content: String, type: Int, atMemberJson: MemberJson?) {
        when (type) {
            0 -> {
                // The input is cleared before the request is sent.
                inputBulletView.clearEtInput()
                roomApi.liveSendText(
                    content,
                    roomJson?.room_id,
                    atMemberJson?.id
                )?.mainThread()?.let {
                    it.subscribe(
                        { memberJson: FamilApplyMemberJson? ->
                            val chatJson = MsgJson()
                            chatJson.type = LiveAction.ACTION_BULLET
                            chatJson.msg = content
                            if (memberJson?.member != null) {
                                // The echoed bullet gets the sender's role: 1 for the room owner,
                                // 2 for an admin, 0 otherwise. For example, an admin who is not
                                // the owner shows as 2.
                                memberJson.member?.group_role =
                                    if (RoomInstance.getInstance().isFangzhu()) 1 else if (RoomInstance.getInstance().isAdmin()) 2 else 0
                            }
                            chatJson.member = memberJson?.member
                            chatJson.at_member = atMemberJson
                            liveBulletView.addMsg(chatJson)
                        }, { throwable: Throwable -> ToastUtil.showLENGTH_SHORT(throwable.message) }
                    )
                }
            }
            // On success, onSendFlyDmk adjusts the remaining counts; errors are shown as a toast.
            1 -> {
                roomApi.liveFlyDmk(
                    RoomInstance.getInstance().roomId,
                    content, if (atMemberJson != null) atMemberJson.id else null
                ).mainThread().subscribe(
                    { json: FlyDmkJson ->
                        onSendFlyDmk(json)
                    }, { throwable: Throwable -> onSendFlyDmkError(throwable) }
                )
            }
            // Only the returned count is used, to update the input hint.
            2 -> {
                roomApi.sendFlyDmk(RoomInstance.getInstance().roomId, content).mainThread().subscribe(
                    { json: BroadCastDmkJson ->
                        onSendBroadcast(json)
                    }, { throwable: Throwable -> onSendBroadcastError(throwable) })
            }
            // onSendPush decrements the local push count.
            3 -> {
                roomApi.ariPush(content, RoomInstance.getInstance().roomId).mainThread().subscribe(
                    { json: PushJson ->
                        onSendPush(json)
                    }, { throwable: Throwable -> onSendPushError(throwable) })

            }
        }
        // Tracked for every call, including type values no branch handles.
        AdjustEventTracker.sendLiveChat()
    }

    // Network check: records the round trip of the check request as a stat event
    val checkNetRunnable: Runnable = Runnable {
        // Read back when the response arrives to get the round-trip duration.
        initTime = System.currentTimeMillis()
        roomApi.netCheck()
            .mainThread()
            .subscribe({ checkNetJson: NetCheckJson ->
                val map = HashMap<String, Any?>()
                map["url"] = "/stat/check"
                map["duration"] = System.currentTimeMillis() - initTime
                map["request_time"] = checkNetJson.request_time
                map["response_time"] = System.currentTimeMillis() - checkNetJson.server_time
                context.liveEvent("check", "network", map)
            }, { })
    }


    /**
     * Records the on-screen geometry of every mic seat. The work is posted so it runs after
     * layout. The results are stored in RoomViewInstance maps keyed by mic position: avatar
     * centre, half width, voice-animation origin and voice width. After that it runs any pending
     * follow-up-mic request.
     */
    open fun initMicLocation() {
        post {
            microphone?.getMics()?.forEach { child ->
                val location = IntArray(2)
                child.avatarView?.getLocationOnScreen(location)
                // Half the avatar width, or dp36 when the view has not been measured. For example,
                // an avatar at (100, 400) that is 72 px wide gives centre (136, 436) and a stored
                // half width of 36.
                var width = (child.avatarView?.width ?: 0) / 2
                if (width <= 0) {
                    width = dp36
                }

                // The voice animation stores its top-left corner and full width, not a centre.
                val locationVoice = IntArray(2)
                child.ivLottieVoice?.getLocationOnScreen(locationVoice)
                var widthVoice = child.ivLottieVoice?.width ?: 0
                if (widthVoice <= 0) {
                    widthVoice = dp36
                }
                // Seats without micJson are skipped, since there is no position to key them by.
                child.micJson?.let { micJson ->
                    RoomViewInstance.getInstance().micLocation[micJson.pos] =
                        UserLocation(location[0] + width, location[1] + width)
                    RoomViewInstance.getInstance().micVoiceLocation[micJson.pos] =
                        UserLocation(locationVoice[0], locationVoice[1])
                    RoomViewInstance.getInstance().micVoiceWidth[micJson.pos] = widthVoice
                    RoomViewInstance.getInstance().micAvatarLocation[micJson.pos] = width
                }
            }
            // The follow request is sent at most once, because follow_mid is zeroed right after,
            // whatever the outcome.
            if ((follow_mid ?: 0L) > 0L) {
                if (!RoomInstance.getInstance().isInMic() && isUpMic == true) {
                    RoomHeartManager.getInstance()
                        .liveForceUpMic(-1, "follow", follow_mid)
                }
                follow_mid = 0
            }
            showNewGift()
        }
    }

    /**
     * Shows a floating guide above a mic seat. Before the first network check has run (initTime
     * 0), the request is queued in micGuideList instead. Only MicrophoneParentBaseView panels can
     * place it.
     */
    fun showMicGuide(pos: Int, mid: Long, title: String) {
        if (initTime > 0) {
            (microphone as? MicrophoneParentBaseView)?.let { parentBase ->
                val childAvatar = parentBase.getMicrophonePos(pos)
                val location = IntArray(2)
                childAvatar?.getLocationOnScreen(location)
                val guideView = UserMicGuideChildView(context)
                guideView.mid = mid
                // In right-to-left layouts, marginStart counts from the right edge, so the
                // distance is screen width minus the seat's x minus the mic width.
                val width: Int =
                    if (Language2Util.isRtl()) UIUtils.getScreenWidth() - location[0] - parentBase.microphoneWidth
                    else location[0]
                // Shifts the guide 2dp toward the start, clamped at 0. For example, x = 200 with
                // dp2 = 6 gives 194, and x = 4 gives 0.
                val start: Int = if (width >= dp2) width - dp2 else 0
                val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    dp36
                )
                params.marginStart = start
                // Places the 36dp-tall guide directly above the seat, with the status bar height
                // subtracted from the screen y. For example, y = 500, dp36 = 108 and a 72 px
                // status bar give a top margin of 320.
                params.topMargin =
                    location[1] - dp36 - StatusBarHeightUtil.getStatusBarHeight(context)
                params.gravity = Gravity.START
                guideView.tag = pos
                guideView.setTitle(title)
                fl_drag.addView(guideView, params)
                guideView.startAnim()
            }
        } else {
            // The queued entry keeps pos, mid as id, and title so the guide can be rebuilt later.
            val obj = JSONObject()
            obj.put("pos", pos)
            obj.put("id", mid)
            obj.put("title", title)
            micGuideList.add(obj)
        }
    }

    /**
     * Status 1 is a success: one use is taken from the aristocracy fly counts, then the hint
     * refreshes and the input clears. Status 2 means not enough balance and opens the wallet with
     * the required recharge amount. Any other status leaves the input as it is.
     */
    private fun onSendFlyDmk(json: FlyDmkJson?) {
        if (json != null && json.status == 1) {
            // Uses the dedicated fly_dmk_cnt first and the general count only when that is
            // exhausted. For example, counts of 2 and 5 become 1 and 5, while 0 and 5 become 0 and
            // 4.
            if ((RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_cnt
                    ?: 0) > 0
            ) {
                RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_cnt =
                    (RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_cnt
                        ?: 1) - 1
            } else if ((RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_gener_cnt
                    ?: 0) > 0
            ) {
                RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_gener_cnt =
                    (RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_gener_cnt
                        ?: 1) - 1
            }
            inputBulletView.updateHint()
            inputBulletView.clearEtInput()
        } else if (json?.status == 2) {
            // The wallet opens with recharge_num as the amount needed.
            ToastUtil.showLENGTH_LONG_CENTER(R.string.Insufficient_balance)
            HiyaBase.openWallet(context, "buy_fly_comment", json.recharge_num, fromPage = "paidbarrage")
        }
    }

    private fun onSendFlyDmkError(e: Throwable) {
        ToastUtil.showLENGTH_SHORT(e)
    }

    /**
     * The server's remaining count becomes the new hint.
     */
    private fun onSendBroadcast(json: BroadCastDmkJson?) {
        inputBulletView.updateHint(json?.cnt)
        inputBulletView.clearEtInput()
    }

    private fun onSendBroadcastError(e: Throwable) {
        ToastUtil.showLENGTH_SHORT(e)
    }

    /**
     * Takes one push from the local count and clamps it at 0: for example, 0 becomes -1 and is
     * then reset to 0. A null count stays null.
     */
    private fun onSendPush(json: PushJson?) {
        RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt =
            RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt?.minus(1)
        // Clamps a count that went below zero back to 0.
        if ((RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt ?: 0) < 0) {
            RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt = 0
        }
        inputBulletView.updateHint(RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt)
        inputBulletView.clearEtInput()
        ToastUtil.showLENGTH_SHORT(json?.msg)
    }

    private fun onSendPushError(e: Throwable) {
        ToastUtil.showLENGTH_SHORT(e)
    }


    /**
     * Lifts the content above the soft keyboard. It does nothing before the room is joined, while
     * the gift-count input sheet is added, or while the gift sheet is showing. After moving the
     * content it re-measures the mic seats, because the translation moves every avatar on screen;
     * that step is skipped while exiting.
     */
    override fun onHeightChange(visible: Boolean, softInputHeight: Int) {
        if (!RoomInstance.getInstance().isJoin) {
            return
        }
        val cntSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_input_gift_cnt
        )
        // That sheet handles its own keyboard, so the content must not move under it.
        if (cntSheet != null && cntSheet.isAdded) {
            return
        }
        if (LiveGiftSheet.IS_SHOW) {
            return
        }
        // When any sheet listed in haveNoShowSheet is open, the content is reset to 0 even while
        // the keyboard is visible.
        val haveNoShowSheet = haveNoShowSheet()
        if (visible && !haveNoShowSheet) {
            content?.translationY = (-softInputHeight - bottomMargin).toFloat()
        } else {
            content?.translationY = 0f
        }
        // The posted re-measure runs after the new translation has been applied.
        if (!isExit) {
            initMicLocation()
        }
    }

    /**
     * Returns true while exiting or while any of the four sheets is found: pick song, PK pick
     * song, broadcast or special pick song. A true result keeps onHeightChange from lifting the
     * content.
     */
    fun haveNoShowSheet(): Boolean {
        if (isShowExit) {
            return true
        }

        val pickSongSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_pick_song_sheet
        ) as LiveBottomPickSongSheet?

        val pkPickSongSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_pk_pick_song_sheet
        ) as LiveBottomPkPickSongSheet?

        val broadcastSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_broadcast
        ) as LiveBottomBroadCastSheet?

        val specialPickSongSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_song_special_sheet
        ) as LiveBottomSpecialPickSongSheet?

        return pickSongSheet != null
                || specialPickSongSheet != null
                || broadcastSheet != null
                || pkPickSongSheet != null

    }

    /**
     * Called on every room detail update. The first call also fills the bullet list, runs the
     * subclass's initOthers, checks for a pending room upgrade and schedules the network check 5 s
     * later.
     */
    override fun setRoomData(roomDetailJson: RoomDetailJson?) {
        super.setRoomData(roomDetailJson)
        // isInit is set right after initOthers, so a later call never repeats this block.
        if (!isInit) {
            liveBulletView.setData()
            initOthers()
            isInit = true
            checkRoomUpgrade()
            postDelayed(checkNetRunnable, 5000)
        }
        // setIncome is a no-op here unless a subclass overrides it.
        setIncome(roomJson?.income)
        // The activity red dot stays visible until the activity button has been tapped once; the
        // key defaults to -1.
        if (AppInstances.commonPreference.getInt(
                "key_bottom_activity_click",
                -1
            ) < 0
        ) {
            viewBottomActivityCircle?.visibility = View.VISIBLE
        } else {
            viewBottomActivityCircle?.visibility = View.GONE
        }

        // Only LiveGameActivity hosts get the room-init message on each update.
        if (context is LiveGameActivity) {
            addInitMsg(LiveAction.ACTION_ROOM_INIT)
        }
    }

    /**
     * Mic positions are re-measured only when the panel reports a change and is a birthday panel.
     * The unsupported-mic badge is updated on every call.
     */
    open fun setMicData(micRoomInfo: RoomMic?) {
        if (microphone?.setMicData(micRoomInfo) == true && microphone is BirthdayMicrophoneParentView) {
            initMicLocation()
        }
        setUnsupportedMic(micRoomInfo)
    }


    /**
     * Shows the upgrade sheet when the room's experience status is 1, using its level (0 when
     * missing) and unlock map. It runs once, from the first setRoomData, and not at all while
     * effects are stopped.
     */
    private fun checkRoomUpgrade() {
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        // A missing room_exp counts as status 0, so no sheet appears.
        val status = if (roomDetailJson?.room_info?.room_exp != null) roomDetailJson?.room_info?.room_exp!!.status else 0
        if (status == 1) {
            val level = if (roomDetailJson?.room_info?.room_exp != null) roomDetailJson?.room_info?.room_exp?.level else 0
            val unlockMap = if (roomDetailJson?.room_info?.room_exp != null) roomDetailJson?.room_info?.room_exp?.unlock_map else null
            val msgJson = RoomUpgradeMsgJson(level?:0, unlockMap)
            RoomUpgradeSheet(context as Activity, msgJson).showOption()
        }
    }

    /**
     * Toggles clear screen: hidden content is animated back, otherwise it is cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickClearScreen(event: ClickClearScreenEvent) {
        if (touchClearLayout?.isHide == true) touchClearLayout?.animShow() else touchClearLayout?.animClear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun comboShowGiftSheetEvent(event: ComboShowGiftSheetEvent) {
        // The lucky path passes mode -2, which makes showGiftInfo open the tab with tab_id 100003.
        if (event.showLuck) {
            showGiftInfo(RoomInstance.getInstance().getSendGiftMid(), event.from, mode = -2)
        } else {
            // A positive mid in the event targets that member; otherwise the current send target
            // is used. Both paths use flag 2 when a remind gift exists.
            if (thanZero(event.mid)) {
                showGiftInfo(
                    event.mid,
                    event.from,
                    mode = -1,
                    flag = if (RoomInstance.getInstance().remindGiftId > 0) 2 else 0,
                    giftId = RoomInstance.getInstance().remindGiftId
                )
            } else {
                showGiftInfo(
                    RoomInstance.getInstance().getSendGiftMid(),
                    event.from,
                    mode = -1,
                    flag = if (RoomInstance.getInstance().remindGiftId > 0) 2 else 0,
                    giftId = RoomInstance.getInstance().remindGiftId
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showFirstRecharage(event: ShowFirstRechargeEvent) {
        // Type 0 opens the new-user recharge sheet and type 1 the time-limited rights popup. Each
        // opens only when the matching banner flag is true.
        if (event.type == 0) {
            val dataJson = RoomViewInstance.getInstance().bannerDataJson
            if (dataJson != null && dataJson.is_first_recharge_pop == true) {
                showNewUserRechargeSheet(event.from)
            }
        } else if (event.type == 1) {
            val dataJson = RoomViewInstance.getInstance().bannerDataJson
            if (dataJson != null && dataJson.is_right_pack_popup == true) {
                showRightsPop(event.from)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickBigEmoji(event: ClickBigEmojiEvent) {
        // Sends a big emoji and reacts to the status. 2 offers to create a special one in the
        // shop, and 4 with a URL offers to open that URL. Anything else, including a null result,
        // adds an emoji bullet and plays the emoji on the current user's seat.
        roomApi.liveSendEmojis(event.json?.show_url, event.json?.type, roomDetailJson?.room_info?.room_id, event.json?.id)?.mainThread()?.subscribe(
            fun(data: StatusJson?) {
                // The dialogs cannot be cancelled by tapping outside, so the user must choose
                // cancel or confirm.
                if (data?.status == 2) {
                    GLAlertDialog.Builder(context).setMessage(context.resources.getString(R.string.Please_create_special)).setCancel(R.string.cancel, null).setCancelable(false).setConfirm(
                        R.string.Create
                    ) { HiyaBase.openShopActivity(context, "room", 3) }.show()
                } else if (data != null && data.status == 4 && !data.url.isNullOrEmpty()) {
                    GLAlertDialog.Builder(context).setMessage(data.succ_msg).setCancel(R.string.cancel, null).setCancelable(false).setConfirm(
                        R.string.Go
                    ) { HiyaBase.openActivityByUrl(context, data.url) }.show()
                } else {
                    // The bullet uses the member returned by the server and the event's show_url.
                    val msg = MsgJson()
                    msg.type = LiveAction.ACTION_EMOJI
                    msg.member = data?.member
                    msg.url = event.json?.show_url
                    liveBulletView.addMsg(msg)
                    val emojiMsgJson = EmojiMsgJson("", HiyaBase.getUser(), event.json?.show_url)
                    microphone?.onEmoji(emojiMsgJson)
                }
            },
            { throwable -> ToastUtil.showLENGTH_SHORT(throwable) })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickUserGift(event: ClickUserGiftEvent) {
        // From a send notice, a matching backpack item is tried first. The first item of type 1
        // with a remaining count and the requested gift id opens tab mode 20000 at that item's
        // index in the backpack list. With no match, the normal gift list is searched.
        if ("live_giftsend_notice" == event.from) {
            roomApi.liveBackPack(RoomInstance.getInstance().roomId)?.mainThread()?.subscribe(
                fun(json: BackPackListJson) {
                    val list = json.list
                    if (list != null) {
                        for (i in list.indices) {
                            val item = list[i]
                            // i is the item's position in the full backpack list, and it becomes
                            // the selected index.
                            if (item.type == 1 && (item.gift?.remain_cnt ?: 0) > 0 && item.gift?.id == event.gift_id) {
                                showGiftInfo(event.mid, event.from, i, 20000, giftId = event.gift_id)
                                return
                            }
                        }
                    }
                    // Reached only when no usable backpack item matched.
                    checkGiftListHasGift(event)
                },
                fun(throwable: Throwable) {
                    ToastUtil.showLENGTH_SHORT(throwable)
                })
        } else if ("live_danmaku_remind_new" == event.from) {
            // Opens with mode 20000 and the event's gift id.
            showGiftInfo(event.mid, event.from, mode = 20000, giftId = event.gift_id)
        } else {
            // Other sources open the default tab and pass the event's member list for
            // multi-receiver sending.
            showGiftInfo(event.mid, event.from, giftId = event.gift_id, midList = event.midList)
        }
    }

    /**
     * Searches every tab of the gift list for the requested gift and opens the sheet on it. The
     * index passed on leaves out status 0 items, and the tab index is passed as the mode. If the
     * gift is not found, the sheet opens with just the gift id, and showGiftInfo resolves the tab
     * itself.
     */
    private fun checkGiftListHasGift(event: ClickUserGiftEvent) {
        roomApi.giftList(event.mid, roomDetailJson!!.room_info.room_id)?.mainThread()?.subscribe(
            fun(json: GiftUserJson?) {
                val gifts = json?.gifts
                if (gifts != null) {
                    var i = 0
                    val giftCount = gifts.size
                    while (i < giftCount) {
                        val list = gifts[i].list
                        if (list != null) {
                            // gifts with status 0 are skipped in the shown index
                            var all = 0
                            var j = 0
                            val itemCount = list.size
                            while (j < itemCount) {
                                val item = list[j]
                                if (item.status == 0) {
                                    all++
                                } else if (item.id == event.gift_id) {
                                    // For example, a list [status 0, status 1, status 0, target]
                                    // finds the target at j = 3 after two hidden items, so index 1
                                    // is passed. A target whose own status is 0 is counted as
                                    // hidden and never matched.
                                    showGiftInfo(
                                        event.mid,
                                        event.from,
                                        j - all,
                                        i,
                                        giftId = event.gift_id
                                    )
                                    return
                                }
                                j++
                            }
                        }
                        i++
                    }
                }
                // Also reached when the list request returns no gifts.
                showGiftInfo(event.mid, event.from, giftId = event.gift_id)
            },
            fun(throwable: Throwable) {
                ToastUtil.showLENGTH_SHORT(throwable)
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventGiftMsg(event: GiftMsgEvent) {
        // Null, lucky and show_type 1 gift events add no bullet. Others are marked isShow before
        // being queued.
        if (event.giftJson == null) {
            return
        }
        if (event.giftJson?.lucky == true) {
            return
        }
        if (event.giftJson?.show_type == 1) {
            return
        }
        event.giftJson?.isShow = true

        val json = MsgJson()
        json.extra = 1
        json.giftMsgJson = event.giftJson
        json.type = LiveAction.ACTION_GIFT_BULLET
        // For a single-receiver gift, total_rate is taken from the cash_back_list entry for the
        // first receiver; if several entries match, the last one wins.
        if (event.giftJson?.is_all != true && (json.giftMsgJson?.to_members?.size ?: 0) > 0) {
            val cashBackList = json.giftMsgJson?.cash_back_list
            if (cashBackList != null) {
                for (cash in cashBackList) {
                    if (cash.member?.id == json.giftMsgJson?.to_members?.get(0)?.id) {
                        json.giftMsgJson?.total_rate = cash.rate.toLong()
                    }
                }
            }

        }

        // With received-gift data attached, the gift bullet is added with false and the received
        // bullet right after it. Otherwise only the gift bullet is added, with true.
        if (event.giftJson?.gfitRecv != null) {
            liveBulletView.addMsg(json, false)
            liveBulletView.addMsg(event.giftJson?.gfitRecv!!)
        } else {
            liveBulletView.addMsg(json, true)
        }
    }

    /**
     * The superclass is torn down first. This then ends everything that init, setRoomData and the
     * lazy views started: the input, EventBus, the queue and network-check runnables, the gift,
     * enter, push, fly, guizu and props views, the turntable and unsupported-mic timers, and the
     * EffectManager data.
     */
    override fun destroy() {
        super.destroy()
        // A reminder state of 2 becomes 3 when the view goes away; other states are left as they
        // are.
        if (RoomInstance.getInstance().isRemindMeMic == 2) {
            RoomInstance.getInstance().isRemindMeMic = 3
        }
        inputBulletView.dismiss()
        inputBulletView.destroy()
        animSoft?.cancel()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Posted runnables are removed before the views are released, so none of them runs against
        // released views.
        removeCallbacks(runnable)
        removeCallbacks(checkNetRunnable)
        if (live_gift_new_view != null) {
            live_gift_new_view?.release()
        }
        if(liveBlindGiftView!=null){
            liveBlindGiftView?.release()
        }
        if(liveEnterView!=null){
            liveEnterView?.destroy()
        }
        if (live_push_view != null) {
            live_push_view?.release()
        }
        live_fly_view.destroy()
        live_guizu_view.destroy()
        livePropsView.release()
        removeCallbacks(showBulletRunnable)
        removeCallbacks(unsupportedMicRunnable)
        EffectManager.getInstance().clear()
    }

    /**
     * Opens the turntable game sheet unless one is already open. The create sheet is dismissed
     * first, and nothing opens while a victory sheet is still on screen. The opened sheet forwards
     * create requests to showTurntableCreateSheet and clears the field when dismissed.
     */
    fun showTurntableGameSheet(isCreate: Boolean = false) {
        if (turntableGameSheet == null) {
            turntableCreateSheet?.dismiss()
            val sheetView = BaseParentSheet.getSheetView(
                context as Activity,
                R.id.id_sheet_turntable_game_victory
            )
            // A victory sheet that exists but is dismissing does not block.
            if (sheetView != null && !sheetView.isDismiss) return
            if (isCreate) {
                turntableGameSheet = TurntableGameSheet(context as Activity).apply {
                    showInOption()
                }
            } else {
                RoomInstance.getInstance().turntableInfo?.apply {
                    // Status 0 or 2 opens the game sheet. Status 3 first tries the victory sheet
                    // and opens the game sheet only if showVictorySheet returns false; && binds
                    // tighter than ||, so that call happens only for status 3.
                    if (status == 0
                        || status == 2
                        || status == 3 && !TurntableGameUtils.showVictorySheet(
                            context as Activity,
                            this
                        )
                    ) {
                        turntableGameSheet = TurntableGameSheet(context as Activity).apply {
                            showInOption()
                        }
                    }
                }
            }
            // turntableGameSheet is still null here if the status allowed no sheet, so no
            // listeners are set.
            turntableGameSheet?.apply {
                setOnSheetShowCreateListener(object : TurntableGameSheet.OnSheetShowCreateListener {
                    override fun showCreateSheet() {
                        showTurntableCreateSheet()
                    }
                })
                setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
                    override fun startDismiss() {}
                    override fun cancel() {}
                    override fun dismiss() {
                        turntableGameSheet = null
                    }
                })
            }
        }
    }

    /**
     * Shows the floating music button while audio mixing state is 1. It is hidden and the
     * animation stopped for any other state, and also in sing rooms.
     */
    fun updateudioMixingState(audioMixingState: Int) {
        val state = audioMixingState == 1
        if (!state || RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
            fl_bgm?.visibility = View.INVISIBLE
            iv_bgm?.stop()
        } else {
            // The music view is created the first time music starts playing
            if (fl_bgm == null) {
                fl_bgm = View.inflate(context, R.layout.layout_live_fl_bgm, null)
                iv_bgm = fl_bgm?.findViewById(R.id.iv_bgm)
                fl_bgm?.visibility = View.INVISIBLE
                // The button sits 178dp from the top of fl_drag and starts invisible. Dragging is
                // enabled after a post so the view has been measured.
                fl_drag.addView(fl_bgm, FrameLayout.LayoutParams(-2, -2).apply {
                    topMargin = UIUtils.dpToPx(178f)
                })
                fl_bgm?.setOnClickListener(this)
                fl_bgm?.post { DragViewUtil.drag(fl_bgm!!, 150L) }
            }
            // The PAG file is loaded and played only when the button turns visible, so repeated
            // state-1 updates do not restart the animation.
            if (fl_bgm?.visibility != View.VISIBLE) {
                fl_bgm?.visibility = View.VISIBLE
                val file = PAGFile.Load(context.assets, "anim/live/bgm_music.pag")
                iv_bgm?.apply {
                    setComposition(file)
                    // A repeat count of 0 makes the PAG animation loop.
                    setRepeatCount(0)
                    play()
                }
            }
        }
    }

    /**
     * Only managers can open the create sheet, and only when none is open and no victory sheet is
     * showing. The dismiss listener clears the field so it can be opened again.
     */
    fun showTurntableCreateSheet() {
        if (turntableCreateSheet == null && RoomInstance.getInstance().isManager()) {
            val sheetView = BaseParentSheet.getSheetView(
                context as Activity,
                R.id.id_sheet_turntable_game_victory
            )
            if (sheetView != null && !sheetView.isDismiss) return
            turntableCreateSheet = TurntableCreateSheet(context as Activity).apply {
                showInOption()
            }
            turntableCreateSheet?.apply {
                setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
                    override fun startDismiss() {}
                    override fun cancel() {}
                    override fun dismiss() {
                        turntableCreateSheet = null
                    }
                })
            }
        }
    }

    /**
     * Replays turntable eliminations as bullets, timed to the game's elapsed time. Let C be
     * countdownTime, A allAnimatorTime and n the number of joined users. A replay that is already
     * past its end is dropped. During the rounds, the next bullet is scheduled at the start of the
     * next round; during the countdown, it waits for the countdown plus one round.
     */
    fun startAward() {
        if (RoomInstance.getInstance().turntableInfo?.status != 3) {
            removeCallbacks(showBulletRunnable)
            bulletTurntableIndex = 0
            bulletTurntableInfoJson = null
        } else if (bulletTurntableInfoJson == null
            && RoomInstance.getInstance().turntableInfo != null
            && RoomInstance.getInstance().turntableInfo?.status == 3
            && RoomInstance.getInstance().turntableUpdateTime > 0
        ) {
            // The snapshot marks the replay as running, so later calls with status 3 do nothing
            // until it resets.
            bulletTurntableInfoJson = RoomInstance.getInstance().turntableInfo

            removeCallbacks(showBulletRunnable)
            bulletTurntableInfoJson?.apply {
                // Elapsed game time: the server's elapsed value plus the time since the info was
                // updated.
                val time = (elapsed_mil_sec ?: 0L) + System.currentTimeMillis() -
                        RoomInstance.getInstance().turntableUpdateTime
                // Past C + A × (n − 2) the rounds are over, so nothing is scheduled. For example,
                // with C = 3000, A = 2000 and n = 5, a time of 9000 or more ends the replay.
                if (time - TurntableGameUtils.countdownTime -
                    TurntableGameUtils.allAnimatorTime * ((join_users?.size ?: 0) - 2) >= 0
                ) {
                    bulletTurntableIndex = 0
                    bulletTurntableInfoJson = null
                } else if (time > TurntableGameUtils.countdownTime) {
                    // delayMillis is what is left of the current round. For example, with C =
                    // 3000, A = 2000 and time 6500, 3500 % 2000 = 1500, so the delay is 500.
                    val delayMillis = TurntableGameUtils.allAnimatorTime - (time -
                            TurntableGameUtils.countdownTime) %
                            TurntableGameUtils.allAnimatorTime
                    // The same example gives round((3500 + 500) / 2000) − 1 = 1, so the loser at
                    // index 1 is announced 500 ms later.
                    bulletTurntableIndex = ((time -
                            TurntableGameUtils.countdownTime + delayMillis)
                            .toFloat() / TurntableGameUtils.allAnimatorTime).roundToInt() - 1
                    var dm = delayMillis
                    if (bulletTurntableIndex < 0) {
                        bulletTurntableIndex = 0
                        dm += TurntableGameUtils.allAnimatorTime
                    }
                    postDelayed(showBulletRunnable, dm)
                } else {
                    // Still in the countdown. For example, time 1000 with C = 3000 and A = 2000
                    // waits 4000 ms and then starts with loser 0.
                    bulletTurntableIndex = 0
                    val delayMillis = TurntableGameUtils.allAnimatorTime +
                            TurntableGameUtils.countdownTime - time
                    postDelayed(showBulletRunnable, delayMillis)
                }
            }
        }
    }

    /**
     * Reposted by startAward and showBullet. destroy and startAward remove it.
     */
    private val showBulletRunnable = Runnable { showBullet() }

    /**
     * Announces one elimination per run and schedules the next. For three losers, it announces
     * losers 0 and 1, then at index 2 shows the victory sheet. The next run announces loser 2 and
     * resets the replay.
     */
    private fun showBullet() {
        removeCallbacks(showBulletRunnable)
        // The index is the loser to show next, from 0 (startAward's first round); without a game
        // being played (bulletTurntableInfoJson null) nothing is shown.
        if (bulletTurntableIndex < 0) return
        bulletTurntableInfoJson?.apply {
            if (status == 3) {
                val size = result?.lose_user?.size ?: 0
                // Past the last index: the final loser is announced and the replay state cleared.
                if (bulletTurntableIndex > size - 1) {
                    MsgJson().apply {
                        msg = context.getString(R.string.is_out_from_Funny_Roulette,
                            result?.lose_user!![size - 1].name
                        )
                        type = LiveAction.ACTION_SYSTEM_MSG
                    }.apply {
                        liveBulletView.addMsg(this)
                    }
                    bulletTurntableIndex = 0
                    bulletTurntableInfoJson = null
                } else if (bulletTurntableIndex == size - 1) {
                    // The victory sheet opens only when no game sheet is open, no victory sheet
                    // exists and a winner is known. The index advances either way, and the next
                    // run waits victoryAnimatorTime.
                    if (turntableGameSheet == null) {
                        if (BaseParentSheet.getSheetView(
                                context as Activity,
                                R.id.id_sheet_turntable_game_victory
                            ) == null
                        ) {
                            if (result?.win_user != null) {
                                TurntableGameUtils.showVictorySheet(
                                    context as Activity, result?.win_user!!, rewards, mode
                                )
                            }
                        }
                    }
                    bulletTurntableIndex += 1
                    postDelayed(showBulletRunnable, TurntableGameUtils.victoryAnimatorTime)
                } else {
                    // A regular elimination. The next run waits animatorTime + stayTime when the
                    // next index is the last loser, otherwise a full allAnimatorTime.
                    MsgJson().apply {
                        msg = context.getString(R.string.is_out_from_Funny_Roulette,
                            result?.lose_user!![bulletTurntableIndex].name
                        )
                        type = LiveAction.ACTION_SYSTEM_MSG
                    }.apply {
                        liveBulletView.addMsg(this)
                    }
                    bulletTurntableIndex += 1
                    if (bulletTurntableIndex == size - 1) {
                        postDelayed(
                            showBulletRunnable,
                            TurntableGameUtils.animatorTime +
                                    TurntableGameUtils.stayTime
                        )
                    } else {
                        postDelayed(showBulletRunnable, TurntableGameUtils.allAnimatorTime)
                    }
                }
            }
        }
    }

    //更新排行榜显示的状态
    fun updateScoreboardStatus(onNext: () -> Unit) {
        // Toggles the scoreboard: a current status of 1 requests 0, and any other value requests
        // 1.
        val status =
            if (RoomInstance.getInstance().roomJson?.scoreboard_status == 1) 0 else 1
        roomApi
            .updateScoreboardStatus(roomDetailJson?.room_info?.room_id, status)
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .mainThread()
            .progressSubscribe({
                // The local status changes and onNext runs only after the server accepts the
                // change.
                RoomInstance.getInstance().roomJson?.scoreboard_status = status
                onNext()
            }, context)
    }

    /**
     * While the announcement sheet is shown, InputBulletView callbacks no longer reach this view.
     * onSheetDismiss reattaches the listener.
     */
    override fun onSheetShow() {
        inputBulletView.listener = null
    }

    override fun onSheetDismiss() {
        inputBulletView.listener = this
    }

    // Hides the speaking animation once no volume update has restarted it in time
    private val unsupportedMicRunnable = Runnable {
        unSupportedMicLottieVoice?.stop()
        unSupportedMicLottieVoice?.visibility = INVISIBLE
        ivUnsupportedMicVoice?.visibility = INVISIBLE
        isUnsupportedMicStartAnim = false
    }

    @Throws(JSONException::class)
    fun rocketDetail() {
        roomApi.rocketDetail(roomDetailJson?.room_info?.room_id)
            .compose(RxLifecycleUtil.bindUntilEvent<RocketDetailJson?>(context))
            .mainThread()
            .progressSubscribe({ rocketDetailJson ->
                if (rocketDetailJson != null) {
                    RocketUnlitSheet(
                        context as Activity, rocketDetailJson
                    ).showOption()
                }
            }, context)
    }

    /**
     * Sending images is gated by the guizu config. If it is allowed, the content listener gets
     * type 1. Otherwise the purchase sheet opens only when at least two goods are offered, and
     * nothing happens with fewer.
     */
    fun sendPhoto() {
        roomApi.liveGuizuConfig()
            .compose(RxLifecycleUtil.bindUntilEvent<GuizuConfigDataJson?>(context))
            .mainThread()
            .progressSubscribe({ data ->
                if (data?.enable_send_img == true) {
                    onContentClickListener?.onContentClick(1)
                } else {
                    if ((data?.send_img_goods?.size ?: 0) >= 2) {
                        LiveBuyImgSheet(
                            context as Activity, data!!
                        ).showOption()
                    }
                }
            }, context)
    }

    /**
     * 聊天弹窗
     */
    fun showChatSheet() {
        HiyaBase.showSessionSheet(context as Activity)
    }


    /**
     * 限时礼包
     */
    @Throws(JSONException::class)
    fun showRightsPop(from: String? = null) {
        // Requests popup 1 and opens the equity sheet only when is_popup is true. Errors are
        // ignored.
        roomApi.timeLimitedRightsPopup(1).mainThread()
            .subscribe({ limitedRightsJson: EquityShowJson? ->
                if (limitedRightsJson?.is_popup == true) {
                    EquityGiftSheet(
                        context as Activity, true, limitedRightsJson, from
                    ).showOption()
                }
            }, { })
    }

    /**
     * 展示新用户礼包
     */
    fun showNewUserRechargeSheet(from: String? = null) {
        // The sheet opens only when pri_list has more than five entries: six opens it, five does
        // not. Errors are only logged.
        roomApi.firstRechargePopup()
            .mainThread()
            .subscribe({ data: NewUserFCJson? ->
                if ((data?.pri_list?.size?:0) > 5) {
                    NewUserRechargeSheet(
                        context as Activity, data!!, from
                    ).showOption()
                }
            }, { e -> XLLog.d("showNewUserRechargeSheet", e.message) })
    }

    /**
     * 显示说话动画
     */
    fun onVolumeChanged(uids: MutableList<Long> ?) {
        // Volume updates go to the mic panel directly. The unsupported-mic check runs later on the
        // main thread.
        if (uids != null) {
            microphone?.onVolumeChanged(uids)
            // Each speaking member on an unsupported seat calls startUnsupportedMicAnim, and every
            // call pushes the hide timer back by another second.
            AndroidSchedulers.mainThread().createWorker().schedule {
                val unsupportedMicList = roomDetailJson?.mic_room_info?.unsupported_mic_list
                if (unsupportedMicList != null) {
                    for (micJson in unsupportedMicList) {
                        if (uids.contains(micJson.member?.id)) {
                            startUnsupportedMicAnim()
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the unsupported-mic badge just below the microphone panel, after a post so the
     * positions are final, and then makes it draggable.
     */
    fun updateMicView() {
        if (flUnsupportedMic != null) {
            post {
                val margin = flUnsupportedMic?.layoutParams as ViewGroup.MarginLayoutParams
                val size = IntArray(2)
                microphone?.getLocationOnScreen(size)
                // The top margin is the panel's screen y plus the content translation plus the
                // panel height, minus the status bar. For example, 300 + 0 + 400 − 72 = 628.
                margin.topMargin =
                    (size[1] + (content?.translationY ?: 0f) + (microphone?.height ?: 0) - StatusBarHeightUtil.getStatusBarHeight(
                        context
                    )).toInt()
                DragViewUtil.drag(flUnsupportedMic!!, 150)
            }
        }
    }

    /**
     * Restarts the one-second hide timer on every call and starts the animation only if it is not
     * already running. The speaking indicator therefore stays visible while volume updates arrive
     * less than a second apart.
     */
    fun startUnsupportedMicAnim() {
        removeCallbacks(unsupportedMicRunnable)
        if (!isUnsupportedMicStartAnim) {
            ivUnsupportedMicVoice?.visibility = VISIBLE
            unSupportedMicLottieVoice?.visibility = VISIBLE
            unSupportedMicLottieVoice?.play()
            isUnsupportedMicStartAnim = true
        }
        // unsupportedMicRunnable hides the indicator if no further call arrives within 1000 ms.
        postDelayed(unsupportedMicRunnable, 1000)
    }

    /**
     * Shows the badge while the room lists unsupported mic seats, with avatars of the first one or
     * two members; the second avatar is hidden when only one seat is listed. With a null or empty
     * list, the badge becomes invisible and its animation stops, but the view is kept for reuse.
     */
    fun setUnsupportedMic(micRoomInfo: RoomMic?) {
        if (micRoomInfo != null && !micRoomInfo.unsupported_mic_list.isNullOrEmpty()) {
            if (flUnsupportedMic == null) {
                flUnsupportedMic =
                    LayoutInflater.from(context).inflate(R.layout.layout_live_fl_unsupported_mic, null)
                avatarUnsupportedMic1 = flUnsupportedMic?.findViewById(R.id.avatar_unsupported_mic1)
                avatarUnsupportedMic2 = flUnsupportedMic?.findViewById(R.id.avatar_unsupported_mic2)
                unSupportedMicLottieVoice =
                    flUnsupportedMic?.findViewById(R.id.unsupported_mic_lottie_voice)
                ivUnsupportedMicVoice = flUnsupportedMic?.findViewById(R.id.iv_unsupported_mic_voice)
                // The speaking animation is loaded once, when the badge is first built, and set to
                // loop.
                val pagFile =
                    PAGFile.Load(context.getAssets(), "anim/livenew/说话中.pag")
                unSupportedMicLottieVoice?.setComposition(pagFile)
                unSupportedMicLottieVoice?.setRepeatCount(0)
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.END
                fl_drag.addView(flUnsupportedMic, params)
                if (microphone != null) {
                    updateMicView()
                }
                flUnsupportedMic?.setOnClickListener(this)
            }
            // Shown again on every non-empty update, including after an earlier empty list hid it.
            flUnsupportedMic?.visibility = VISIBLE
            if (avatarUnsupportedMic1 != null) {
                avatarUnsupportedMic1!!.setAvatar(
                    micRoomInfo.unsupported_mic_list?.get(0)?.member
                )
            }
            // The second avatar is shown only when at least two seats are listed.
            if ((micRoomInfo.unsupported_mic_list?.size ?: 0)  > 1) {
                avatarUnsupportedMic2?.visibility = VISIBLE
                if (avatarUnsupportedMic2 != null) {
                    avatarUnsupportedMic2!!.setAvatar(
                        micRoomInfo.unsupported_mic_list?.get(1)?.member
                    )
                }
            } else {
                avatarUnsupportedMic2?.visibility = GONE
            }
        } else {
            // Hidden with INVISIBLE rather than removed, so a later non-empty update only needs to
            // reveal it.
            flUnsupportedMic?.visibility = INVISIBLE
            unSupportedMicLottieVoice?.stop()
        }
    }

    /**
     * Convenience constructor with no attributes.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Called once, from the first setRoomData, after the bullet list has its data.
     */
    abstract fun initOthers()

    /**
     * Optional hooks whose default implementations do nothing. Among them, setIncome is called by
     * setRoomData on every update.
     */
    open fun onGuideFinish() {
    }

    open fun setIncome(income: Long?) {
    }

    open fun setMemberCnt(member_cnt: Long?) {
    }

    open fun setMicRoomInfo(mic_room_info: RoomMic?) {
    }

    open fun setOnlineMembers(online_members: ArrayList<MemberDataJson>?) {
    }


    /**
     * Plays a rocket animation once the first network check has run; earlier calls are ignored.
     */
    fun playRock(rocketJson: HabiRocketJson) {
        if (initTime > 0) {
            if (null == live_rock_view) {
                live_rock_view = LiveRockView(context)
                // The full-size rocket view is created on first use and reused after that.
                fl_drag.addView(live_rock_view, FrameLayout.LayoutParams(-1, -1))
            }
            live_rock_view?.playRock(rocketJson)
        }
    }

    fun initGiftNewView() {
        live_gift_new_view?.initView()
    }


    /**
     * Called at the end of every initMicLocation pass; its body is empty.
     */
    fun showNewGift() {

    }
}
