/*
 * Runs the live room screen that hosts a game: the room content view is built once, then fed room
 * state, voice events and socket messages from the shared RoomInstance, LiveVoiceModel and
 * LiveConnection singletons. initView stores the static activity reference and the game room id.
 * The first onResume inflates the content layout and registers three listeners plus this class as
 * the message listener. Every forwarding path checks the shared isExit flag, which onFinish and
 * onBackPressed set. onDestroy removes those registrations, releases the connection and ends the
 * whole process. The screen also runs the keep-or-exit panel on back press, the new-user chip
 * reward sheet and image bullets, which are picked, uploaded and then sent to the room.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import com.android.compat.statusbar.StatusBarHeightUtil
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.matisse.matisse.media.VoicePlayer
import com.example.upload.listener.UploadFinishCallback
import com.global.base.HiyaBase
import com.global.base.download.Downloader
import com.global.base.download.DownloaderAssets
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.LiveUrlJson
import com.global.base.json.live.MicJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PkUpdateJson
import com.global.base.json.live.RecommendOnQuitJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomInfoMsgJson
import com.global.base.json.live.TurntableInfoJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.PermissionEvent
import com.global.live.compose.GameBgLayout
import com.global.live.net.LiveConnection
import com.global.live.process.GameHandler
import com.global.live.process.GameInstance
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.badge.BadgeManager
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.AlertMaskEvent
import com.global.live.ui.live.event.ChargeSuccessEvent
import com.global.live.ui.live.floatingview.FloatingView
import com.global.live.ui.live.gift.ChargeRuleUtils
import com.global.live.ui.live.sheet.LudoSendGiftV2Sheet
import com.global.live.ui.live.view.BaseLiveContentView
import com.global.live.ui.live.view.LiveGameContentView
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import rx.subscriptions.CompositeSubscription

/**
 * 包含游戏的直播间
 */
