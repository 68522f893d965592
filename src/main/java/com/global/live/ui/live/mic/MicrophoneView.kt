/*
 * Renders one seat of a live room's microphone grid and decides what a tap on that seat does.
 * initView must run first: it reads sizes from a MicrophoneConfig and adds every child view, and
 * the order of addView calls sets the drawing order, so later views sit on top. Until initView
 * runs, the child views are null and the safe calls skip them without error. The click handler
 * sends a tap down one of several paths based on whether the seat is empty, whether the user
 * already holds a seat, their manager role, the lock flag, the host seat and the group rule.
 * updateData refreshes the nickname, the scoreboard and, through updatePk, the lazily built PK
 * price badge. The PAG animations hide themselves when they end and reveal a static image in the
 * same spot.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.global.base.HiyaBase
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIPxUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RtlImageView
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.pag.RatioPAGImageView
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus
import org.libpag.PAGImageView

/**
 * Builds on AppBaseMicrophoneView, whose fields (micJson, avatarView, pagLeft, isLeftPlay and
 * others) are assigned or read here.
 */
class MicrophoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppBaseMicrophoneView(context, attrs, defStyleAttr) {
    /**
     * Set by initView and read later by updatePk when it builds the badge. If it is still null
     * there, every badge size falls back to 0.
     */
    var microphoneConfig: MicrophoneConfig? = null

    /**
     * 分数
     */
    var tv_scoreboard: FilletLabelTextView? = null

    /**
     * 用户信息布局
     */
    var nick_container: MicrophoneNickContainer? = null

    /**
     * 贡献榜积分
     */
    var fll_pk_price: FilletLayout? = null
    /**
     * Created together with fll_pk_price inside updatePk, so both are null until the room first
     * enters PK.
     */
    var tv_pk_price: FakeBoldTextView? = null

    /**
     * 头像边框
     */
    var avatarCoverView: FilletTextView? = null

