/*
 * Draws one microphone seat of a live voice room: it builds its layered child views in code from a
 * MicrophoneConfig, refreshes them from the seat's micJson, and turns taps into seat actions.
 * initView must run before updateData, or the views it creates are still null and the null-safe
 * calls that fill them skip their work. Children are added bottom to top, so each later one draws
 * over the earlier ones. The click listener reads micJson together with the shared RoomInstance
 * state to choose between management sheets, a forced up-mic, a seat change, a toast, or a
 * ClickUserEvent. updateData fills the nick and scoreboard and then calls updatePk, which builds a
 * PK score badge once and then only shows or hides it.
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
 * Seat view built on AppBaseMicrophoneView, whose fields (micJson, avatarView, ivEmpty, the PAG
 * views, isLeftPlay and isRightPlay) this class fills and drives.
 */
class MicrophoneView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppBaseMicrophoneView(context, attrs, defStyleAttr) {

    /**
     * Nick width used when a room has more than 15 seats: 44/375 of the screen width in integer
     * math, e.g. 1080 * 44 / 375 = 126 px.
     */
    val sw44 by lazy {
        UIUtils.getScreenWidth() * 44 / 375
    }

    /**
     * Kept from initView so updatePk can size its badge later; while it is null, each size
     * updatePk reads from it falls back to 0.
     */
    var microphoneConfig: MicrophoneConfig? = null

    var nick_container: MicrophoneNickContainer? = null

    var avatarCoverView: FilletTextView? = null

    // PK分数
    var fll_pk_price: FilletLayout? = null
    var tv_pk_price: FakeBoldTextView? = null

    // 得分板
    var tv_scoreboard: FilletLabelTextView? = null