class LiveGameActivity : BaseLiveRoomActivity(), LiveConnection.OnNewMsgListener,
    View.OnClickListener, BaseLiveContentView.OnContentClickListener {
    /**
     * Stays null until the first posted onResume block inflates layout_game_content, so every
     * caller before that uses safe calls and does nothing.
     */
    var live_content: LiveGameContentView? = null
    var iv_room_edit: View? = null
    var tv_room_edit: View? = null
    var tv_edit_red_go: View? = null
    var ll_edit_red_room: FrameLayout? = null
    var exitFeedView: ViewGroup? = null
    var wiv_red_bg: WebImageView? = null
    /**
     * Set in the first onResume to 19/24 of editRedRoomHeight. With a 138 px banner this is 138 *
     * 19 / 24 = 109 in integer division.
     */
    var editRedStart = 0
    /**
     * The edit-room banner height is 12.8% of screen width, truncated. For example, 1080 * 0.128 =
     * 138.24 gives 138 px. It is lazy, so it is read only when onResume first needs it.
     */
    val editRedRoomHeight by lazy { (UIUtils.getScreenWidth() * 0.128f).toInt() }
    var view_keep_and_exit_dim: View? = null
    var fl_keep_and_exit: View? = null
    var recommendOnQuitJson: RecommendOnQuitJson? = null
    /**
     * True until the first posted onResume block has run. It keeps the inflation and listener
     * registration down to one run, even across later resumes.
     */
    var isFirst = true
    /**
     * Status bar height taken in initView. It is passed to the compose background and added to the
     * 48dp top obscuring view.
     */
    var extraHeight = 0
    /**
     * Read from the "obtain_chips" key of the extra JSON. It stays 0 when that JSON is missing or
     * malformed.
     */
    var obtainChips = 0L

    companion object {
        /**
         * Holds the most recent instance, assigned in initView, so static code can reach the
         * running screen.
         */
        @JvmField
        var activity: LiveGameActivity? = null

        @JvmStatic
        fun open(context: Context, from: String = "", ext: String? = null, isJoin: Boolean = false) {
            // The entry time is stamped before the activity starts, so the room-opening helper can
            // see when the room was last entered.
            OpenRoomUtils.lastInRoomTime = System.currentTimeMillis()
            val intent = Intent(context, LiveGameActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("ext", ext)
            intent.putExtra("isJoin", isJoin)
            context.startActivity(intent)
            // The floating room view is removed once the full room screen is launched.
            FloatingView.get().remove(true)
        }
    }

    /**
     * Runs the base setup first, then publishes this instance, draws the game background and binds
     * the game state to the current room id. A missing room id becomes 0.
     */
    public override fun initView() {
        super.initView()
        activity = this
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        findViewById<ComposeView>(R.id.composeView).setContent {
            GameBgLayout(extraHeight, false)
        }
        try {
            // A null or non-JSON extra throws here and is swallowed, which leaves obtainChips at
            // 0.
            obtainChips = JSONObject(mExt).optLong("obtain_chips")
        } catch (e: Exception) {
        }
        GameInstance.getInstance().curGameRoomId = RoomInstance.getInstance().roomId ?: 0L
        // Asks the shared base helper to sync the session, if a sync callback is set.
        HiyaBase.syncSession?.invoke()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_live_game
    }

    /**
     * Voice and room setup are skipped once the screen is exiting. Otherwise clicks are enabled
     * and the current music mixing state is pushed to the content view.
     */
    override fun initLive() {
        if (!isExit) {
            super.initLive()
            live_content?.isEnableClick = true
            live_content?.updateudioMixingState(LiveVoiceModel.getInstance().musicModel.audioMixingState)
        }
    }

    /**
     * Only delegates to the content view, which is null before the first resume, so early calls
     * are dropped.
     */
    override fun setRoomData(roomDetailJson: RoomDetailJson) {
        live_content?.setRoomData(roomDetailJson)
    }

    /**
     * Receives room-level changes from RoomInstance. Registered in the first onResume and
     * unregistered in onDestroy.
     */
    private val onRoomChangedListener: BaseRoomInstance.OnRoomChangedListener =
        object : BaseRoomInstance.OnRoomChangedListener() {
            // The room has ended: both exit flags are set so later callbacks are ignored, the game
            // handler exits and the screen closes.
            override fun onFinish(room_id: Long) {
                live_content?.isExit = true
                isExit = true
                GameHandler.exit()
                finish()
            }

            override fun updateDetail(newsDetailJson: RoomDetailJson) {
                if (!isExit) {
                    live_content?.setRoomData(newsDetailJson)
                }
            }

            // type_list says which fields of the info message changed. Each listed code updates
            // one part: 5 is income, 3 is member count, 2 is online members and 1 is mic room
            // info. For example, a list of [2, 5] updates online members and income only.
            override fun updateInfoMsg(infoMsg: RoomInfoMsgJson) {
                val type_list = infoMsg.type_list
                if (!isExit && type_list != null && type_list.isNotEmpty()) {
                    if (type_list.contains(5)) {
                        live_content?.setIncome(infoMsg.income)
                    }
                    if (type_list.contains(3)) {
                        live_content?.setMemberCnt(infoMsg.member_cnt)
                    }
                    if (type_list.contains(2)) {
                        live_content?.setOnlineMembers(infoMsg.online_members)
                    }
                    if (type_list.contains(1)) {
                        live_content?.setMicRoomInfo(infoMsg.mic_room_info)
                    }
                }
            }

            override fun updateMic(micJson: MicJson) {
                if (!isExit) {
                    live_content?.updateMic(micJson)
                }
            }

            // Unlike the other callbacks here, this one does not check isExit, and it ignores
            // micPos.
            override fun onApplyMic(micPos: Int) {
                live_content?.onApplyMic()
            }

            override fun voiceChange(micJson: MicJson) {
                if (!isExit) {
                    live_content?.voiceChange(micJson)
                }
            }
        }

    /**
     * Event bus handler on the main thread. Action 1 shows the top obscuring view, and any other
     * action hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun alertMaskEvent(event: AlertMaskEvent) {
        if (event.action == 1) {
            findViewById<View>(R.id.view_bg_top_need_obscuration).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_bg_top_need_obscuration).visibility = View.GONE
        }
    }

    /**
     * Socket message entry point. A message is dropped if no room is active, if it belongs to a
     * room other than this screen's, or if the screen is exiting.
     */
    override fun onNewMsg(type: Int, data: String, time: Long) {
        val roomId = RoomInstance.getInstance().roomId
        if (roomId == null || roomId != this.roomId) {
            return
        }
        if (isExit) {
            return
        }
        // Only the types in this list reach the content view. Any other type is silently ignored,
        // so a new message type needs to be added here before the room can show it.
        if (type == LiveAction.ACTION_EFFECT_SWITCH ||
            type == LiveAction.ACTION_EMOJI ||
            type == LiveAction.ACTION_ROOM_INIT ||
            type == LiveAction.ACTION_BULLET ||
            type == LiveAction.ACTION_FOLLOW ||
            type == LiveAction.ACTION_FORBID ||
            type == LiveAction.ACTION_GIFT ||
            type == LiveAction.ACTION_GIFT_ALL ||
            type == LiveAction.ACTION_GIFT_NOTIFY ||
            type == LiveAction.ACTION_SYSTEM_MSG ||
            type == LiveAction.ACTION_ROOM_OUT ||
            type == LiveAction.ACTION_ROOM_IN ||
            type == LiveAction.ACTION_GAME_TOUZI ||
            type == LiveAction.ACTION_GAME_SHUZI ||
            type == LiveAction.ACTION_CLEAR_BULLET ||
            type == LiveAction.ACTION_TURNTABLE_CREATE ||
            type == LiveAction.ACTION_TURNTABLE_START ||
            type == LiveAction.ACTION_TURNTABLE_STOP ||
            type == LiveAction.ACTION_TURNTABLE_JOIN ||
            type == LiveAction.ACTION_TURNTABLE_PUSH ||
            type == LiveAction.ACTION_BOX ||
            type == 30012 ||
            type == 30013 ||
            type == LiveAction.ACTION_BOX_BULLET ||
            type == LiveAction.ACTION_BULLET_WELCOME ||
            type == LiveAction.ACTION_FOLLOWED ||
            type == LiveAction.ACTION_MISSION_COMPLETE ||
            type == LiveAction.ACTION_BULLET_THANK_EMOJI ||
            type == LiveAction.ACTION_BULLET_FOLLOW_SUCCESS ||
            type == LiveAction.ACTION_BULLET_NEW_GIFT ||
            type == LiveAction.ACTION_BULLET_WELCOM_NEW ||
            type == LiveAction.ACTION_JOIN_SUCCESS ||
            type == LiveAction.ACTION_ROOM_UPGRADE ||
            type == LiveAction.ACTION_RED_PACKET ||
            type == LiveAction.ACTION_IMG_BULLET ||
            type == LiveAction.ACTION_FLY_BULLET ||
            type == LiveAction.ACTION_FLY_GENER_BULLET ||
            type == LiveAction.ACTION_GIFT_REMAIN ||
            type == LiveAction.ACTION_GUIZU_NOTIFT ||
            type == LiveAction.ACTION_WORLD_RED_PACKET ||
            type == LiveAction.ACTION_LUCKY_TURNTABLE ||
            type == LiveAction.关注消息 ||
            type == LiveAction.ACTION_GIFT_RECV ||
            type == LiveAction.LUDO_GAME_MESSAGE ||
            type == LiveAction.ACTION_FOLLOW_IN_ROOM ||
            type == LiveAction.ACTION_FOLLOW_UP_MIC ||
            type == LiveAction.ACTION_ROCKET_BULLET ||
            type == LiveAction.ACTION_ROCKET_BOX ||
            type == LiveAction.ACTION_TASK_REFRESH ||
            type == LiveAction.ACTION_ROCKET_UPDATE ||
            type == LiveAction.ACTION_PK_RESULT ||
            type == LiveAction.ACTION_COFFER ||
            type == LiveAction.ACTION_COFFER_HIDE ||
            type == LiveAction.ACTION_PK_UPDATE ||
            type == LiveAction.INVITE_INTER_GAME ||
            type == LiveAction.UPDATA_GAME_STATUS ||
            type == LiveAction.ACTION_OPEN_CENTER_WEB ||
            type == LiveAction.ACTION_BULLET_LINK ||
            type == LiveAction.ACTION_ENTER_OFFICE_LUDO_GAME ||
            type == LiveAction.ACTION_PROPS ||
            type == LiveAction.ACTION_GIFT_BOX_BULLET ||
            type == 30014 ||
            type == 30015 ||
            type == LiveAction.ACTION_INVITE_JOIN_PK ||
            type == LiveAction.ACTION_INVITE_SUCCESSED ||
            type == LiveAction.ACTION_PK_ROOM_UPDATE ||
            type == LiveAction.ACTION_PK_ROOM_REFUSE ||
            type == LiveAction.ACTION_WEB_MESSAGE ||
            type == LiveAction.ACTION_PK_FIRST_BLOOD ||
            type == LiveAction.ACTION_PK_BOMB ||
            type == LiveAction.ACTION_PK_DRINKS ||
            type == LiveAction.ACTION_PK_MEDICALBOX_START ||
            type == LiveAction.ACTION_PK_MEDICALBOX_RES ||
            type == LiveAction.ACTION_PK_ACCEPT_OTHER ||
            type == LiveAction.ACTION_PK_REFUSE_OTHER ||
            type == LiveAction.ACTION_PK_SEND_REQUEST ||
            type == LiveAction.ACTION_PK_CANCEL ||
            type == LiveAction.ACTION_PK_NO_DISPOSE ||
            type == LiveAction.ACTION_PK_MATCH ||
            type == LiveAction.UPDATE_BANNER_GAME_TAG ||
            type == LiveAction.ACTION_PICK_SONG_NUM_CHANGE ||
            type == LiveAction.ACTION_SONG_TOP ||
            type == LiveAction.ACTION_SHOW_PICK_ANIMATION ||
            type == LiveAction.ACIONT_PROFILE_GUIDE ||
            type == LiveAction.ACIONT_BROADCAST_BUBBLE ||
            type == LiveAction.ACTION_LUCKLY_GAME_BANNER ||
            type == 2015 ||
            type == 2016 ||
            type == 2022 ||
            type == LiveAction.ACTION_WORLD_PUSH ||
            type == 1028 ||
            type == LiveAction.ACTION_PK_ROOM_RESULT ||
            type == 1035 ||
            type == 1037 ||
            type == 1036 ||
            type == 1038 ||
            type == 1039 ||
            type == LiveAction.SHARE_ROOM_GROUP
        ) {
            // The raw JSON string goes to the content view, which parses it by type.
            live_content?.onMsg(type, data)
        }
    }

    /**
     * The overload with a parsed MsgJson is forwarded without the room or exit checks used above.
     */
    override fun onNewMsg(type: Int, msgJson: MsgJson, data: String?) {
        live_content?.onNewMsg(type, msgJson)
    }

    /**
     * After a successful charge, the content view refreshes, and an open gift sheet is closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chargeSuccess(event: ChargeSuccessEvent) {
        live_content?.chargeSuccess()
        val giftSheet = live_content?.giftSheet
        if (giftSheet != null && giftSheet.isShow) {
            giftSheet.dismiss()
        }
    }

    /**
     * The room UI work is posted to the container, so it runs after the view has been laid out.
     */
    override fun onResume() {
        super.onResume()
        findViewById<FrameLayout>(R.id.fl_container).post {
            if (!isExit) {
                // One-time setup: listener registration and view inflation happen here and not in
                // initView, so they need the first resume to happen.
                if (isFirst) {
                    // On API levels below 21 the content is not pushed below the status bar. From
                    // 21 up, it gets the status bar height as top margin.
                    val statusBarHeight =
                        if (Build.VERSION.SDK_INT < 21) 0 else StatusBarHeightUtil.getStatusBarHeight(
                            this@LiveGameActivity
                        )
                    // Registration comes before live_content exists. Callbacks that arrive in the
                    // meantime hit null safe calls and are lost.
                    LiveVoiceModel.getInstance()
                        .registerOnLiveVoiceModelListener(onLiveVoiceModelListener)
                    RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
                    RoomInstance.getInstance().registerOnExpandListener(onRoomExpandListener)
                    RoomInstance.getInstance().registerOnNewMsgListener(this)
                    // The content layout is inflated without a parent and added to fl_container at
                    // full size. The views used below are all looked up inside it.
                    val view = LayoutInflater.from(this).inflate(R.layout.layout_game_content, null)
                    (findViewById<View>(R.id.fl_container) as FrameLayout).addView(
                        view,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                    live_content = view.findViewById(R.id.live_content)
                    view_keep_and_exit_dim = view.findViewById(R.id.view_keep_and_exit_dim)
                    exitFeedView = view.findViewById(R.id.exitFeedView)
                    iv_room_edit = view.findViewById(R.id.iv_room_edit)
                    tv_room_edit = view.findViewById(R.id.tv_room_edit)
                    tv_edit_red_go = view.findViewById(R.id.tv_edit_red_go)
                    ll_edit_red_room = view.findViewById(R.id.ll_edit_red_room)
                    wiv_red_bg = view.findViewById(R.id.wiv_red_bg)
                    fl_keep_and_exit = view.findViewById(R.id.fl_keep_and_exit)
                    (live_content!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                        statusBarHeight
                    // This activity handles clicks for the dim layer, both edit buttons and the go
                    // button, all through onClick.
                    view_keep_and_exit_dim?.setOnClickListener(this)
                    iv_room_edit?.setOnClickListener(this)
                    tv_room_edit?.setOnClickListener(this)
                    tv_edit_red_go?.setOnClickListener(this)
                    live_content?.roomId = roomId
                    live_content?.onContentClickListener = this
                    // Banner geometry scales with screen width. On a 1080 px screen the height is
                    // 138, the top margin is 1080 * 28 / 375 = 80 and the bottom margin is 1080 *
                    // 20 / 375 = 57.
                    editRedStart = editRedRoomHeight * 19 / 24
                    ll_edit_red_room?.layoutParams?.height = editRedRoomHeight
                    // The go button uses the same two values, with top and bottom swapped.
                    val top = UIUtils.getScreenWidth() * 28 / 375
                    val bottom = UIUtils.getScreenWidth() * 20 / 375
                    (ll_edit_red_room!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin = top
                    (ll_edit_red_room!!.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                        bottom
                    (tv_edit_red_go!!.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = top
                    (tv_edit_red_go!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin = bottom
                    // The go button width is 32/75 of screen width. For example, 1080 * 32 / 75 =
                    // 460 px.
                    tv_edit_red_go?.layoutParams?.width =
                        UIUtils.getScreenWidth() * 32 / 75
                    wiv_red_bg?.setImageResource(R.drawable.ic_room_edit_red)
                    // If the room has finished init but its history has not been loaded, a
                    // room-init line is added to the content so the message list does not start
                    // empty.
                    if (RoomInstance.getInstance().isInit && !RoomInstance.getInstance().isInitHistory) {
                        live_content?.addInitMsg(LiveAction.ACTION_ROOM_INIT)
                    }

                    //设置当前游戏房父状态管理的roomId
                    GameHandler.syncGameRoomId(RoomInstance.getInstance().roomId ?: 0L)
                }
                // Runs on every resume, not only the first, so the content view is refreshed with
                // the latest cached room detail.
                val roomDetailJson = RoomInstance.getInstance().roomDetailJson
                if (roomDetailJson != null) {
                    setRoomData(roomDetailJson)
                }
                // The top obscuring view is 48dp plus the status bar height, so it covers the
                // header area below the bar.
                findViewById<View>(R.id.view_bg_top_need_obscuration).layoutParams.height =
                    UIUtils.dpToPx(48f) + extraHeight
                findViewById<View>(R.id.view_bg_top_need_obscuration).requestLayout()
                // The new-user chip reward is checked only when the home switch in the live config
                // is exactly true. Null counts as off.
                if (LiveConfig.getLiveConfig().new_home_switch == true) {
                    eventHomePage()
                }
            }
            // This block is outside the isExit check, so the one-time setup is skipped for good
            // even if the first resume happened while exiting.
            isFirst = false
            // Runs on each resume: the content resumes, the room's shield mute is reset and the
            // voice-off state is set again.
            live_content?.onResume()
            RoomInstance.getInstance().resetshieldRoomMute()
            live_content?.setVoiceOff()
        }
        // Badge data reloads on every resume, right away, not in the posted block.
        BadgeManager.reload()
    }

    /**
     * Asks the server for the new-user reward. The subscription is tied to the lifecycle, and the
     * rest runs on the main thread.
     */
    fun eventHomePage() {
        roomApi.newUserChipsReward()
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                // A missing reply or amount counts as 0, which shows nothing.
                val propsAmount = it?.new_user_reward_num ?: 0
                if (propsAmount > 0) {
                    // Two cached asset paths are looked up by fixed ids. The reply's animations
                    // are used only if this check fails.
                    val filePath: String? = DownloaderAssets.getFilePath(this, 10002L)
                    val animationPath: String? = DownloaderAssets.getFilePath(this, 10014L)
                    if (filePath?.isEmpty() != true && animationPath?.isEmpty() != true) {
                        LudoSendGiftV2Sheet(this, filePath, animationPath, propsAmount).showOption()
                    } else {
                        // If the cached assets are not usable, the two animations named in the
                        // reply are downloaded and the sheet is shown when they finish.
                        Downloader().downloadLottie(
                            it?.box_animation,
                            it?.shining_animation,
                            object : Downloader.OnDownloadCompleteListener {
                                override fun onDownloadComplete(filePath: String?, animationPath: String?) {
                                    LudoSendGiftV2Sheet(
                                        this@LiveGameActivity,
                                        filePath,
                                        animationPath,
                                        propsAmount
                                    ).showOption()
                                }
                            }
                        )
                    }
                }
            })
    }

    /**
     * The content view is paused before the base class pauses.
     */
    override fun onPause() {
        live_content?.onPause()
        super.onPause()
    }

    /**
     * Tear-down: the pending open-box runnable is cancelled, voice playback is unmuted, all
     * listeners registered in onResume are removed and the content view is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        live_content?.removeCallbacks(openBoxRunnable)
        VoicePlayer.getInstance().unMute()
        RoomInstance.getInstance().unregisterOnNewMsgListener(this)
        live_content?.destroy()
        LiveVoiceModel.getInstance()
            .unregisterOnLiveVoiceModelListener(onLiveVoiceModelListener)
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        RoomInstance.getInstance().unregisterOnExpandListener(onRoomExpandListener)
        // The shared connection is released, and then the whole app process is ended, so nothing
        // in the process outlives this screen.
        LiveConnection.getInstance().release()
        Process.killProcess(Process.myPid())
    }

    /**
     * Called once the room is joined. It checks charge rule 4 and opens the turntable game sheet.
     * When mType is 2, it also opens the guess box page after 500 ms.
     */
    override fun joinRoom() {
        ChargeRuleUtils.checkRule(this, 4)
        live_content?.showTurntableGameSheet()
        if (mType == 2) {
            live_content?.postDelayed(openBoxRunnable, 500)
        }
    }

    /**
     * Opens the guess box page from the live web config. Posted in joinRoom and removed in
     * onDestroy, so it does not fire after the screen is gone.
     */
    private val openBoxRunnable = Runnable {
        val web_url_config: LiveUrlJson? = LiveConfig.getLiveConfig().web_url_config
        HiyaBase.openActivityByUrl(
            this@LiveGameActivity,
            web_url_config?.guessbox_url
        )
    }


    /**
     * Back is handled in order: an open gift sheet closes first, then any sheet managed by
     * BaseParentSheet, and only then is the room itself handled.
     */
    override fun onBackPressed() {
        val liveGiftSheet = findViewById<LiveGiftSheet>(R.id.id_live_gift_sheet)
        if (liveGiftSheet != null && liveGiftSheet.isShow) {
            liveGiftSheet.dismiss()
            return
        }
        if (!BaseParentSheet.onBackPressed(this, true)) {
            // When back is not enabled here, the room exits directly: exit flags are set, the room
            // state is cleared and the activity finishes.
            if (!isEnableBack) {
                isExit = true
                live_content?.isExit = true
                RoomInstance.getInstance().clear()
                super.onBackPressed()
            } else {
                // Otherwise back toggles the keep-or-exit panel, hiding it when visible and
                // showing it when not.
                if (fl_keep_and_exit != null && fl_keep_and_exit!!.visibility == View.VISIBLE) {
                    hideKeepAndExit()
                } else {
                    showKeepAndExit()
                }
            }
        }
    }

    /**
     * Fade-in for the dim layer of the keep-or-exit panel, loaded lazily on first show.
     */
    val mAlphaInAnimation by lazy { AnimationUtils.loadAnimation(this, R.anim.alpha_in2) }

    /**
     * The panel becomes visible at once, and only its dim layer fades in.
     */
    fun showKeepAndExit() {
        fl_keep_and_exit?.visibility = View.VISIBLE
        view_keep_and_exit_dim?.startAnimation(mAlphaInAnimation)
    }
    fun getLiveContent(): LiveGameContentView? {
        return live_content
    }
    /**
     * Fade-out shared by every hide call, loaded lazily.
     */
    val mAlphaOutAnimation by lazy { AnimationUtils.loadAnimation(this, R.anim.alpha_out2) }

    /**
     * The animation starts first and gets its listener second. The panel stays visible until the
     * fade ends.
     */
    fun hideKeepAndExit() {
        fl_keep_and_exit?.startAnimation(mAlphaOutAnimation)
        mAlphaOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            // When the fade ends, the panel is hidden and its feed container is emptied of views.
            override fun onAnimationEnd(animation: Animation) {
                fl_keep_and_exit?.visibility = View.GONE
                exitFeedView?.removeAllViews()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Acts only when FastClickUtils.isFastClick returns true. Tapping the dim layer closes the
     * panel, and either edit button leaves the room.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v == view_keep_and_exit_dim) {
                hideKeepAndExit()
            } else if (v == iv_room_edit || v == tv_room_edit) {
                // When RoomInstance has no room id, the quit, exit and gaming-user reset run at
                // once, without a prompt.
                if (RoomInstance.getInstance().roomId == null) {
                    RoomInstance.getInstance()
                        .liveQuit(RoomInstance.getInstance().roomId, true)
                    RoomInstance.getInstance().exit()
                    RoomViewInstance.getInstance().gamingUser = null
                    return
                }
                // A user who is in a game is asked to confirm first. Confirming quits, exits and
                // clears the gaming user.
                if (RoomViewInstance.getInstance().isGamingUser) {
                    GLAlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.ludo_exit_room, R.string.Alert)
                        .setConfirm(
                            R.string.Confirm
                        ) {
                            RoomInstance.getInstance()
                                .liveQuit(RoomInstance.getInstance().roomId, true)
                            RoomInstance.getInstance().exit()
                            RoomViewInstance.getInstance().gamingUser = null
                        }
                        .show()
                } else {
                    // Users not in a game leave at once, and the gaming user is left unchanged.
                    RoomInstance.getInstance()
                        .liveQuit(RoomInstance.getInstance().roomId, true)
                    RoomInstance.getInstance().exit()
                }
            }
        }
    }

    private val compositeDisposable by lazy { CompositeSubscription() }

    /**
     * Receives extra room updates: group join and follow, turntable, PK and game tag. Registered
     * on first resume and removed in onDestroy.
     */
    private val onRoomExpandListener: RoomInstance.OnRoomExpandListener = object : RoomInstance.OnRoomExpandListener() {

        override fun updateJoinGroup() {
            super.updateJoinGroup()
            live_content?.updateJoinGroup()
        }

        override fun updateFollowGroup() {
            super.updateJoinGroup()
            live_content?.updateFollowGroup()
        }

        // The turntable is refreshed without checking isExit, unlike updatePK and updateGameTag.
        override fun setTurntableInfo(turntable_info: TurntableInfoJson?, isInTurntable: Boolean) {
            super.setTurntableInfo(turntable_info, isInTurntable)
            live_content?.refreshTurntable(isInTurntable)
        }

        override fun updatePK(pkUpdateJson: PkUpdateJson) {
            super.updatePK(pkUpdateJson)
            if (!isExit) {
                live_content?.updatePK(pkUpdateJson)
            }
        }

        override fun updateGameRoomRed() {
            super.updateGameRoomRed()
        }

        override fun updateGameTag(newTag: String, oldTag: String) {
            super.updateGameTag(newTag, oldTag)
            if (!isExit) {
                live_content?.updateGameTag(newTag, oldTag)
            }
        }
    }
    /**
     * Receives voice engine events. Registered on first resume and removed in onDestroy.
     */
    private val onLiveVoiceModelListener: LiveVoiceModel.OnLiveVoiceModelListener = object :
        LiveVoiceModel.OnLiveVoiceModelListener() {
        // Speaker volume updates reach the UI only while resumed. The room is still marked as
        // having had speech either way.
        override fun stat(mids: MutableList<Long>?) {
            if (isResume) {
                live_content?.onVolumeChanged(mids)
            }
            RoomInstance.getInstance().hasSpeakInRoom = 1
        }

        override fun onJoinChannelSuccess() {
            RoomInstance.getInstance().liveVoiceJoinSuccess()
        }

        override fun updateudioMixingState(audioMixingState: Int) {
            live_content?.updateudioMixingState(audioMixingState)
        }
    }

    /**
     * Handles only a successful result from this screen's picture request. The first selected
     * image is sent as an image bullet.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == reqCodeSelectPicture) {
            // The helper's result is cast to an ArrayList, and an empty selection sends nothing.
            val selectResult = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            if (selectResult.isNotEmpty()) {
                sendImageBullet(selectResult[0])
            }
        }
    }


    /**
     * Request code that links the picker started in onContentClick to the check in
     * onActivityResult.
     */
    private val reqCodeSelectPicture = 100

    /**
     * Content type 1 is the image bullet button. The picker opens only after the storage and
     * camera permissions are granted.
     */
    override fun onContentClick(type: Int) {
        if (type == 1) { //图片弹幕
            // If permission is denied, a toast is shown and the denied permissions are reported.
            // needGoSetting lets the user be sent to the system settings.
            PermissionProxy.with(this, object : PermissionProxyListener {
                override fun onGranted() {
                    MatisseHelper.openForSingleStaticImageSelect(
                        this@LiveGameActivity,
                        reqCodeSelectPicture,
                        false,
                        MatisseActivity::class.java
                    )
                }

                override fun onDenied(permissions: List<String>, cancel: Boolean) {
                    ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                    PermissionEvent.report(2, permissions)
                }

                override fun onSettingBack() {}
            }).title(getString(R.string.turn_on_storage_to_preview_images))
                .permissions(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"
                )
                .needGoSetting(true)
                .start()
        }
    }

    /**
     * Uploads the picked image under the live_bullet type, then sends its image id with the
     * original size to the current room as a bullet.
     */
    private fun sendImageBullet(localMedia: LocalMedia) {
        Loading.showLoading(this)
        Uploader("live_bullet").upload(arrayListOf(localMedia),
            "live_bullet", null, object : UploadFinishCallback {
                override fun onUploadFinished(
                    videoIds: List<Long>?,
                    imgIds: List<Long>?,
                    files: ArrayList<LocalMedia>?
                ) {
                    // Callbacks that arrive after destruction are dropped, which also skips
                    // dismissing the loading dialog on a destroyed activity.
                    if (isActivityDestroyed) return
                    Loading.dismiss(this@LiveGameActivity)
                    // Only the first image id is used. With no ids, nothing is sent and no error
                    // is shown.
                    if (!imgIds.isNullOrEmpty()) {
                        val imgId = imgIds[0]
                        roomApi.liveSendImgDmk(
                            RoomInstance.getInstance()
                                .roomId,
                            imgId,
                            localMedia.width, localMedia.height
                        )
                            .mainThread()
                            .compose(bindUntilEvent())
                            .subscribe({

                            }, { ToastUtil.showLENGTH_SHORT(it) })
                    }
                }

                // The upload error is shown as a toast, and the loading dialog is dismissed only
                // while the activity is still alive.
                override fun onUploadFailed(e: Throwable) {
                    ToastUtil.showLENGTH_SHORT(e)
                    if (!isActivityDestroyed) Loading.dismiss(this@LiveGameActivity)
                }
            })
    }

    /**
     * These two interface callbacks do nothing on this screen.
     */
    override fun onFailure() {
    }

    override fun onRetry() {
    }
}
