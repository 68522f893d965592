/*
 * Game-room screen content built on BaseLiveContentView: init wires the bottom bar and banners,
 * and onMsg routes each room message by its LiveAction type to bullets, push views, sheets or the
 * embedded web game. setRoomData and updateGameTag show the game area and create the
 * BaseWebGameSheet inside game_sheet on first use, while initOthers starts the loads for banners,
 * turntable, red packets and a delayed broadcast check. The bottom user banner (banner5) always
 * shows banner5List, where each entry is replaced by removing a fresh UserBannerJson built with
 * the same number and then adding the new one. EventBus subscribers handle UI events on the main
 * thread, and destroy removes the posted runnables and dismisses the game sheet.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.matisse.matisse.media.VoicePlayer
import com.global.base.HiyaBase
import com.global.base.download.DownloaderAssets
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.family.CofferJson
import com.global.base.json.live.BannerDataJson
import com.global.base.json.live.BroadCastCreateJson
import com.global.base.json.live.CofferDataJson
import com.global.base.json.live.GameBannerItemJson
import com.global.base.json.live.GameStatusJson
import com.global.base.json.live.GuizuMsgJson
import com.global.base.json.live.InviteGameJson
import com.global.base.json.live.JoinGameJson
import com.global.base.json.live.LiveBannerJson
import com.global.base.json.live.LiveBlindCardGiftBulletMesJson
import com.global.base.json.live.LiveBroadCastBulletMesJson
import com.global.base.json.live.LiveBroadCastShowMesJson
import com.global.base.json.live.LiveEmojiAndTextProfileJson
import com.global.base.json.live.LuckGiftJson
import com.global.base.json.live.MicJson
import com.global.base.json.live.MissionMsgJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.NewLucklyJson
import com.global.base.json.live.PkFristBloodMesJson
import com.global.base.json.live.PkResultJson
import com.global.base.json.live.PkRoomResJson
import com.global.base.json.live.PkUpdateJson
import com.global.base.json.live.PushMsgJson
import com.global.base.json.live.RedPacketJson
import com.global.base.json.live.RedPacketListJson
import com.global.base.json.live.RocketPushJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomMic
import com.global.base.json.live.RoomMicListJson
import com.global.base.json.live.TaskRefreshJson
import com.global.base.json.live.UserBannerJson
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.SVGAUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.event.ClickBannerEvent
import com.global.live.event.GameActionEvent
import com.global.live.event.MINIMIZEGameFrameEvent
import com.global.live.event.MedalGetEvent
import com.global.live.event.ShowSheetEvent
import com.global.live.push.event.GlobalDialogEvent
import com.global.live.push.event.MessageCrumbEvent
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.badge.BadgeManager
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.live.adapter.GameBannerAdapter
import com.global.live.ui.live.event.CallGameEvent
import com.global.live.ui.live.event.ChargeSuccessToGameEvent
import com.global.live.ui.live.event.ClickAssociateYouEvent
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.CloseRedPacketEvent
import com.global.live.ui.live.event.GameBannerEvent
import com.global.live.ui.live.event.GiftRepeatMsgEvent
import com.global.live.ui.live.gift.MissionReceivedSheet
import com.global.live.ui.live.mic.GameMicrophoneParentView
import com.global.live.ui.live.redpacket.RedPacketOpenSheet
import com.global.live.ui.live.sheet.BroadCastCreateSheet
import com.global.live.ui.live.sheet.FollowHostSheet
import com.global.live.ui.live.sheet.GetMedalSheet
import com.global.live.ui.live.sheet.GoldOpenSheet
import com.global.live.ui.live.sheet.LiveBottomActivitySheet2
import com.global.live.ui.live.sheet.LudoGameMesSheet
import com.global.live.ui.live.sheet.PkReslutSheet
import com.global.live.ui.live.sheet.PkRoomReslutSheet
import com.global.live.ui.live.sheet.PkRoomReslutSheet2
import com.global.live.ui.live.sheet.TaskDoneSheet
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.utils.LiveConfig
import com.global.live.utils.MsgFilter
import com.global.live.utils.NumberUtils
import com.global.live.widget.AnimDialog
import com.global.live.widget.BaseWebGameSheet
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.xl.basic.coreutils.log.XLLog
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import java.util.LinkedList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Shorthand types for the banner widgets: banner1 is read as LiveBanner, banner5 as UserBanner and
 * gameBanner1 as GameBanner, so the generic findViewById calls stay short.
 */
private typealias UserBanner = Banner<UserBannerJson, BannerAdapter<UserBannerJson, RecyclerView.ViewHolder>>
private typealias LiveBanner = Banner<LiveBannerJson, BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>>
private typealias GameBanner = Banner<GameBannerItemJson, GameBannerAdapter>

/**
 * The findViewById calls in init need the views of layout_live_game_content to already exist when
 * init runs. Most calls cast context to Activity, so this view has to be created with an Activity
 * context or those casts throw.
 */
class LiveGameContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseLiveContentView(context, attrs) {

    // Web game created by updateGameTag when game_sheet has no child yet. JavaScript handlers
    // (joinGame, updateGameTag, setMusic and others) go through it and are skipped while it is
    // null; destroy dismisses it.
    var gameSheet: BaseWebGameSheet? = null

    // Set to the latest SHARE_ROOM_GROUP message as it arrives, and to null when that message
    // fails to parse. The messages actually shown come from delayedMsgQueue.
    var delayedMsg: MsgJson? = null

    // FIFO of SHARE_ROOM_GROUP messages waiting to be shown. One delayedMsgRun post is made per
    // queued message, so the queue length matches the number of pending posts until destroy
    // removes them.
    private val delayedMsgQueue = LinkedList<MsgJson>()

    // A single lazy instance is used so removeCallbacks in destroy matches what was posted. Each
    // run takes the oldest queued message, so every posted message is shown once.
    val delayedMsgRun: Runnable by lazy {
        object : Runnable {
            override fun run() {
                delayedMsgQueue.poll()?.let { liveBulletView.addMsg(it) }
            }
        }
    }

    init {
        // initGiftNewView runs before the bottom controls are looked up. Each control registers
        // this view as its click listener, so taps land in onClick below, and taps it does not
        // handle itself fall through to super.onClick.
        initGiftNewView()
        ivCommentEmoji = findViewById(R.id.game_iv_comment_emoji)
        ivCommentEmoji?.setOnClickListener(this)
        fllComment = findViewById(R.id.game_fll_comment)
        fllComment?.setOnClickListener(this)
        ivBottomActivity = findViewById(R.id.iv_bottom_activity2)
        ivBottomActivity?.setOnClickListener(this)
        viewBottomActivityCircle = findViewById(R.id.view_bottom_activity_circle2)
        findViewById<LiveUserView>(R.id.live_user_view).onBottomClick = this
        findViewById<ImageView>(R.id.game_iv_voice).setOnClickListener(this)
        findViewById<ImageView>(R.id.game_iv_chat).setOnClickListener(this)
        ivGift = findViewById(R.id.game_iv_gift)
        ivGift?.setOnClickListener(this)
        // Draws the unread-chat badge once at creation; later changes come through
        // MessageCrumbEvent.
        refreshBadge()
        // ViewPager2 keeps up to 6 pages on each side of the current page, so the banner pages
        // stay created while they scroll.
        findViewById<LiveBanner>(R.id.banner1).viewPager2.offscreenPageLimit = 6
        findViewById<UserBanner>(R.id.banner5).viewPager2.offscreenPageLimit = 6
        findViewById<FrameLayout>(R.id.game_sheet).layoutParams.width = UIUtils.getScreenWidth()
        // The game frame is full screen width, with a height in the ratio 437:375. The
        // multiplication comes before the division so integer math does not cut the ratio down to
        // 1. For example, width 1080 gives 1080 * 437 / 375 = 1258.
        findViewById<FrameLayout>(R.id.game_sheet).layoutParams.height = UIUtils.getScreenWidth() * 437 / 375
        // The emoji panel and the text input get freshly inflated layouts with no parent. The
        // input views take ownership of them.
        inputEmojiView.initView(View.inflate(context, R.layout.view_live_emoji, null))
        inputBulletView.initView(View.inflate(context, R.layout.view_live_input, null))
    }