    init {
        setOnClickListener {
            // The handler acts only when FastClickUtils.isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                // on_call of -1 takes the seat-action branch; any other value posts a
                // ClickUserEvent for the seat's member.
                if (micJson?.on_call == -1) {
                    // Whether the current user (HiyaBase.getMid()) already holds any mic in the
                    // room.
                    val isInMic = RoomInstance.getInstance().isInMic(HiyaBase.getMid())
                    if (!isInMic) {
                        // A manager who is off mic and taps any seat but the host seat gets
                        // showBottomSheet1 and nothing else; the host seat falls through to the
                        // checks below.
                        if (RoomInstance.getInstance().isManager()) {
                            if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) != true) {
                                showBottomSheet1()
                                return@setOnClickListener
                            }
                        }
                        // The checks run in order: locked seat, then host seat for non-managers,
                        // then the join-group rule when up_mic_status is 1, and only after that a
                        // forced up-mic.
                        if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else if (micJson?.isHost(
                                RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type
                            ) == true && !RoomInstance.getInstance().isManager()
                        ) {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        } else if (RoomInstance.getInstance().roomJson?.up_mic_status == 1 && !RoomInstance.getInstance().isJoinGroup()) {
                            // The cast needs the view's context to be an Activity; any other
                            // context throws ClassCastException.
                            JoinRoomMicSheet(context as Activity, "4")
                                .showOption()
                        } else {
                            // Seat position falls back to 0 when micJson or its pos is null.
                            RoomHeartManager.getInstance()
                                .liveForceUpMic(micJson?.pos ?: 0, "force")
                        }
                    } else {
                        // Already on mic: a locked seat stops non-managers here, while managers go
                        // on to the checks below.
                        if (!RoomInstance.getInstance().isManager()) {
                            if (micJson?.is_blocked == true) {
                                ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                                return@setOnClickListener
                            }
                        }
                        if (micJson?.isHost(
                                RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type
                            ) == true && !RoomInstance.getInstance().isManager()
                        ) {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        } else if (RoomInstance.getInstance().isManager()) {
                            showBottomSheet2()
                        } else {
                            if (!(micJson?.is_blocked ?: false)) {
                                changeMic(micJson?.pos ?: 1)
                            }
                        }
                    }
                } else {
                    // The member id falls back to 0L when the seat has no member.
                    EventBus.getDefault().post(ClickUserEvent(micJson?.member?.id ?: 0L, "mic"))
                }
            }
        }
        nick_container?.setTextSize(UIUtils.spToPxF(10f))
        if ((RoomInstance.getInstance().roomDetailJson?.mic_room_info?.max_mic_cnt ?: 0) > 15) {
            nick_container?.layoutParams?.width = sw44
        }
    }

    /**
     * Children are added in draw order: voice animation, avatar ring, avatar, empty placeholder,
     * two frame layers, PK frame, mute icon, scoreboard, nick, emoji, up-mic effect, luck-gift
     * animation, then the two bottom-corner animation and image pairs.
     */
    fun initView(config: MicrophoneConfig, isHost: Boolean) {
        this.microphoneConfig = config
        ivLottieVoice = PAGImageView(context)
        ivLottieVoice?.visibility = INVISIBLE
        val microphoneWidth = config.microphoneWidth
        // Square of microphoneWidth placed videoTop from the top; the up-mic effect later uses the
        // same box.
        var layoutParams = FrameLayout.LayoutParams(
            microphoneWidth, microphoneWidth
        )
        layoutParams.topMargin = config.videoTop
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        ivLottieVoice?.layoutParams = layoutParams
        addView(ivLottieVoice)
        avatarCoverView = FilletTextView(context)
        // The ring is dp4 wider and taller than the avatar and starts dp2 higher, so it stands out
        // around the avatar on every side when dp4 is twice dp2.
        layoutParams = FrameLayout.LayoutParams(
            config.avatarWidth + config.dp4,
            config.avatarWidth + config.dp4
        )
        layoutParams.topMargin = config.avatarTop - config.dp2
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        avatarCoverView?.layoutParams = layoutParams
        // Stroke is 2dp in live_white_0 at rest; videoAnimStart and videoAnimStop swap only its
        // color.
        avatarCoverView?.filletViewModel?.radiusMatch = 1
        avatarCoverView?.filletViewModel?.radiusWidth = UIUtils.dpToPxF(2f)
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat.getColor(context, R.color.live_white_0)
        addView(avatarCoverView)

        // 头像
        avatarView = LiveAvatarView(context)
        layoutParams = FrameLayout.LayoutParams(config.avatarWidth, config.avatarWidth)
        layoutParams.topMargin = config.avatarTop
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        avatarView?.layoutParams = layoutParams
        addView(avatarView)

        // 空麦背景
        ivEmpty = ImageView(context)
        ivEmpty?.visibility = INVISIBLE
        ivEmpty?.scaleType = ImageView.ScaleType.CENTER_CROP
        layoutParams = FrameLayout.LayoutParams(config.avatarWidth, config.avatarWidth)
        layoutParams.topMargin = config.avatarTop
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        ivEmpty?.layoutParams = layoutParams
        addView(ivEmpty)

        // 外around view
        wivAvatarExt = ImageView(context)
        wivAvatarExt?.visibility = INVISIBLE
        layoutParams = FrameLayout.LayoutParams(
            config.avatarCoverWidth,
            config.avatarCoverWidth
        )
        layoutParams.topMargin = config.avatarCoverTop
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        wivAvatarExt?.layoutParams = layoutParams
        addView(wivAvatarExt)

        // around_v2 view
        wivAvatarExt_v2 = PAGImageView(context)
        wivAvatarExt_v2?.visibility = INVISIBLE
        layoutParams = FrameLayout.LayoutParams(
            config.avatarCoverWidth,
            config.avatarCoverWidth
        )
        layoutParams.topMargin = config.avatarCoverTop
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        wivAvatarExt_v2?.layoutParams = layoutParams
        addView(wivAvatarExt_v2)

        // 组队view
        iv_pk_img = ImageView(context)
        iv_pk_img?.visibility = INVISIBLE
        // dp6 larger than the frame views but with the same top margin, so it spreads dp3 to each
        // side and dp6 past the bottom.
        layoutParams = FrameLayout.LayoutParams(
            config.avatarCoverWidth + config.dp6,
            config.avatarCoverWidth + config.dp6
        )
        layoutParams.topMargin = config.avatarCoverTop
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        iv_pk_img?.layoutParams = layoutParams
        addView(iv_pk_img)

        // 禁音
        ivMicOff = ImageView(context)
        ivMicOff?.setImageResource(R.drawable.ic_live_mic_god_mike_off)
        ivMicOff?.visibility = INVISIBLE
        layoutParams = FrameLayout.LayoutParams(
            config.micOffWidth,
            config.micOffWidth
        )
        layoutParams.topMargin = config.micOffTop
        // No gravity is set, so marginStart and topMargin place the icon from the top-start
        // corner.
        layoutParams.marginStart = config.micOffStart
        addView(ivMicOff, layoutParams)

        // 得分板
        tv_scoreboard = FilletLabelTextView(context).apply {
            visibility = INVISIBLE
        }
        tv_scoreboard?.gravity = Gravity.CENTER
        tv_scoreboard?.maxLines = 1
        tv_scoreboard?.isSelected = true
        // Rounded with a 4dp radius, filled with config.broadColors, a fixed dp15 height and a
        // width that fits its text.
        tv_scoreboard?.filletViewModel?.radiusMatch = 2
        tv_scoreboard?.filletViewModel?.radius = UIUtils.dpToPx(4f)
        tv_scoreboard?.filletViewModel?.colors = config.broadColors
        tv_scoreboard?.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIPxUtils.dp10f)
        tv_scoreboard?.setTextColor(ContextCompat.getColor(context, R.color.CT_1))
        tv_scoreboard?.setPadding(UIUtils.dpToPx(8f), 0, UIUtils.dpToPx(8f), 0)
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            config.dp15
        )
        layoutParams.topMargin = config.scoreBoardTop
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        tv_scoreboard?.layoutParams = layoutParams
        addView(tv_scoreboard)

        // nick
        nick_container = MicrophoneNickContainer(context)
        // Full width less dp4 on each side, narrowed to sw44 when the room allows more than 15
        // seats.
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topMargin = config.nameContainerTop
        layoutParams.marginStart = config.dp4
        layoutParams.marginEnd = config.dp4
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        nick_container?.layoutParams = layoutParams
        nick_container?.setTextSize(UIUtils.spToPxF(10f))
        if ((RoomInstance.getInstance().roomDetailJson?.mic_room_info?.max_mic_cnt ?: 0) > 15) {
            nick_container?.layoutParams?.width = sw44
        }
        addView(nick_container)

        // 状态动画
        emojiView = ImageView(context)
        emojiView?.visibility = INVISIBLE
        layoutParams = FrameLayout.LayoutParams(
            config.emojiViewWidth,
            config.emojiViewWidth
        )
        layoutParams.topMargin = config.emojiViewTop
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        emojiView?.layoutParams = layoutParams
        addView(emojiView)

        // 上麦特效
        ivUpMic = RatioPAGImageView(context)
        ivUpMic?.visibility = INVISIBLE
        layoutParams = FrameLayout.LayoutParams(
            config.microphoneWidth,
            config.microphoneWidth
        )
        layoutParams.topMargin = config.videoTop
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        ivUpMic?.layoutParams = layoutParams
        addView(ivUpMic)

        // 幸运礼物动画
        luckGiftGetAni = PAGImageView(context)
        // Set to play once; having no top margin, the view sits at the top of the seat.
        luckGiftGetAni?.setRepeatCount(1)
        luckGiftGetAni?.visibility = View.INVISIBLE
        layoutParams = FrameLayout.LayoutParams(
            config.microphoneWidth,
            config.microphoneWidth
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        luckGiftGetAni?.layoutParams = layoutParams
        addView(luckGiftGetAni)

        // 左跑台
        pagLeft = PAGImageView(context)
        pagLeft?.visibility = INVISIBLE
        layoutParams = FrameLayout.LayoutParams(config.dp46, config.dp46)
        // Sits in the bottom END corner, dp32 above the bottom; mirrored with rotationY when
        // HiyaBase.isRtl_2 is set.
        layoutParams.gravity = Gravity.BOTTOM or Gravity.END
        layoutParams.bottomMargin = config.dp32
        pagLeft?.layoutParams = layoutParams
        if (HiyaBase.isRtl_2) {
            pagLeft?.rotationY = 180f
        }
        addView(pagLeft)
        pagLeft?.addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationStart(p0: PAGImageView?) {}
            // When the animation ends, the animated view is removed from layout, isLeftPlay is
            // cleared so a new play can start, and the still image takes its place.
            override fun onAnimationEnd(p0: PAGImageView?) {
                pagLeft?.visibility = View.GONE
                isLeftPlay = false
                ivPaoTaiLeft?.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(p0: PAGImageView?) {}
            override fun onAnimationRepeat(p0: PAGImageView?) {}
            override fun onAnimationUpdate(p0: PAGImageView?) {}
        })
        // Still image in the same bottom END box, shown once the animation above has finished.
        ivPaoTaiLeft = RtlImageView(context)
        ivPaoTaiLeft?.visibility = INVISIBLE
        layoutParams = FrameLayout.LayoutParams(config.dp46, config.dp46)
        layoutParams.gravity = Gravity.BOTTOM or Gravity.END
        layoutParams.bottomMargin = config.dp32
        ivPaoTaiLeft?.layoutParams = layoutParams
        addView(ivPaoTaiLeft)

        // 右跑台
        pagRight = PAGImageView(context)
        pagRight?.visibility = INVISIBLE
        layoutParams = FrameLayout.LayoutParams(config.dp46, config.dp46)
        // Mirror of the left pair, placed in the bottom START corner.
        layoutParams.gravity = Gravity.BOTTOM or Gravity.START
        layoutParams.bottomMargin = config.dp32
        pagRight?.layoutParams = layoutParams
        if (HiyaBase.isRtl_2) {
            pagRight?.rotationY = 180f
        }
        addView(pagRight)
        pagRight?.addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationStart(p0: PAGImageView?) {}
            // Same handoff as the left side: hide the animation, clear isRightPlay, show the still
            // image.
            override fun onAnimationEnd(p0: PAGImageView?) {
                pagRight?.visibility = View.GONE
                isRightPlay = false
                ivPaoTaiRight?.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(p0: PAGImageView?) {}
            override fun onAnimationRepeat(p0: PAGImageView?) {}
            override fun onAnimationUpdate(p0: PAGImageView?) {}
        })
        ivPaoTaiRight = RtlImageView(context)
        ivPaoTaiRight?.visibility = INVISIBLE
        layoutParams = FrameLayout.LayoutParams(config.dp46, config.dp46)
        layoutParams.gravity = Gravity.BOTTOM or Gravity.START
        layoutParams.bottomMargin = config.dp32
        ivPaoTaiRight?.layoutParams = layoutParams
        addView(ivPaoTaiRight)
    }

    override fun updateData() {
        // Returns before super.updateData, so a seat without data keeps whatever it showed before.
        if (micJson == null) return
        super.updateData()

        checkShowMicVfc()

        // 骰子
        touziMsgJson?.let { showTouzi(it) }
        micJson?.let { nick_container?.setData(it) }
        // 得分板
        if (micJson?.on_call != -1 && RoomInstance.getInstance().roomJson?.scoreboard_status == 1) {
            tv_scoreboard?.visibility = View.VISIBLE
            tv_scoreboard?.text = NumberUtils.getOneStepStr((micJson?.scoreboard ?: 0L).toDouble()).toString()
            updatePk()
        } else {
            tv_scoreboard?.visibility = View.INVISIBLE
            updatePk()
        }
    }


    /**
     * In Habi PK mode the badge is built on the first call and reused afterwards; outside that
     * mode it and the corner animations are hidden.
     */
    fun updatePk() {
        if (RoomInstance.getInstance().isHabiPk()) {
            if (fll_pk_price == null) {
                fll_pk_price = FilletLayout(context)
                // Badge is dp14 tall, centered at the bottom and dp4 above it, with a
                // live_black_20 fill and dp4 padding on each side; sizes read from
                // microphoneConfig become 0 if initView has not run.
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    microphoneConfig?.dp14 ?: 0
                )
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                layoutParams.bottomMargin = microphoneConfig?.dp4 ?: 0
                fll_pk_price?.filletViewModel?.fillColor =
                    microphoneConfig?.live_black_20 ?: 0
                fll_pk_price?.filletViewModel?.radiusMatch = 1
                fll_pk_price?.setPadding(
                    microphoneConfig?.dp4 ?: 0,
                    0,
                    microphoneConfig?.dp4 ?: 0,
                    0
                )
                val iv_jb = ImageView(context)
                iv_jb.scaleType = ImageView.ScaleType.FIT_XY
                iv_jb.setImageResource(R.drawable.ic_habi_pk_time_icon)
                val layoutParamsJb = FrameLayout.LayoutParams(
                    microphoneConfig?.dp14 ?: 0,
                    microphoneConfig?.dp14 ?: 0
                )
                layoutParamsJb.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                fll_pk_price?.addView(iv_jb, layoutParamsJb)
                tv_pk_price = FakeBoldTextView(context).apply {
                    // 9 sp text; its dp16 start margin places it after the 14dp icon.
                    textSize = 9f
                }
                tv_pk_price?.setTextColor(Color.WHITE)
                val layoutParamsPrice = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParamsPrice.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                layoutParamsPrice.marginStart = UIPxUtils.dp16
                fll_pk_price?.addView(tv_pk_price, layoutParamsPrice)
                addView(fll_pk_price, layoutParams)
            }
            // With a member the badge shows the formatted pkScore() and setPkPaotai runs; an empty
            // seat resets the text to "0" and hides both.
            if (micJson?.member != null) {
                fll_pk_price?.visibility = View.VISIBLE
                tv_pk_price?.text = NumberUtils.getOneStepStr(
                    pkScore().toDouble()
                )
                setPkPaotai()
            } else {
                tv_pk_price?.text = "0"
                fll_pk_price?.visibility = View.INVISIBLE
                hidePaotai()
            }
        } else {
            fll_pk_price?.visibility = View.INVISIBLE
            hidePaotai()
        }
    }

    override fun showEmpty() {
        // A locked seat shows the lock icon, any other empty seat shows the open-seat icon;
        // running animations are removed before the base class shows the empty state.
        if (micJson?.is_blocked ?: false) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat2)
        }
        removeAnim()
        super.showEmpty()
    }

    override fun videoAnimStop() {
        // Returns the avatar ring to its resting live_white_0 stroke.
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat.getColor(context, R.color.live_white_0)
    }

    override fun videoAnimStart() {
        // Colors the avatar ring MC_1 while the video animation plays.
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat.getColor(context, R.color.MC_1)
    }
}