    init {
        setOnClickListener {
            // The tap is dropped unless FastClickUtils.isFastClick() returns true.
            if (!FastClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // An on_call of -1 marks the seat as empty, the same test updateData uses. Any other
            // value goes to the user-card event at the bottom.
            if (micJson?.on_call == -1) {
                // The current user, identified by HiyaBase.mid, holds no seat yet, so this branch
                // tries to seat them.
                if (!RoomInstance.getInstance().isInMic(HiyaBase.mid)) {
                    if (RoomInstance.getInstance().isManager()) {
                        // A managers-only shortcut that runs before the lock check, so managers
                        // reach the operation panel even on locked seats. A null micJson or host
                        // result counts as not host.
                        if (!(micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type)
                                ?: false)
                        ) {
                            //管理员点击非主持空麦位，弹出操作面板
                            showBottomSheet1()
                            return@setOnClickListener
                        }
                    }
                    // Only non-managers, or managers tapping the host seat, reach this check.
                    if (micJson?.is_blocked == true) {//麦位已锁定，直接toast提示
                        ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        return@setOnClickListener
                    }

                    // The empty if-branch below lets managers fall through to the group and up-mic
                    // steps. Everyone else is stopped with a permission toast.
                    if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type)
                            ?: false
                    ) {
                        //主持麦位只有管理员可以操作
                        if (RoomInstance.getInstance().isManager()) {
                        } else {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            return@setOnClickListener
                        }
                    }

                    //如果麦的逻辑开关开的时候只能群里的人才能上这个麦
                    if (RoomInstance.getInstance().roomJson?.up_mic_status == 1 && !RoomInstance.getInstance()
                            .isJoinGroup()
                    ) {
                        JoinRoomMicSheet(context as Activity, "4").showOption()
                        return@setOnClickListener
                    }
                    //点击空麦位直接上麦
                    RoomHeartManager.getInstance().liveForceUpMic(micJson?.pos ?: 0, "force")
                } else {//下麦,抱上麦或闭麦
                    // The user already holds a seat. For non-managers, a locked seat stops the tap
                    // here, before the host check.
                    if (!RoomInstance.getInstance().isManager()) { //非管理员点击
                        if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                            return@setOnClickListener
                        }
                    }

                    // Same host-seat rule as in the empty-seat path.
                    if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type)
                            ?: false
                    ) {
                        //主持麦位只有管理员可以操作
                        if (RoomInstance.getInstance().isManager()) {
                        } else {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            return@setOnClickListener
                        }
                    }
                    // Managers always get the second operation panel. Non-managers reaching this
                    // point have an unlocked seat, because locked seats returned earlier, so they
                    // move to the tapped position.
                    if (RoomInstance.getInstance().isManager()) {
                        showBottomSheet2()
                    } else if (micJson?.is_blocked != true) {//锁麦的时候自己上不去麦，只能让别人上去
                        changeMic(micJson?.pos ?: 1)
                    }
                }
            } else {
                // Occupied seat: a ClickUserEvent is posted with the member id (0L when there is
                // no member) and the source "mic".
                EventBus.getDefault().post(ClickUserEvent(micJson?.member?.id ?: 0L, "mic"))
            }
        }
    }

    /**
     * The isHost flag only affects the bottom margin of the nickname row.
     */
    fun initView(config: MicrophoneConfig, isHost: Boolean) {
        microphoneConfig = config
        // The voice-wave animation fills the full microphoneWidth square. It is added first, so it
        // draws behind the avatar.
        ivLottieVoice = PAGImageView(context)
        var params = LayoutParams(config.microphoneWidth, config.microphoneWidth)
        params.gravity = Gravity.CENTER_HORIZONTAL
        ivLottieVoice?.layoutParams = params
        addView(ivLottieVoice)

        /**
         * 头像边框
         */
        avatarCoverView = FilletTextView(context)
        // The ring is dp4 wider than the avatar and starts dp2 higher, so it stands out by dp2 on
        // every side. For example, an avatar 60 wide with a dp4 of 4 gives a 64 ring at top margin
        // avatarTop − 2.
        params = LayoutParams(config.avatarWidth + config.dp4, config.avatarWidth + config.dp4)
        params.topMargin = config.avatarTop - config.dp2
        params.gravity = Gravity.CENTER_HORIZONTAL
        avatarCoverView?.layoutParams = params
        avatarCoverView?.getFilletViewModel()?.setRadiusMatch(1)
        avatarCoverView?.getFilletViewModel()?.setRadiusWidth(UIUtils.dpToPxF(2f))
        // The stroke starts in live_white_0. videoAnimStart and videoAnimStop switch it between
        // MC_1 and this colour.
        avatarCoverView?.getFilletViewModel()
            ?.setStrokeColor(ContextCompat.getColor(context, R.color.live_white_0))

        addView(avatarCoverView)

        /**
         * 头像框
         */
        avatarView = LiveAvatarView(context)
        params = LayoutParams(config.avatarWidth, config.avatarWidth)
        params.topMargin = config.avatarTop
        params.gravity = Gravity.CENTER_HORIZONTAL
        avatarView?.layoutParams = params
        addView(avatarView)
        /**
         * 头像空麦位
         */
        ivEmpty = ImageView(context)
        // Placed in exactly the avatar's box and hidden until the empty-seat state shows it.
        ivEmpty?.visibility = View.INVISIBLE
        ivEmpty?.scaleType = ImageView.ScaleType.CENTER_CROP
        params = LayoutParams(config.avatarWidth, config.avatarWidth)
        params.topMargin = config.avatarTop
        params.gravity = Gravity.CENTER_HORIZONTAL
        ivEmpty?.layoutParams = params
        addView(ivEmpty)

        // The static frame and its PAG counterpart (wivAvatarExt_v2) share the same avatarCover
        // box. Both start hidden.
        wivAvatarExt = ImageView(context)
        wivAvatarExt?.visibility = View.INVISIBLE
        params = LayoutParams(config.avatarCoverWidth, config.avatarCoverWidth)
        params.topMargin = config.avatarCoverTop
        params.gravity = Gravity.CENTER_HORIZONTAL
        wivAvatarExt?.layoutParams = params
        addView(wivAvatarExt)


        wivAvatarExt_v2 = PAGImageView(context)
        wivAvatarExt_v2?.visibility = View.INVISIBLE
        params = LayoutParams(config.avatarCoverWidth, config.avatarCoverWidth)
        params.topMargin = config.avatarCoverTop
        params.gravity = Gravity.CENTER_HORIZONTAL
        wivAvatarExt_v2?.layoutParams = params
        addView(wivAvatarExt_v2)


        iv_pk_img = ImageView(context)
        iv_pk_img?.visibility = View.INVISIBLE
        // dp6 wider than the cover box but with the same top margin, so the extra height extends
        // only downward while the width grows dp3 on each side.
        params = LayoutParams(config.avatarCoverWidth + config.dp6, config.avatarCoverWidth + config.dp6)
        params.topMargin = config.avatarCoverTop
        params.gravity = Gravity.CENTER_HORIZONTAL
        iv_pk_img?.layoutParams = params
        addView(iv_pk_img)

        /**
         * 分数
         */
        tv_scoreboard = FilletLabelTextView(context)
        tv_scoreboard?.visibility = View.INVISIBLE
        tv_scoreboard?.gravity = Gravity.CENTER
        tv_scoreboard?.maxLines = 1
        // Forces the selected state on the label, which TextView uses for marquee scrolling.
        tv_scoreboard?.isSelected = true
        tv_scoreboard?.getFilletViewModel()?.setLableMatch(2)
        tv_scoreboard?.getFilletViewModel()?.setRadius(UIUtils.dpToPx(4f))
        tv_scoreboard?.getFilletViewModel()?.setColors(config.broadColors)
        // The config sizes are already pixel values, so the PX unit keeps them from being scaled
        // by density a second time.
        tv_scoreboard?.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.dp10.toFloat())
        tv_scoreboard?.setTextColor(ContextCompat.getColor(context, R.color.CT_1))
        tv_scoreboard?.setPadding(UIUtils.dpToPx(8f), 0, UIUtils.dpToPx(8f), 0)
        // Wrap-content width with a fixed dp16 height. The horizontal padding of 8dp gives the
        // label its pill shape.
        params = LayoutParams(LayoutParams.WRAP_CONTENT, config.dp16)
        params.topMargin = config.scoreBoardTop
        params.gravity = Gravity.CENTER_HORIZONTAL
        tv_scoreboard?.layoutParams = params
        addView(tv_scoreboard)

        /**
         * 礼物表情效果
         */
        emojiView = ImageView(context)
        emojiView?.visibility = View.INVISIBLE
        params = LayoutParams(config.emojiViewWidth, config.emojiViewWidth)
        params.topMargin = config.emojiViewTop
        params.gravity = Gravity.CENTER_HORIZONTAL
        emojiView?.layoutParams = params
        addView(emojiView)
        /**
         * 上麦动画
         */
        ivUpMic = RatioPAGImageView(context)
        params = LayoutParams(config.microphoneWidth, config.microphoneWidth)
        params.gravity = Gravity.CENTER_HORIZONTAL
        ivUpMic?.layoutParams = params
        addView(ivUpMic)
        /**
         * 幸运礼物中奖动画
         */
        luckGiftGetAni = PAGImageView(context)
        // A repeat count of 1 plays the lucky-gift animation a single time.
        luckGiftGetAni?.setRepeatCount(1)
        luckGiftGetAni?.visibility = View.INVISIBLE
        params = LayoutParams(config.microphoneWidth, config.microphoneWidth)
        params.gravity = Gravity.CENTER_HORIZONTAL
        luckGiftGetAni?.layoutParams = params
        addView(luckGiftGetAni)


        nick_container = MicrophoneNickContainer(context)
        // Spans the full width minus dp4 on each side. Only non-host seats get the extra dp6 below
        // the row.
        params = LayoutParams(LayoutParams.MATCH_PARENT, config.dp16)
        params.topMargin = config.nameContainerTop
        if (!isHost) {
            params.bottomMargin = config.dp6
        }
        params.marginStart = config.dp4
        params.marginEnd = config.dp4
        params.gravity = Gravity.CENTER_HORIZONTAL
        nick_container?.layoutParams = params
        addView(nick_container)
        ivMicOff = ImageView(context)
        ivMicOff?.setImageResource(R.drawable.ic_live_mic_god_mike_off)
        ivMicOff?.visibility = View.INVISIBLE
        // No gravity is set, so the mic-off icon is placed from the top-start corner using
        // micOffTop and micOffStart.
        params = LayoutParams(config.micOffWidth, config.micOffWidth)
        params.topMargin = config.micOffTop
        params.marginStart = config.micOffStart
        addView(ivMicOff, params)

        pagLeft = PAGImageView(context)
        pagLeft?.setVisibility(View.INVISIBLE)
        // The left PAG view and ivPaoTaiLeft use identical params (dp46 square, bottom|end, dp32
        // up), so the static image appears exactly where the animation played.
        val pagLeftParams = LayoutParams(config.dp46, config.dp46)
        pagLeftParams.gravity = Gravity.BOTTOM or Gravity.END
        pagLeftParams.bottomMargin = config.dp32
        pagLeft?.setLayoutParams(pagLeftParams)
        // Mirrors the animation horizontally when HiyaBase.isRtl_2() is true. The static
        // RtlImageView is left unrotated here.
        if (HiyaBase.isRtl_2())
            pagLeft?.setRotationY(180F)
        addView(pagLeft)
        pagLeft?.addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationUpdate(pagImageView: PAGImageView?) {
            }

            override fun onAnimationRepeat(pagImageView: PAGImageView?) {
            }

            override fun onAnimationStart(pagImageView: PAGImageView?) {
            }

            override fun onAnimationCancel(pagImageView: PAGImageView?) {
            }

            // After playback, the animation view is removed from layout, isLeftPlay is reset and
            // the static image takes its place.
            override fun onAnimationEnd(pagImageView: PAGImageView?) {
                pagLeft?.setVisibility(View.GONE)
                isLeftPlay = false
                ivPaoTaiLeft?.setVisibility(View.VISIBLE)
            }
        })

        ivPaoTaiLeft = RtlImageView(context)
        ivPaoTaiLeft?.setVisibility(View.INVISIBLE)
        val ivPaoTaiLeftParams = LayoutParams(config.dp46, config.dp46)
        ivPaoTaiLeftParams.gravity = Gravity.BOTTOM or Gravity.END
        ivPaoTaiLeftParams.bottomMargin = config.dp32
        ivPaoTaiLeft?.setLayoutParams(ivPaoTaiLeftParams)
        addView(ivPaoTaiLeft)



        pagRight = PAGImageView(context)
        pagRight?.setVisibility(View.INVISIBLE)
        val rightParams = LayoutParams(config.dp46, config.dp46)
        // The same pattern as the left pair, but anchored bottom|start.
        rightParams.gravity = Gravity.BOTTOM or Gravity.START
        rightParams.bottomMargin = config.dp32
        pagRight?.setLayoutParams(rightParams)
        if (HiyaBase.isRtl_2())
            pagRight?.setRotationY(180F)

        addView(pagRight)
        pagRight?.addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationUpdate(pagImageView: PAGImageView?) {
            }

            override fun onAnimationRepeat(pagImageView: PAGImageView?) {
            }

            override fun onAnimationStart(pagImageView: PAGImageView?) {
            }

            override fun onAnimationCancel(pagImageView: PAGImageView?) {
            }

            override fun onAnimationEnd(pagImageView: PAGImageView?) {
                // Mirrors the left listener: the view is hidden, isRightPlay is reset and
                // ivPaoTaiRight is revealed.
                pagRight?.setVisibility(View.GONE)
                isRightPlay = false
                ivPaoTaiRight?.setVisibility(View.VISIBLE)
            }
        })

        ivPaoTaiRight = RtlImageView(context)
        ivPaoTaiRight?.setVisibility(View.INVISIBLE)
        val ivPaoTaiRightParams = LayoutParams(config.dp46, config.dp46)
        ivPaoTaiRightParams.gravity = Gravity.BOTTOM or Gravity.START
        ivPaoTaiRightParams.bottomMargin = config.dp32
        ivPaoTaiRight?.setLayoutParams(ivPaoTaiRightParams)
        addView(ivPaoTaiRight)
    }

    /**
     * Runs only when micJson is set, and then calls super first. Every path after that ends in
     * exactly one updatePk call.
     */
    override fun updateData() {
        if (micJson == null) {
            return
        }
        super.updateData()
        checkShowMicVfc()
        if (touziMsgJson != null) {
            // Re-applies the stored dice message each time the seat refreshes.
            showTouzi(touziMsgJson!!)
        }

        micJson?.let { nick_container?.setData(it) }

        if (micJson?.on_call == -1) {//无人状态
        } else {
            // The score shows only when the seat is occupied and the room's scoreboard_status is
            // 1. Every other case falls through and hides it.
            if (RoomInstance.getInstance().roomJson?.scoreboard_status == 1) {
                //计分板开启时显示积分
                tv_scoreboard?.visibility = View.VISIBLE
                // This is reached when initView has not run. The text step is skipped, but the PK
                // badge is still refreshed.
                if (tv_scoreboard == null) {
                    updatePk()
                    return
                }
                // A missing score counts as 0 and is formatted by NumberUtils.getOneStepStr.
                tv_scoreboard?.text = NumberUtils.getOneStepStr((micJson?.scoreboard ?: 0L).toDouble()).toString()
                updatePk()
                return
            }
        }

        tv_scoreboard?.visibility = View.INVISIBLE
        updatePk()
    }

    override fun showEmpty() {
        // The locked seat gets the lock icon and the open seat gets the seat icon. Animations are
        // cleared before the base empty state is applied.
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat)
        }
        removeAnim()
        super.showEmpty()
    }

    /**
     * 显示pk币
     */
    fun updatePk() {
        // Outside a PK round, the badge and both side images are hidden and nothing is built.
        if (!RoomInstance.getInstance().isHabiPk()) {
            fll_pk_price?.visibility = View.INVISIBLE
            hidePaotai()
            return
        }

        // The badge is built once on first PK display and reused afterwards. It is dp14 high and
        // sits at the bottom centre, dp4 above the edge, with a dark rounded fill.
        if (fll_pk_price == null) {
            fll_pk_price = FilletLayout(context)
            var params =
                FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, microphoneConfig?.dp14 ?: 0)
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            params.bottomMargin = microphoneConfig?.dp4 ?: 0
            fll_pk_price?.filletViewModel
                ?.setFillColor(microphoneConfig?.live_black_20 ?: 0)
            fll_pk_price?.filletViewModel?.setRadiusMatch(1)
            fll_pk_price?.setPadding(microphoneConfig?.dp4 ?: 0, 0, microphoneConfig?.dp4 ?: 0, 0)
            var ivPk = ImageView(context)
            ivPk.scaleType = ImageView.ScaleType.FIT_XY
            ivPk.setImageResource(R.drawable.ic_habi_pk_time_icon)
            var ivPkParams = FrameLayout.LayoutParams(
                microphoneConfig?.dp14 ?: 0,
                microphoneConfig?.dp14 ?: 0
            )
            ivPkParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            fll_pk_price?.addView(ivPk, ivPkParams)

            tv_pk_price = FakeBoldTextView(context)
            tv_pk_price?.textSize = 9f
            tv_pk_price?.setTextColor(Color.WHITE)
            ivPkParams = FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            ivPkParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // The text starts UIPxUtils.dp16 from the start edge so it sits just past the dp14
            // icon.
            ivPkParams.marginStart = UIPxUtils.dp16
            fll_pk_price?.addView(tv_pk_price, ivPkParams)
            addView(fll_pk_price, params)
        }


        // A seated member shows the formatted pkScore() and the side images. An empty seat resets
        // the text to "0" and hides both.
        if (micJson?.member != null) {
            fll_pk_price?.visibility = View.VISIBLE
            tv_pk_price?.text = NumberUtils.getOneStepStr(pkScore().toDouble())
            setPkPaotai()
        } else {
            tv_pk_price?.text = "0"
            fll_pk_price?.visibility = View.INVISIBLE
            hidePaotai()
        }
    }

    /**
     * Restores the ring to the colour set in initView.
     */
    override fun videoAnimStop() {
        avatarCoverView?.getFilletViewModel()
            ?.setStrokeColor(ContextCompat.getColor(context, R.color.live_white_0))
    }

    /**
     * Highlights the avatar ring in MC_1 while the video animation plays.
     */
    override fun videoAnimStart() {
        avatarCoverView?.getFilletViewModel()
            ?.setStrokeColor(ContextCompat.getColor(context, R.color.MC_1))
    }
}