    override fun getLayoutResId(): Int = R.layout.layout_live_game_content


    // Reads BadgeManager.allChatCount and draws it on tv_game_badge. Counts from 1 to 99 are shown
    // as the number, and larger counts as "99+" (150 shows "99+"). Zero or negative counts end
    // with the badge INVISIBLE: the outer else sets VISIBLE and then INVISIBLE, so only the second
    // call takes effect.
    private fun refreshBadge() {
        val allCount: Int = BadgeManager.allChatCount
        if (allCount > 0) {
            //显示条数小于99时，直接显示或者显示99+(具体设计需求而定)
            if (allCount in 1..99) {
                findViewById<TextView>(R.id.tv_game_badge)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_game_badge)?.text = allCount.toString()
            } else if (allCount > 99) {
                //超过99的时候显示99+
                findViewById<TextView>(R.id.tv_game_badge)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_game_badge)?.text = "99+"
            } else {
                findViewById<TextView>(R.id.tv_game_badge)?.visibility = View.INVISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tv_game_badge)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_game_badge).visibility = View.INVISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun message(event: MessageCrumbEvent) {
        refreshBadge()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventCloseRedPacketEvent(event: CloseRedPacketEvent) {
        redPackList.remove(event.redPacketJson)
        refreshActivity()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventShowSheet(event: ShowSheetEvent) {
        // Opens whatever page the event's scheme URL points to.
        HiyaBase.openActivityByUrl(context, event.scheme)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun medalGetEvent(event: MedalGetEvent) {
        GetMedalSheet(context as Activity, event.medalJson, 1).showOption()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sessionUpdate(event: SessionUpdateEvent?) {
        BadgeManager.reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickAssociateYouEvent(event: ClickAssociateYouEvent) {
        val map = HashMap<String, Any?>()
        if (RoomInstance.getInstance().isInMic(HiyaBase.mid)) {
            map["user_position"] = 1
        } else {
            map["user_position"] = 0
        }
        if (RoomInstance.getInstance().isInMic(event.memberJson?.id)) {
            map["user_position_be"] = 1
        } else {
            map["user_position_be"] = 0
        }
        map["user_be_mid"] = event.memberJson?.id
        map["room_id"] = RoomInstance.getInstance().roomId
        liveEvent(context, "live_click", "room_at_user", map)
        showComment(event.memberJson)
    }

    // Handles the two game-only buttons here and passes every other click to super.onClick.
    override fun onClick(view: View?) {
        if (view == findViewById<View>(R.id.game_iv_voice)) {
            // The voice toggle only acts when the current user holds a mic (meMicJson is not
            // null). It asks for the opposite of the current close_status: close_status 1 requests
            // 0, and any other value requests 1.
            val meMicJson: MicJson? = RoomInstance.getInstance().meMicJson
            if (meMicJson != null) {
                RoomHeartManager.getInstance().roomChangeVoice(
                    HiyaBase.mid ?: 0L,
                    "self",
                    meMicJson.pos,
                    if ((meMicJson.close_status == 1)) 0 else 1, context
                )
                val map = HashMap<String, Any?>()
                // The logged status is the value before the toggle request, because meMicJson is
                // read before any reply arrives.
                map["status"] = meMicJson.close_status
                map["game_tag"] = roomDetailJson?.room_info?.game_tag
                liveEvent(context, "game_mic", "click", map)
            }
        } else if (view == findViewById<View>(R.id.game_iv_chat)) {
            showChatSheet()
            val map = HashMap<String, Any?>()
            // The checks run in order and the first match wins: 0 when isFangzhu, 1 when
            // isInLudoGame, and 2 otherwise.
            if (RoomInstance.getInstance().isFangzhu()) {
                map["from"] = 0
            } else if (RoomInstance.getInstance().isInLudoGame()) {
                map["from"] = 1
            } else {
                map["from"] = 2
            }
            map["game_tag"] = roomDetailJson?.room_info?.game_tag
            liveEvent(context, "click", "game_chat", map)
        } else {
            super.onClick(view)
        }
    }

    // Nothing runs until roomDetailJson is set or when MsgFilter rejects the type. super.onMsg
    // sees every type that passes those checks before this chain adds the game-room handling.
    // Types that no branch matches are handled only by the base class.
    override fun onMsg(type: Int, data: String) {

        if (roomDetailJson == null) return
        if (MsgFilter.filterMsg(type)) return
        super.onMsg(type, data)
        if (type == LiveAction.ACTION_ROOM_IN) {
            onRoomIn(type, data)
        } else if (type == LiveAction.ACTION_GAME_TOUZI) {
            microphone?.onTouzi(data)
        } else if (type == LiveAction.ACTION_BULLET_THANK_EMOJI || type == LiveAction.ACTION_EMOJI) {
            microphone?.onEmoji(data)
        } else if (type == LiveAction.ACTION_MISSION_COMPLETE) {
            onMissionComplete(data)
        } else if (type == LiveAction.ACTION_RED_PACKET) {
            onRedPacket(data)
        } else if (type == LiveAction.ACTION_COFFER) {
            onCoffer(data)
        } else if (type == LiveAction.ACTION_COFFER_HIDE) {
            onCofferHide(data)
        } else if (type == LiveAction.ACTION_FLY_BULLET || type == LiveAction.ACTION_FLY_GENER_BULLET) {
            onFlyBullet(data, type)
        } else if (type == LiveAction.ACTION_GUIZU_NOTIFT) {
            onGuizu(data)
        } else if (type == LiveAction.ACTION_GIFT_REMAIN) {
            onGiftRemain(data)
        } else if (type == LiveAction.ACTION_WORLD_RED_PACKET) {
            onRedWorld(data)
        } else if (type == LiveAction.ACTION_TASK_REFRESH) {
            onTaskRefresh(data)
        } else if (type == LiveAction.ACTION_PK_RESULT) {
            onPkResult(data)
        } else if (type == LiveAction.ACTION_ROCKET_BOX) {
            onRocketWorld(data)
        } else if (type == LiveAction.ACTION_ROCKET_UPDATE) {
            onRocketUpdate(data)
        } else if (type == LiveAction.关注消息) {
            // Follow prompts. Messages that fail to parse, have no member, or come from the
            // current user are dropped. Kind 1 opens FollowHostSheet with text localized from
            // msg_map or msg, kind 2 adds a follow-host bullet and logs its display, and any other
            // kind is ignored.
            val msgJson = MoshiUtils.parseObject(data, MsgJson::class.java) ?:return
            val member = msgJson.member
            val kind = msgJson.kind
            if (member == null || HiyaBase.isSelf(member.id)) return

            when (kind) {
                1 -> {
                    val str = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)
                    FollowHostSheet(context as Activity, member, str).showOption()
                }
                2 -> {
                    msgJson.type = type
                    liveBulletView.addFollowHost(msgJson)
                    liveEvent(context, "live_show", "follow_damaku")
                }
            }
        } else if (type == LiveAction.SHARE_ROOM_GROUP) {
            // Each share message is shown 60 seconds after it arrives. Every message posts the
            // same runnable once, and each run polls the oldest message. Two messages arriving 10
            // seconds apart are therefore shown 10 seconds apart, in arrival order.
            val msgJson = MoshiUtils.parseObject(data, MsgJson::class.java)
            msgJson?.type = type
            delayedMsg = msgJson
            if (msgJson != null) {
                delayedMsgQueue.add(msgJson)
                postDelayed(delayedMsgRun, 60 * 1000L)
            }
        } else if (type == LiveAction.LUDO_GAME_MESSAGE) {
            // The raw payload is posted as GameActionEvent before it is parsed, so listeners get
            // it even when parsing fails. Actions 301 and 307 store the players as gamingUser (an
            // empty list when absent), 305 clears it to null, and other actions leave it
            // unchanged.
            XLLog.d("GameActionEvent(data)", data)
            EventBus.getDefault().post(GameActionEvent(data))
            val gameJson = MoshiUtils.parseObject(data, JoinGameJson::class.java)
            if ((gameJson?.action == 301) || (gameJson?.action == 307)) {
                RoomViewInstance.getInstance().gamingUser = gameJson?.data?.players ?: ArrayList()
            } else if (gameJson?.action == 305) {
                RoomViewInstance.getInstance().gamingUser = null
            }

        } else if (type == LiveAction.ACTION_WEB_MESSAGE) {
            HiyaBase.webMessage(data)
        } else if (type == LiveAction.UPDATA_GAME_STATUS) {
            // setGameId runs before the null check, so a payload that fails to parse resets the
            // game id to 0.
            val gameStatusJson: GameStatusJson? = MoshiUtils.parseObject(data,
                GameStatusJson::class.java)
            RoomInstance.getInstance().setGameId(gameStatusJson?.game_id ?: 0)
            if (gameStatusJson == null) return
            // Status 1 and 2 are stored as is, and 4 is stored as 0. Status 3 is kept only when
            // turn_to_mid is the current user; otherwise it is stored as 2. For example, status 3
            // with another user's turn stores 2. Any other status returns from onMsg without
            // setting the status or refreshing the turntable.
            RoomInstance.getInstance().setGameStatus(when (gameStatusJson.status) {
                1 -> gameStatusJson.status!!
                2 -> gameStatusJson.status!!
                3 -> {
                    if (HiyaBase.mid != gameStatusJson.turn_to_mid) {
                        2
                    } else {
                        gameStatusJson.status!!
                    }
                }
                4 -> 0
                else -> return
            })
            refreshTurntable()

        } else if (type == LiveAction.INVITE_INTER_GAME) {
            // A new invite first dismisses the previous invite dialog through invite_dialog, so
            // only one is open at a time. Both buttons log game_invited, with type 0 for cancel
            // and 1 for accept.
            val msgJson = MoshiUtils.parseObject(data, InviteGameJson::class.java) ?: return
            val memberStr = msgJson.from_user?.name ?: ""
            val contentStr = context.getString(R.string.Invite_enter_game, memberStr)
            invite_dialog?.dismiss()
            invite_dialog = GLAlertDialog.Builder(context)
                .setMessage(contentStr, context.getString(R.string.Tips))
                .setExtraMessage(msgJson.game_name ?: "",
                    NumberUtils.getTwoStepZhStr2(msgJson.bets, false))
                .setCancel(R.string.cancel) {
                    val map = HashMap<String, Any?>()
                    map["type"] = 0
                    map["invite_mid"] = msgJson.from_user?.id
                    map["game_tag"] = roomDetailJson?.room_info?.game_tag
                    liveEvent(context, "click", "game_invited", map)
                }
                .setConfirm(R.string.Accept) {
                    val map = HashMap<String, Any?>()
                    map["type"] = 1
                    map["invite_mid"] = msgJson.from_user?.id
                    map["game_tag"] = roomDetailJson?.room_info?.game_tag
                    liveEvent(context, "click", "game_invited", map)


                    // Accepting asks the web game to join, tagging the request as coming from the
                    // in-room invite. Nothing is sent while gameSheet is null.
                    val js = JSONObject()
                    js.put("from", "in_room_invite")
                    gameSheet?.callHandler("joinGame", js.toString())
                }
                .setCancelable(false)
            invite_dialog?.show()

        } else if (type == LiveAction.ACTION_OPEN_CENTER_WEB) {
            val msgHelpJson = MoshiUtils.parseObject(data, MsgJson::class.java)
            HiyaBase.openActivityByUrl(context, msgHelpJson?.url)
        } else if (type == LiveAction.ACTION_PK_ROOM_RESULT) {
            // Result type 1 opens PkRoomReslutSheet2 and any other type opens PkRoomReslutSheet.
            // Either way the result is also added to the bullet list as an ACTION_PK_ROOM_RESULT
            // message.
            val pkRoomJson = MoshiUtils.parseObject(data, PkRoomResJson::class.java)
            if (pkRoomJson != null) {
                if (pkRoomJson.type == 1) {
                    PkRoomReslutSheet2(context as Activity, pkRoomJson).showOption()
                } else {
                    PkRoomReslutSheet(context as Activity, pkRoomJson).showOption()
                }
                val msgJson = MsgJson().apply {
                    this.type = LiveAction.ACTION_PK_ROOM_RESULT
                    this.pkRoomResJson = pkRoomJson
                }
                liveBulletView.addMsg(msgJson)
            }
        } else if (type == LiveAction.ACTION_INVITE_SUCCESSED) {

            // The bullet is added 3000 ms after the message arrives. pkFristBloodMesJson is null
            // when parsing fails, and the bullet is still added.
            val pkSuccessMesJson =
                MoshiUtils.parseObject(data,
                    PkFristBloodMesJson::class.java)
            val msgJson = MsgJson()
            postDelayed({
                msgJson.type = LiveAction.ACTION_INVITE_SUCCESSED
                msgJson.pkFristBloodMesJson = pkSuccessMesJson
                liveBulletView.addMsg(msgJson)
            }, 3000)


        } else if (type == LiveAction.UPDATE_BANNER_GAME_TAG) {
            // Reloads the game banner for the current tag. initGameBanner does nothing while
            // fl_game_banner1 is not visible.
            initGameBanner(roomDetailJson?.room_info?.game_tag)
        } else if (type == LiveAction.ACTION_BULLET) {
            // Chat bullets go to the Ludo bubble. With a mention, the text is "@name msg" and the
            // "@name " prefix, trailing space included, is colored. For example, name "Ann" and
            // msg "hi" give "@Ann hi" with the span covering indices 0 to 5. A null msg is joined
            // into the string as the text "null".
            val msgBulletJson = MoshiUtils.parseObject(data, MsgJson::class.java) ?: return
            if (msgBulletJson?.at_member?.name != null) {
                val string = SpannableString("@" + msgBulletJson.at_member?.name + " " + msgBulletJson.msg)
                val span = ForegroundColorSpan(resources.getColor(R.color.CT_live_5))
                resources.getColor(R.color.live_white)
                string.setSpan(span,
                    0,
                    ("@" + msgBulletJson.at_member?.name + " ").length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                showLudoMesSheet(string, null, msgBulletJson)

            } else {
                showLudoMesSheet(null, msgBulletJson?.msg, msgBulletJson!!)

            }


        } else if (type == LiveAction.ACTION_LUCKLY_GAME_BANNER) {
            onLucklyGame(data)
        } else if (type == LiveAction.ACIONT_BROADCAST_BUBBLE) {
            // The broadcast bubble payload is wrapped in a MsgJson whose type is set so the bullet
            // list can tell how to render it.
            val liveBroadCastBulletMesJson = MoshiUtils.parseObject(data, LiveBroadCastBulletMesJson::class.java) ?: return
            val msgBodyJson = MsgJson()
            msgBodyJson.liveBroadCastBulletMesJson = liveBroadCastBulletMesJson
            msgBodyJson.type = type
            liveBulletView.addMsg(msgBodyJson)
        } else if (type == LiveAction.ACTION_HOME_MODE) {
            val msgJson = MoshiUtils.parseObject(data, MsgJson::class.java) ?: return
            msgJson.type = type
            liveBulletView.addMsg(msgJson)
        } else if (type == LiveAction.ACIONT_BROADCAST_PUBLISH) {
            // Action 0 shows the publish banner with its content on the user view, and any other
            // action hides it.
            val liveBroadCastShowMesJson = MoshiUtils.parseObject(data, LiveBroadCastShowMesJson::class.java) ?: return
            if (liveBroadCastShowMesJson.action == 0) {
                findViewById<LiveUserView>(R.id.live_user_view).showInPublish(true, liveBroadCastShowMesJson.content)
            } else {
                findViewById<LiveUserView>(R.id.live_user_view).showInPublish(false)
            }
        } else if (type == LiveAction.ACTION_EMOJI_TEXT) {
            // Stores the room's emoji and text frequency settings, using 0 for missing values.
            val liveEmojiAndTextProfileJson = MoshiUtils.parseObject(data, LiveEmojiAndTextProfileJson::class.java) ?: return

            RoomInstance.getInstance().emoji_fre = liveEmojiAndTextProfileJson.emoji_fre ?: 0
            RoomInstance.getInstance().text_fre = liveEmojiAndTextProfileJson.text_fre ?: 0
        } else if (type == LiveAction.BLIND_CARD_GIFT) {
            val msgBlindCardJson = MoshiUtils.parseObject(data, LiveBlindCardGiftBulletMesJson::class.java) ?: return
            val msgBodyJson = MsgJson()
            msgBodyJson.liveBlindCardGiftBulletMesJson = msgBlindCardJson
            msgBodyJson.type = type
            liveBulletView.addMsg(msgBodyJson)
        } else if (type == LiveAction.NEW_LUCKY_GIFT_PUSH) {
            // parseAsync hands the parsed gift to the callback, which forwards it to the push view
            // as the luckGiftJson of a PushMsgJson.
            MoshiUtils.parseAsync(data, LuckGiftJson::class.java) {
                val newFakeGiftJson = PushMsgJson()
                newFakeGiftJson.luckGiftJson = it
                live_push_view?.onTurnTablePush(newFakeGiftJson)
            }
        } else if (type == LiveAction.NEW_LUCKY_GIFT_BIG_ANI) {
            MoshiUtils.parseAsync(data, LuckGiftJson::class.java) {
                var newFakeGiftJson = PushMsgJson()
                newFakeGiftJson.luckGiftJson = it

                // The big animation is queued only for the current room. The animation file is
                // looked up by its asset id, downloaded first when no local path exists, and the
                // gift enters lucklyGiftChip with that path.
                if (RoomInstance.getInstance().roomId == it.room_id) {
                    val path = DownloaderAssets.getFilePath(context as Activity, 10082L)
                    if (path == null) {
                        DownloaderAssets.download(context as Activity, 10082L, object : SVGAUtil.OnDownloadComplete {
                            // The download callback runs once the file is ready. filePath may be
                            // null and is stored as given.
                            override fun onComplete(filePath: String?) {
                                it.path = filePath
                                lucklyGiftChip.add(it)
                            }
                        })
                    } else {
                        it.path = path
                        lucklyGiftChip.add(it)
                    }

                }
            }
        }
    }

    // Shows a chat bubble over a Ludo player's seat. It runs only in LiveGameActivity while a Ludo
    // game is running, and only for senders found in gameUserList. Senders who are not players get
    // no bubble.
    fun showLudoMesSheet(spannableString: SpannableString?,message:String?,roomMesBulletJson:MsgJson){
        if (context !is LiveGameActivity) return
        if (RoomInstance.getInstance().isLudoGaming()) {
            val playList = RoomViewInstance.getInstance().gameUserList?.list ?: ArrayList()
            for (i in 0 until playList.size) {
                if (roomMesBulletJson.member?.id == playList.get(i).uid) {
                    // 同一位置只保留最新的聊天泡泡
                    BaseParentSheet.getSheetViews(context as Activity).forEach {
                        if (it is LudoGameMesSheet && it.position == playList.get(i).index) {
                            it.dismiss()
                        }
                    }
                    var mLudoGameMesSheet = LudoGameMesSheet(context as Activity,
                        playList.get(i).index)
                    mLudoGameMesSheet.setPosition(playList.get(i))
                    // Callers pass either the spanned text or the plain message. If both were set,
                    // the plain message would win because setText is called with it last.
                    if (spannableString!=null) {
                        mLudoGameMesSheet.setText(spannableString)
                    }
                    if (message!=null) {
                        mLudoGameMesSheet.setText(message)
                    }
                    // The bubble is attached to the activity's ll_game_mes container, not to this
                    // view.
                    mLudoGameMesSheet.showOption(
                        (context as LiveGameActivity).findViewById<FrameLayout>(R.id.ll_game_mes) as ViewGroup?)
                }
            }
        }
    }

    // Creates the banner5 adapter and indicator on first use, the same way refreshActivity does;
    // whichever runs first builds them. It then sets the kind 7 task entry from user_mission. A
    // payload that fails to parse removes the entry and shows no sheet.
    private fun onTaskRefresh(data: String) {
        if (findViewById<UserBanner>(R.id.banner5).adapter == null) {
            findViewById<View>(R.id.banner5).visibility = View.VISIBLE
            findViewById<UserBanner>(R.id.banner5).setAdapter(HiyaBase.getBannerMissionAdapter?.invoke(ArrayList<UserBannerJson>()))
            findViewById<UserBanner>(R.id.banner5).setIndicator(findViewById<View>(R.id.indicator5) as CircleIndicator,
                false)
        }
        val taskRefreshJson = MoshiUtils.parseObject(data, TaskRefreshJson::class.java)

        if (taskRefreshJson?.user_mission?.status == 1) {
            // 显示任务栏
            val userBannerJson = UserBannerJson(7)
            userBannerJson.count = taskRefreshJson.user_mission?.count ?: 0
            banner5List.remove(userBannerJson)
            banner5List.add(userBannerJson)
            findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
            liveEvent(context, "show", "user_task_room")
        } else {
            // 隐藏任务栏
            val userBannerJson = UserBannerJson(7)
            banner5List.remove(userBannerJson)
            findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
        }

        // 任务弹窗
        if (taskRefreshJson?.toast?.status == 1) {
            TaskDoneSheet(context as Activity, taskRefreshJson).showOption()
            val map = HashMap<String, Any?>()
            map["task_id"] = taskRefreshJson.toast?.task_id
            liveEvent(context, "show", "user_task_pop", map)
        }
    }

    // Every world red packet is shown in the push view. When its room_id equals the current room,
    // the same data is also handled as a local red packet, which opens a sheet, adds it to
    // redPackList and adds a bullet.
    private fun onRedWorld(data: String) {
        var redWordJson = MoshiUtils.parseObject(data, RedPacketJson::class.java)
        val newFakeGiftJson = PushMsgJson()
        newFakeGiftJson.redPacketJson = redWordJson
        live_push_view?.onTurnTablePush(newFakeGiftJson)
        if (redWordJson?.room_id == RoomInstance.getInstance().roomId) {
            onRedPacket(data)

        }
    }

    // Forwards the parsed lucky-game data to the push view; a failed parse passes null through.
    private fun onLucklyGame(data: String) {
        val newLuckJson = MoshiUtils.parseObject(data, NewLucklyJson::class.java)
        val newFakeGiftJson = PushMsgJson()
        newFakeGiftJson.newLuckJson = newLuckJson
        live_push_view?.onTurnTablePush(newFakeGiftJson)
    }

    // Same as onLucklyGame, for the rocket box push.
    private fun onRocketWorld(data: String) {
        val rocketPushJson = MoshiUtils.parseObject(data, RocketPushJson::class.java)
        val newFakeGiftJson = PushMsgJson()
        newFakeGiftJson.rocketPushJson = rocketPushJson
        live_push_view?.onTurnTablePush(newFakeGiftJson)
    }

    // Finds the game's URL in the live config's ludo_game_infos by game_id and opens it. Every
    // entry with a matching id is opened.
    private fun openActivityByUrl(gameJson: InviteGameJson) {
        val gameInfos = LiveConfig.getLiveConfig().ludo_game_infos
        gameInfos?.forEach {
            if (gameJson.game_id == it.game_id) {
                HiyaBase.openActivityByUrl(context, it.game_url)
            }
        }
    }

    // Adds the gift reminder as a bullet and logs whether the current user is on a mic (1) or not
    // (0).
    private fun onGiftRemain(data: String) {
        val msgJson = MoshiUtils.parseObject(data, MsgJson::class.java)
        if (msgJson != null) {
            msgJson.type = LiveAction.ACTION_GIFT_REMAIN
            liveBulletView.addMsg(msgJson)
            val map = HashMap<String, Any?>()
            map["user_position"] = if ((RoomInstance.getInstance().isInMic())) 1 else 0
            liveEvent(context, "live_show", "live_danmaku_remind_new", map)
        }

    }

    // Passes the parsed payload to live_guizu_view; a failed parse is dropped.
    private fun onGuizu(data: String) {
        val guizuMsgJson = MoshiUtils.parseObject(data, GuizuMsgJson::class.java)
        if (guizuMsgJson != null) {
            live_guizu_view.onEnter(guizuMsgJson)
        }
    }


    // The incoming type is kept on the message, so the fly view can tell ACTION_FLY_BULLET from
    // ACTION_FLY_GENER_BULLET.
    private fun onFlyBullet(data: String, type: Int) {
        val msgJson =
            MoshiUtils.parseObject(data, MsgJson::class.java)
        if (msgJson != null) {
            msgJson.type = type
            live_fly_view.onEnter(msgJson)
        }
    }



    // A new red packet opens its sheet and is appended to redPackList, where the newest is last.
    // refreshActivity then updates the kind 2 count. The bullet carries the sender, coins in
    // number and the packet rid in ct.
    private fun onRedPacket(data: String) {
        val redPacketJson = MoshiUtils.parseObject(data, RedPacketJson::class.java)
        if (redPacketJson != null) {
            RedPacketOpenSheet(context as Activity, redPacketJson).showOption()
            redPackList.add(redPacketJson)
            refreshActivity()
            val msgJson = MsgJson()
            msgJson.type = LiveAction.ACTION_RED_PACKET
            msgJson.member = redPacketJson.sender_member
            msgJson.number = redPacketJson.coins
            msgJson.ct = redPacketJson.rid
            liveBulletView.addMsg(msgJson)
        }
    }

    // Opens the coffer sheet and makes the coffer the leading banner5 entry through showCoffer.
    private fun onCoffer(data: String) {
        // 宝箱
        val cofferJson = MoshiUtils.parseObject(data, CofferJson::class.java)
        if (cofferJson != null) {
            GoldOpenSheet(context as Activity, cofferJson).showOption()
            showCoffer(cofferJson)
        }
    }

    // Wraps the coffer as not yet received and stores it. refreshActivity then inserts the kind 8
    // entry at index 0 while info.rid is above 0.
    private fun showCoffer(cofferJson: CofferJson) {
        var cofferDataJson = CofferDataJson()
        cofferDataJson.info = cofferJson
        cofferDataJson.recv = false
        this.cofferDataJson = cofferDataJson
        refreshActivity()
    }


    // Removes only the kind 8 entry. cofferDataJson stays as is, so a later refreshActivity adds
    // the entry back while its rid is above 0.
    private fun onCofferHide(data: String) {
        // 宝箱隐藏
        val userBannerJson = UserBannerJson(8)
        banner5List.remove(userBannerJson)
        findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
    }

    // Updates the kind 3 mission-progress entry by style. Style 1 returns early when com_nums is
    // unchanged. Otherwise, com_nums 2 stores 2 and any other value stores 1 (3 becomes 1). Style
    // 2 stores 0 and opens the mission dialog, style 3 removes the entry, style 4 reloads all
    // banners, and a null or other style does nothing.
    private fun onMissionComplete(data: String) {
        val missionMsgJson = MoshiUtils.parseObject(data, MissionMsgJson::class.java)
        when (missionMsgJson?.style) {
            1 -> {
                if (com_nums == missionMsgJson.com_nums) return
                com_nums = missionMsgJson.com_nums
                if ((missionMsgJson.com_nums) == 2) {
                    // 显示任务栏
                    val userBannerJson = UserBannerJson(3)
                    userBannerJson.user_mission_com_nums = 2
                    banner5List.remove(userBannerJson)
                    banner5List.add(userBannerJson)
                    findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)

                } else {
                    // 显示任务栏
                    val userBannerJson = UserBannerJson(3)
                    userBannerJson.user_mission_com_nums = 1
                    banner5List.remove(userBannerJson)
                    banner5List.add(userBannerJson)
                    findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
                }
            }
            2 -> {
                // 显示任务栏
                val userBannerJson = UserBannerJson(3)
                userBannerJson.user_mission_com_nums = 0
                banner5List.remove(userBannerJson)
                banner5List.add(userBannerJson)
                findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
                // Passed true, which picks the progressSubscribe argument that differs from a
                // banner tap.
                showMissionDialog(true)
            }
            3 -> {
                // 隐藏任务栏
                val userBannerJson = UserBannerJson(3)
                banner5List.remove(userBannerJson)
                findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
            }
            4 -> {
                // 活动弹窗
                initBanner()
            }
        }

    }

    // Last mission progress count shown in the kind 3 entry. It is shared by onMissionComplete and
    // refreshActivity so repeated values skip the update, and it is null until the first value
    // arrives.
    var com_nums: Int? = null

    var liveGuideMicApplyView: LiveGuideMicApplyView? = null


    fun updateMic(micJson: MicJson) {
        microphone?.updateMic(micJson)
    }

    fun voiceChange(micJson: MicJson) {
        microphone?.voiceChange(micJson)
        updateVoice()
    }

    // Shows the mic-apply guide unless one is already visible, removing any hidden old guide
    // first. location is passed as allocated, so both coordinates are 0. Tapping the guide
    // dismisses and removes it.
    fun onApplyMic() {
        if ((liveGuideMicApplyView?.visibility) == View.VISIBLE) return
        if (null != liveGuideMicApplyView) {
            this.removeView(liveGuideMicApplyView)
            liveGuideMicApplyView = null
        }
        // 上麦
        val location = IntArray(2)
        liveGuideMicApplyView =
            LiveGuideMicApplyView.showGuide(location[0], location[1], this)
        liveGuideMicApplyView?.setOnClickListener {
            liveGuideMicApplyView?.dismissGuide()
            this.removeView(liveGuideMicApplyView)
            liveGuideMicApplyView = null
        }
    }


    // Shows the game area and the game bottom bar. The microphone is switched to the
    // GameMicrophoneParentView only when it is not already one, so updateMicView runs once per
    // switch. The ordinary banners are hidden.
    fun updateGameTag(gameTag: String?, oldGameTag: String?) {
        findViewById<View>(R.id.ll_game).visibility = View.VISIBLE
        if (microphone == null || microphone !is GameMicrophoneParentView) {
            microphone = findViewById<GameMicrophoneParentView>(R.id.microphone_game)
            updateMicView()
        }
        findViewById<View>(R.id.game_ll_bottom).visibility = View.VISIBLE

        hideBanner()
        val gameFrame = findViewById<FrameLayout>(R.id.game_sheet)
        // Stores the game frame's screen position in the shared RoomViewInstance.gameSheetLocation
        // array for other code to read.
        gameFrame.getLocationOnScreen(RoomViewInstance.getInstance().gameSheetLocation)
        // An existing child is the sheet from an earlier call, possibly hidden by
        // minimizeGameView, so it is only made visible again. Otherwise a new web game is created
        // from the room's game_entry_url.
        if (gameFrame.childCount > 0) {
            val childViw = gameFrame.getChildAt(0)
            (childViw as BaseWebGameSheet).visibility = View.VISIBLE
        } else {
            gameSheet =
                HiyaBase.getWebGameSheet?.invoke(context as Activity,
                    RoomInstance.getInstance().roomDetailJson?.game_entry_url,
                    findViewById<FrameLayout>(R.id.game_sheet))
            gameSheet?.showOption()
        }
        // The web game and the game banner are updated only when both tags are known and differ.
        // The first room data, with oldGameTag null, sends nothing.
        if (gameTag != null && oldGameTag != null && gameTag != oldGameTag) {

            val jsObject = JSONObject()
            jsObject.put("game_tag", gameTag)
            gameSheet?.callHandler("updateGameTag", jsObject.toString())

            // 更新 game banner
            initGameBanner(gameTag)

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gameBannerEvent(event: GameBannerEvent) {
        if (RoomInstance.getInstance().isGameRoom) {
            if (event.action == 1) {
                if (findViewById<View>(R.id.fl_game_banner1).visibility != View.VISIBLE) {
                    findViewById<View>(R.id.fl_game_banner1).visibility = View.VISIBLE
                    initGameBanner(roomDetailJson?.room_info?.game_tag)
                }
            } else {
                findViewById<View>(R.id.fl_game_banner1).visibility = View.INVISIBLE
            }
        }
    }

    // Syncs the open More sheet and the create-turntable flag with turntableInfo. When
    // isInTurntable is true, it also opens the matching turntable sheet. startAward always runs at
    // the end.
    fun refreshTurntable(isInTurntable: Boolean = false) {
        var isInTurntableCopy = isInTurntable
        val turntableInfo = RoomInstance.getInstance().turntableInfo
        val status = turntableInfo?.status
        // The More panel under this id is LiveBottomActivitySheet3, which has no turntable row to update.
        val sheet = BaseParentSheet.getSheetView(context as Activity,
            R.id.id_live_bottom_activity_sheet) as? LiveBottomActivitySheet2
        sheet?.changeAciData(2,null,RoomInstance.getInstance().turntableInfo)
        // Status 0, 2 or 3 clears isShowCreateTurntable. For other statuses, including a missing
        // turntableInfo, managers with the flag set and status 4 clear it and open the create
        // sheet once, so the next refresh does not reopen it. Non-managers have the create sheet
        // dismissed.
        if (status == 0 || status== 2 || status== 3) {
            RoomHeartManager.getInstance().isShowCreateTurntable = false
        } else if (RoomInstance.getInstance().isManager()) {
            if (RoomHeartManager.getInstance().isShowCreateTurntable) {
                if (RoomInstance.getInstance().turntableInfo?.status == 4) {
                    RoomHeartManager.getInstance().isShowCreateTurntable = false
                    showTurntableCreateSheet()
                }
            }
        } else {
            turntableCreateSheet?.dismiss()
        }


        if (isInTurntableCopy == true) {
            // Status 0 or 2 opens the game sheet, status 1 opens the create sheet, and status 4
            // opens the create sheet only when mode is 0. Other statuses open nothing.
            if (status == 0 || status== 2) {
                    showTurntableGameSheet()
            } else if (status == 1) {
                    showTurntableCreateSheet()
            } else if (status == 4) {
                if (RoomInstance.getInstance().turntableInfo?.mode == 0) {
                    showTurntableCreateSheet()
                }
            }
        }
        startAward()
    }

    private fun initTurntable() {
        // Runs with isInTurntable false, so the room entry never opens a turntable sheet from the
        // second block.
        refreshTurntable()
    }

    // Loads the banners for a game tag while fl_game_banner1 is visible. The request is tied to
    // the lifecycle of the context. The adapter and indicator are created on the first response. A
    // non-empty list is shown, and an empty or missing list clears the data and hides the banner
    // with INVISIBLE, which keeps its space.
    fun initGameBanner(gameTag: String?) {
        if (findViewById<View>(R.id.fl_game_banner1).visibility == View.VISIBLE) {
            roomApi.bannerListWithGameTag(RoomInstance.getInstance().roomId,
                gameTag)
                .compose(RxLifecycleUtil.bindUntilEvent(context))
                .mainThread().progressSubscribe({
                    if (findViewById<GameBanner>(R.id.gameBanner1).adapter == null) {
                        var gameBannerAdapter = GameBannerAdapter(ArrayList<GameBannerItemJson>())
                        findViewById<GameBanner>(R.id.gameBanner1).setAdapter(gameBannerAdapter)
                        findViewById<GameBanner>(R.id.gameBanner1).setIndicator(findViewById<View>(R.id.gameIndicator1) as CircleIndicator,
                            false)
                    }
                    if (!it?.banners?.banners.isNullOrEmpty()) {
                        findViewById<GameBanner>(R.id.gameBanner1).visibility = View.VISIBLE
                        findViewById<GameBanner>(R.id.gameBanner1)
                            .setDatas(it?.banners?.banners)
                    } else {
                        findViewById<GameBanner>(R.id.gameBanner1).setDatas(ArrayList<GameBannerItemJson>())
                        findViewById<GameBanner>(R.id.gameBanner1).visibility = View.INVISIBLE
                    }
                }, false)
        }

    }

    // data must be JSON with a "result" object. That object is turned back into a string and
    // parsed with Moshi before the result sheet opens.
    private fun onPkResult(data: String) {
        val jsonObject =
            JSONObject(data).optJSONObject("result")
        val pkResultJson =
            MoshiUtils.parseObject(jsonObject.toString(),
                PkResultJson::class.java)
        PkReslutSheet(context as Activity, pkResultJson).showOption()
    }

    // The old tag is read before super.setRoomData replaces roomDetailJson. Reading it afterwards
    // would give two equal tags, and updateGameTag would never send a change to the web game.
    override fun setRoomData(roomDetailJson: RoomDetailJson?) {
        val gameTag = roomDetailJson?.room_info?.game_tag
        val oldGameTag = this.roomDetailJson?.room_info?.game_tag
        super.setRoomData(roomDetailJson)
        updateGameTag(gameTag, oldGameTag)
        findViewById<LiveUserView>(R.id.live_user_view).setData(roomDetailJson)
        setMicData(roomDetailJson?.mic_room_info)
        updateVoice()
    }

    // Skipped when clicks are disabled, mid is 0 or there is no room data. The mic close_status is
    // taken before the request. The loading view is dismissed on both success and error. On
    // success the user sheet opens and the card display is logged, with user_type 0 when is_union
    // is 1 and 1 otherwise.
    private fun showUserInfo(mid: Long, from: String) {
        if (!isEnableClick) return
        if (mid == 0L) return
        val roomDetailJson = roomDetailJson ?: return
        val micJson = RoomInstance.getInstance().getMic(mid)
        val close_status = micJson?.close_status ?: 0
        Loading.showLoading(context)
        roomApi.liveUserInfo(mid, roomDetailJson.room_info.room_id)
            .mainThread().subscribe({
                Loading.dismiss(context)
                HiyaBase.showLiveUserSheet?.invoke(context as Activity, it, close_status, from)
                val map = HashMap<String, Any?>()
                map["from"] = from
                map["user_type"] = if (LiveConfig.getLiveConfig().is_union == 1) 0 else 1
                map["user_position"] = if ((RoomInstance.getInstance().isInMic(HiyaBase.mid))) 1 else 0 //本人麦位状态：0：没上麦，1：上麦
                map["user_position_be"] =
                    if ((RoomInstance.getInstance().isInMic(it.member?.id))) 1 else 0 //被照顾人麦位状态：0：没上麦，1：上麦
                map["user_be_mid"] = it.member?.id //被照顾人id
                map["room_id"] = RoomInstance.getInstance().roomId
                liveEvent(context, "live_show", "information_card", map)
            }, {
                Loading.dismiss(context)
                ToastUtil.showLENGTH_SHORT(it)
            })
    }

    // Last sheet opened from the greedy icon in initBanner. onResume forwards to it.
    var roomGreedySheet: BaseParentSheet? = null


    // Shows the three regular banner frames that hideBanner removes with GONE, which takes away
    // their layout space.
    fun showBanner() {
        findViewById<View>(R.id.fl_banner1).visibility = View.VISIBLE
        findViewById<View>(R.id.fl_banner3).visibility = View.VISIBLE
        findViewById<View>(R.id.fl_banner5).visibility = View.VISIBLE
    }

    fun hideBanner() {

        findViewById<View>(R.id.fl_banner1).visibility = View.GONE
        findViewById<View>(R.id.fl_banner3).visibility = View.GONE
        findViewById<View>(R.id.fl_banner5).visibility = View.GONE

    }

    override fun onResume() {
        super.onResume()
        // Resumes the web game when it exists; the cast expects the frame's only child to be a
        // BaseWebGameSheet.
        val gameFrame = findViewById<FrameLayout>(R.id.game_sheet)
        if (gameFrame.childCount > 0) (gameFrame.getChildAt(0) as BaseWebGameSheet).onResume()
        roomGreedySheet?.onResume()
    }

    // Tells game listeners that a charge succeeded.
    fun chargeSuccess() {
        EventBus.getDefault().post(ChargeSuccessToGameEvent())
    }

    // roomId is taken from roomDetailJson before the loads start. The broadcast check runs 5000 ms
    // later through broadCastRunnable, which destroy removes.
    override fun initOthers() {
        roomId = roomDetailJson?.room_id ?: 0L
        initEmoji()
        initMicLocation()
        initBanner()
        setVoiceOff()
        initTurntable()
        initRedPacket()
        postDelayed(broadCastRunnable, 5000)
    }

    // Red packets known to this view, with the newest last. Its size is the redCount of banner5's
    // kind 2 entry, and peekLast is the packet opened from the banner.
    private val redPackList = LinkedList<RedPacketJson>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickBannerEvent(event: ClickBannerEvent) {
        // Type 1 opens the create sheet under the same rule refreshTurntable uses (status 1, or
        // status 4 with mode 0) and the game sheet otherwise. Type 2 opens the newest red packet
        // when there is one. Type 3 opens the mission dialog. Type 5 opens the rocket detail.
        // Other types are ignored.
        when (event.type) {
            1 -> {
                val status = RoomInstance.getInstance().turntableInfo?.status
                if ((status == 1 || (status == 4 && RoomInstance.getInstance().turntableInfo?.mode == 0)) ) {
                    // 去创建
                    showTurntableCreateSheet()
                } else {
                    // 去游戏
                    showTurntableGameSheet()
                }
            }
            2 -> {
                if (redPackList.isNotEmpty()) {
                    var redPacketJson = redPackList.peekLast()
                    RedPacketOpenSheet(context as Activity, redPacketJson).showOption()
                }
            }
            3 -> {
                showMissionDialog()
            }
            5 -> {
                rocketDetail()
            }
        }
    }

    // Kept as one instance so removeCallbacks in destroy matches the runnable posted in
    // initOthers.
    private val broadCastRunnable = Runnable { initBroadCast() }

    // Shows the broadcast create sheet only when the server says display is true and no broadcast
    // content exists yet. Request errors are ignored.
    private fun initBroadCast() {
        roomApi.liveGetBroadcast(0, RoomInstance.getInstance().roomId)
            .mainThread().subscribe({ json: BroadCastCreateJson? ->
                if (json != null && json.display == true && (json.broadcast?.content == null|| json.broadcast?.content!!.isEmpty())) {
                    val sheet = BroadCastCreateSheet(context as Activity, json)
                    sheet.showOption()
                    // The bullet input listener is detached while the sheet is open and set back
                    // to this view when it closes. this@LiveGameContentView is needed because
                    // plain this inside the object is the dismiss listener.
                    inputBulletView.listener = null
                    sheet.setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
                        override fun onDismiss() {
                            inputBulletView.listener = this@LiveGameContentView
                        }
                    })

                    val map = HashMap<String, Any?>()
                    map["from"] = "enter_popup"
                    map["type"] = 1
                    liveEvent(context, "live_show", "broadcast_popup", map)

                }
            }) { }
    }



    private fun initRedPacket() {
        // The request uses the room id from roomJson and the rid field declared further down,
        // which this file leaves at 0.
        roomApi.liveRedPacketList(roomJson?.room_id, rid)
            .mainThread().subscribe({ json: RedPacketListJson? ->
                redPackList.addAll(json?.list!!)
                // Server packets are appended after any already in the list. When the result is
                // non-empty, the banner count is refreshed and the newest packet's sheet opens.
                if (redPackList.isNotEmpty()) {
                    refreshActivity()
                    RedPacketOpenSheet(context as Activity, redPackList.peekLast()!!).showOption()
                }
            }) { }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickUser(event: ClickUserEvent) {
        // Opens the user card for the tapped member.
        showUserInfo(event.mid, event.from)
    }

    // Loads the room's banner data and stores it in the shared RoomViewInstance, where
    // refreshActivity reads it. Each call sets a new banner1 adapter. The close button hides the
    // whole fl_banner1 frame, and the greedy icon opens the room greedy sheet.
    private fun initBanner() {
        roomApi.liveBannerList(roomJson?.room_id)
            .mainThread().subscribe({ bannerDataJson: BannerDataJson ->
                RoomViewInstance.getInstance().bannerDataJson = bannerDataJson
                if (bannerDataJson.banners1?.banners?.isNotEmpty() == true) {
                    findViewById<View>(R.id.banner1).visibility = View.VISIBLE
                    findViewById<LiveBanner>(R.id.banner1).setAdapter(HiyaBase.getMlBannerAdapter?.invoke(ArrayList<LiveBannerJson>()))
                    findViewById<LiveBanner>(R.id.banner1).setIndicator(findViewById<View>(R.id.indicator1) as CircleIndicator,
                        false)
                    findViewById<LiveBanner>(R.id.banner1)
                        .setDatas(bannerDataJson.banners1?.banners!!)
                } else {
                    findViewById<View>(R.id.banner1).visibility =
                        View.INVISIBLE
                }

                if (bannerDataJson.banners1?.enable_close == 1) {
                    findViewById<View>(R.id.iv_close1).visibility = View.VISIBLE
                    findViewById<View>(R.id.iv_close1).setOnClickListener {
                        findViewById<View>(R.id.fl_banner1)
                            .visibility = View.INVISIBLE
                    }

                } else {
                    findViewById<View>(R.id.iv_close1).visibility = View.INVISIBLE
                }

                if (bannerDataJson.user_luck_play == true) {
                    findViewById<WebImageView>(R.id.wiv_greedy).visibility = View.VISIBLE
                    findViewById<WebImageView>(R.id.wiv_greedy)
                        .setImageURI(bannerDataJson.user_luck_play_url)
                    findViewById<WebImageView>(R.id.wiv_greedy).setOnClickListener {
                        roomGreedySheet = HiyaBase.showRoomGreedySheet(context as Activity,
                            null,
                            "lucky_game_item")
                    }
                } else {
                    findViewById<WebImageView>(R.id.wiv_greedy).visibility = View.INVISIBLE
                }

                // The global banner dialog is scheduled only when global banners exist. The delay
                // is duration seconds, so 3 gives 3000 ms and a missing duration shows it at once.
                val count = bannerDataJson.global_banners?.banners?.size ?: 0
                if (count > 0) {
                    this.bannerDataJson = bannerDataJson
                    val duration = bannerDataJson.global_banners?.duration ?: 0L
                    postDelayed(showBannerDialogRunnable, duration * 1000L)
                }
                refreshActivity()

            }) {}
    }

    // Rebuilds banner5List from four sources, calling setDatas after each change. The sources are
    // red packets (kind 2 with their count), the stored mission status (kind 7), mission progress
    // (kind 3) and the coffer (kind 8). Replaced entries move to the end, except kind 8, which is
    // inserted at index 0. For example, 3 packets give a kind 2 entry with redCount 3.
    private fun refreshActivity() {
        if (findViewById<UserBanner>(R.id.banner5).adapter == null) {
            findViewById<View>(R.id.banner5).visibility = View.VISIBLE
            findViewById<UserBanner>(R.id.banner5).setAdapter(HiyaBase.getBannerMissionAdapter?.invoke(ArrayList<UserBannerJson>()))
            findViewById<UserBanner>(R.id.banner5).setIndicator(findViewById<View>(R.id.indicator5) as CircleIndicator,
                false)
        }
        if (redPackList.size > 0) {
            // 显示任务栏
            val userBannerJson = UserBannerJson(2)
            userBannerJson.redCount = redPackList.size
            banner5List.remove(userBannerJson)
            banner5List.add(userBannerJson)
            findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)

        } else {
            // 隐藏任务栏
            val userBannerJson = UserBannerJson(2)
            banner5List.remove(userBannerJson)
            findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
        }
        val bannerDataJson = RoomViewInstance.getInstance().bannerDataJson
        if (bannerDataJson?.user_mission?.status == 1) {
            // 显示任务栏
            val userBannerJson = UserBannerJson(7)
            userBannerJson.count = RoomViewInstance.getInstance().bannerDataJson?.user_mission?.count ?: 0
            banner5List.remove(userBannerJson)
            banner5List.add(userBannerJson)
            findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
            liveEvent(context, "show", "user_task_room")
        } else {
            // 隐藏任务栏
            val userBannerJson = UserBannerJson(7)
            banner5List.remove(userBannerJson)
            findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
        }
        // The kind 3 entry is cleared when the mission activity is off; the branches below are
        // the only places that add or replace it.
        val comNumsJson = UserBannerJson(3)
        if (bannerDataJson?.user_mission_acti != 1) banner5List.remove(comNumsJson)
        findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
        if (bannerDataJson?.user_mission_acti == 1) {
            // Progress values 2 and 1 replace the entry only when com_nums differs, and they
            // record the new value. Any other value, such as 0, replaces the entry every time
            // without touching com_nums.
            if (bannerDataJson.user_mission_com_nums == 2) {
                if (com_nums != 2) {
                    com_nums = 2
                    // 显示任务栏
                    val userBannerJson = UserBannerJson(3)
                    userBannerJson.user_mission_com_nums = bannerDataJson.user_mission_com_nums ?: 0
                    banner5List.remove(userBannerJson)
                    banner5List.add(userBannerJson)
                    findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
                }
            } else if (bannerDataJson.user_mission_com_nums == 1) {
                if (com_nums != 1) {
                    com_nums = 1
                    // 显示任务栏
                    val userBannerJson = UserBannerJson(3)
                    userBannerJson.user_mission_com_nums = bannerDataJson.user_mission_com_nums ?: 0
                    banner5List.remove(userBannerJson)
                    banner5List.add(userBannerJson)
                    findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
                }
            } else {
                val userBannerJson = UserBannerJson(3)
                userBannerJson.user_mission_com_nums = bannerDataJson.user_mission_com_nums ?: 0
                banner5List.remove(userBannerJson)
                banner5List.add(userBannerJson)
                findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
            }
        }
        // This local rid is the coffer id from cofferDataJson, separate from the rid field used
        // for the red-packet request.
        var rid = cofferDataJson?.info?.rid ?: 0L
        if (rid > 0) {
            val userBannerJson =
                UserBannerJson(8, coffer = cofferDataJson)
            banner5List.remove(userBannerJson)
            banner5List.add(0, userBannerJson)
            findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
            // 显示任务栏
            val map = HashMap<String, Any?>()
            liveEvent(context, "show", "room_vault", map)
        } else {
            // 隐藏任务栏
            val userBannerJson = UserBannerJson(8)
            banner5List.remove(userBannerJson)
            findViewById<UserBanner>(R.id.banner5).setDatas(banner5List)
        }
    }

    // Fetches the mission activity. On response it dismisses any turntable victory sheet first,
    // then opens MissionReceivedSheet when first_reward is 1 and the general mission sheet
    // otherwise. Completion with style 2 passes true, and banner taps pass false.
    private fun showMissionDialog(isShowReceived: Boolean = false) {
        roomApi.liveMissionActi()
            .mainThread().progressSubscribe(
                {
                    var currentSheet =
                        BaseParentSheet.getSheetView(context as Activity,
                            R.id.id_sheet_turntable_game_victory)
                    if (currentSheet != null) {
                        currentSheet.dismiss(false, null)
                    }
                    if (it?.first_reward == 1) {
                        MissionReceivedSheet(context as Activity, it!!).showOption()
                    } else {
                        HiyaBase.showMissionSheet?.invoke(context as Activity, it!!)
                    }
                }, if (isShowReceived) null else context)
    }

    override fun destroy() {
        // The base teardown runs first. Then the three runnables posted by this view are removed,
        // so no dialog or bullet runs later from them, and the web game is dismissed.
        super.destroy()
        removeCallbacks(showBannerDialogRunnable)
        removeCallbacks(broadCastRunnable)
        removeCallbacks(delayedMsgRun)
        gameSheet?.dismiss()
    }

    // Copies RoomInstance.isRoomMute onto the user view's voice icon and onto VoicePlayer, muting
    // or unmuting both together.
    fun setVoiceOff() {
        if (!RoomInstance.getInstance().isRoomMute) {
            findViewById<LiveUserView>(R.id.live_user_view).setVoiceOff(false)
            VoicePlayer.getInstance().unMute()
        } else {
            findViewById<LiveUserView>(R.id.live_user_view).setVoiceOff(true)
            VoicePlayer.getInstance().mute()
        }
    }

    fun updateJoinGroup() {
        findViewById<LiveUserView>(R.id.live_user_view).updateJoinGroup()
    }

    fun updateFollowGroup() {
        findViewById<LiveUserView>(R.id.live_user_view).updateFollowGroup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userFollow(event: UserFollowEvent?) {
        // When a member has been followed (isFollow above 0), that member's follow-host bullet is
        // removed.
        if (event?.mid != null) {
            if ((event.isFollow ?: 0) > 0) {
                liveBulletView.romoveFollowHost(event.mid!!)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun minimizeGameView(event: MINIMIZEGameFrameEvent) {
        val gameFrame = findViewById<FrameLayout>(R.id.game_sheet)
        if (gameFrame.childCount > 0) {
            val childViw = gameFrame.getChildAt(0)
            (childViw as BaseWebGameSheet).visibility = View.GONE
        }
    }


    // Coffer set by showCoffer. refreshActivity shows the kind 8 entry while its info.rid is above
    // 0.
    private var cofferDataJson: CofferDataJson? = null
    var rid: Long? = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun giftRepeatMsgEvent(event: GiftRepeatMsgEvent) {
        if (event.giftJson != null){
            liveBulletView.giftRepeat(event.giftJson!!)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun callGame(event: CallGameEvent) {
        if (event.type == 1) {
            gameSheet?.callHandler("setMusic", event.data)
        } else if (event.type == 2) {
            gameSheet?.callHandler("setEffect", event.data)
        } else if (event.type  == 3) {
            gameSheet?.callHandler("openHelp", null)
        } else if (event.type  == 4) {
            gameSheet?.callHandler("openTask", null)
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventGlobalDialog(event: GlobalDialogEvent) {
        if (!isEnableClick) {
            return
        }
        val content = event.content
        val jsonObject = JSONObject(content)
        if (jsonObject.optInt("style") != 0) return

        val cover: String = jsonObject.optString("cover")
        val url: String = jsonObject.optString("url")

        val dialog = AnimDialog(context)
        dialog.setContentView(R.layout.dialog_live_banner)
        dialog.findViewById<WebImageView>(R.id.wiv_cover).also {
            it.setImageURI(cover)
            it.setOnClickListener {
                HiyaBase.openActivityByUrl(context, url)
                dialog.dismiss()
            }
        }
        dialog.findViewById<ImageView>(R.id.iv_close).also {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    // Data behind banner5. Each change is followed by setDatas with the whole list.
    var banner5List: ArrayList<UserBannerJson> = ArrayList()
    // Set by initBanner only when global banners exist, so the runnable below can read index 0.
    private var bannerDataJson: BannerDataJson? = null
    // Shows the first global banner as a dialog, unless clicks are disabled when it fires. Tapping
    // the cover opens its link and closes the dialog.
    private val showBannerDialogRunnable = Runnable {
        if (!isEnableClick) {
            return@Runnable
        }
        val dialog = AnimDialog(context)
        dialog.setContentView(R.layout.dialog_live_banner)
        dialog.findViewById<WebImageView>(R.id.wiv_cover).also {
            it.setImageURI(bannerDataJson?.global_banners?.banners?.get(0)?.cover)
            it.setOnClickListener {
                HiyaBase.openActivityByUrl(context, bannerDataJson?.global_banners?.banners?.get(0)?.link)
                dialog.dismiss()
            }
        }
        dialog.findViewById<ImageView>(R.id.iv_close).also {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
    // The builder of the last invite dialog, kept so a new invite can dismiss the previous one.
    var invite_dialog: GLAlertDialog.Builder? = null

    // Mirrors RoomInstance.voiceCloseStatus on the voice button: 0 shows the open icon, 1 shows
    // the closed icon, and any other value hides the button.
    fun updateVoice() {
        val close_status = RoomInstance.getInstance().voiceCloseStatus()
        when (close_status) {
            0 -> {
                findViewById<View>(R.id.game_iv_voice).visibility = View.VISIBLE
                (findViewById<View>(R.id.game_iv_voice) as ImageView).setImageResource(R.drawable.ic_game_room_voice)
            }
            1 -> {
                findViewById<View>(R.id.game_iv_voice).visibility = View.VISIBLE
                (findViewById<View>(R.id.game_iv_voice) as ImageView).setImageResource(R.drawable.ic_game_room_voice_close)
            }
            else -> {
                findViewById<View>(R.id.game_iv_voice).visibility = View.GONE
            }
        }
    }
    // Lets the base class store the mic info first, then redraws the mic views from it.
    override fun setMicRoomInfo(mic_room_info: RoomMic?) {
        super.setMicRoomInfo(mic_room_info)
        setMicData(mic_room_info)
    }

    private fun onRocketUpdate(data: String) {}

    // onMsg calls this for ACTION_ROOM_IN, but its body is empty, so that type is handled only by
    // super.onMsg.
    private fun onRoomIn(type: Int, data: String) {}

    fun onUpdateMicApply(onlineMemberJson: RoomMicListJson?, isShowRed: Boolean) {}

    fun updatePK(pkUpdateJson: PkUpdateJson) {}
}
