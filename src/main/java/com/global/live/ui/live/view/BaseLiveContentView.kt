package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.json.live.LuckGiftJson
import com.global.base.json.live.ThreeSideFirstChargeJson
import com.global.base.json.live.TurntableInfoJson
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.EffectManager
import com.global.live.ui.live.game.turntable.TurntableCreateSheet
import com.global.live.ui.live.game.turntable.TurntableGameSheet
import com.global.live.ui.live.gift.luckgift.LuckyGiftGuideSheet
import com.global.live.ui.live.mic.BaseMicrophoneParentView
import com.global.live.ui.live.sheet.RoomUpgradeSheet
import com.global.live.ui.live.width.InputBulletView
import com.global.live.ui.live.width.InputEmojiView
import com.global.live.ui.live.width.TouchClearLayout
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.sheet.BottomWrapSheet
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Shared content layer of a live room. It holds the child views looked up from the layout the
 * superclass inflates, and it listens to clicks, bullet input actions and announcement sheet
 * display.
 */
abstract class BaseLiveContentView : AppBaseLiveContentView, View.OnClickListener,
    InputBulletView.OnActionListener, LiveAnnouncementView.OnSheetShowListener {

    var giftSheet: BottomWrapSheet? = null

    lateinit var live_guizu_view: LiveGuizuView
    lateinit var livePropsView: LivePropsMsgView
    lateinit var live_fly_view: LiveFlyDmkView2
    var live_rock_view: LiveRockView? = null
    var content: View? = null
    var microphone: BaseMicrophoneParentView? = null
    var fllComment: View? = null
    var ivCommentEmoji: ImageView? = null
    var ivGift: ImageView? = null
    var viewBottomGiftCircle: View? = null
    var ivBottomActivity: View? = null
    var viewBottomActivityCircle: View? = null
    var iv_bgm: MyPAGView? = null
    var fl_bgm: View? = null
    var flUnsupportedMic: View? = null
    var avatarUnsupportedMic1: LiveAvatarView? = null
    var avatarUnsupportedMic2: LiveAvatarView? = null
    var ivUnsupportedMicVoice: View? = null
    var unSupportedMicLottieVoice: MyPAGView? = null
    private var isUnsupportedMicStartAnim = false

    var onContentClickListener: OnContentClickListener? = null

    var animSoft: ObjectAnimator? = null

    var isShowSupport: Boolean = false
    var isEnableClick = true
    private var isShowExit = false

    /**
     * Stored in pixels: 6dp converted once, when the instance is created.
     */
    var bottomMargin = UIUtils.dpToPx(6f)

    private var bulletTurntableIndex = 0
    private var bulletTurntableInfoJson: TurntableInfoJson? = null
    private var roomUpgradeSheet: RoomUpgradeSheet? = null
    var luckyGiftGuideSheet: LuckyGiftGuideSheet? = null

    interface OnContentClickListener {
        fun onContentClick(type: Int)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    var pickpickView: LivePickSongView? = null

    var turntableGameSheet: TurntableGameSheet? = null
    var turntableCreateSheet: TurntableCreateSheet? = null
    var lucklyGiftChip = ArrayList<LuckGiftJson>()

    // 判断是否需要展示一次fc support
    var isNeedShowFcSheet = false
    var threeSideFirstChargeJson: ThreeSideFirstChargeJson? = null

    // 活跃PK
    var pkNewView: HabiPkView? = null

    /**
     * Pixel sizes are converted on first access and then cached. At density 3, dp36 is 108 px.
     */
    val dp36 by lazy { UIUtils.dpToPx(36f) }

    val dp77 by lazy { UIUtils.dpToPx(77f) }

    val dp2 by lazy { UIUtils.dpToPx(2f) }

    val dp4 by lazy { UIUtils.dpToPx(4f) }

    val dp8 by lazy { UIUtils.dpToPx(8f) }

    val dp10 by lazy { UIUtils.dpToPx(10f) }

    val dp60 by lazy { UIUtils.dpToPx(60f) }

    val dp76 by lazy { UIUtils.dpToPx(76f) }

    var follow_mid: Long? = 0

    var isUpMic: Boolean? = true

    var isInit: Boolean = false
    val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
            }
        }
    }

    private var initTime: Long = 0

    val micGuideList = ArrayList<JSONObject>()

    /**
     * These have no initializer, so each must be assigned in init. The non-null ones need their
     * ids present in the inflated layout.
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
     * Runs after the superclass constructor, so the layout views can already be found here.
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
        // EventBus throws if the same subscriber registers twice, so the check keeps a second
        // registration from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // View.postDelayed queues the runnable even before attach. It runs on the UI thread about
        // 100 ms later.
        postDelayed(runnable, 100)

        inputBulletView.setListener(this)
        // liveBulletView belongs to the superclass. Both input views report actions to this class.
        liveBulletView.setListener(this)
        EffectManager.getInstance().initData()
        // Seeded with the construction time, not 0, so the first comparison has a real baseline.
        lastClickTime = System.currentTimeMillis()
    }

    private var isResume = true
    private val checkNetRunnable = Runnable {
    }
    private var showBulletRunnable = Runnable {
    }
    private val unsupportedMicRunnable = Runnable {
    }
}
