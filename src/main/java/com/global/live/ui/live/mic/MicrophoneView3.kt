/*
 * Draws one microphone seat of a live room and decides what a tap on it does. initView must run
 * first: it builds every child view in code, and the order of the addView calls sets their
 * stacking, with later views drawn on top. The click listener set in init reads micJson and the
 * room state held by RoomInstance, then opens a sheet, shows a toast, requests a seat, or posts a
 * user click event. updateData refreshes the nickname, scoreboard and PK price for the current
 * micJson, and the video animation callbacks recolour the avatar ring.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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

class MicrophoneView3 @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppBaseMicrophoneView(context, attrs, defStyleAttr) {

    // 44dp of a 375dp-wide design, scaled to the screen width
    val sw44: Int by lazy { UIUtils.getScreenWidth() * 44 / 375 }

    var microphoneConfig: MicrophoneConfig? = null
    var tv_scoreboard: FilletLabelTextView? = null
    var nick_container: MicrophoneNickContainer? = null
    var avatarCoverView: FilletTextView? = null
    var fll_pk_price: FilletLayout? = null
    var tv_pk_price: FakeBoldTextView? = null

    /**
     * The tap handler first splits on whether the seat is empty (on_call == -1). For an empty seat
     * it then splits on whether the current user already holds a seat, and it checks manager
     * rights and the lock before any seat request is sent.
     */
    init {
        setOnClickListener {
            // The handler goes on only when FastClickUtils.isFastClick() returns true; any other
            // result ends the tap with no effect.
            if (!FastClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Only on_call == -1 counts as an empty seat; every other value, null included, falls
            // to the user event at the bottom.
            if (micJson?.on_call == -1) {
                // 空位
                // 未上麦
                if (!RoomInstance.getInstance().isInMic(HiyaBase.getMid())) {
                    // 管理麦控&(空位 && 非主持人麦)
                    if (RoomInstance.getInstance().isManager() && micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) != true) {
                        showBottomSheet1()
                    } else {
                        // 锁麦
                        if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else {
                            // 主持人
                            if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true && !RoomInstance.getInstance().isManager()) {
                                ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            } else { // 开启攻麦
                                // When up_mic_status is 1, a user who has not joined the group
                                // must join through JoinRoomMicSheet before taking a seat; in
                                // every other case the seat is requested directly.
                                val open_up_mic_status = RoomInstance.getInstance().roomJson?.up_mic_status == 1
                                if (open_up_mic_status && !RoomInstance.getInstance().isJoinGroup()) {
                                    JoinRoomMicSheet(context as Activity, "4").showOption()
                                } else {
                                    // A null pos requests seat 0.
                                    RoomHeartManager.getInstance().liveForceUpMic(micJson?.pos ?: 0, "force")
                                }
                            }
                        }
                    }
                }
                // 上麦
                else {
                    // 锁麦
                    if (!RoomInstance.getInstance().isManager() && micJson?.is_blocked == true) {
                        ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        return@setOnClickListener
                    }
                    // 主持人
                    if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true && !RoomInstance.getInstance().isManager()) {
                        ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                    } else {
                        // A manager who already holds a seat gets the second sheet instead of
                        // moving at once; other users switch to the tapped seat, and a null pos
                        // becomes 1.
                        if (RoomInstance.getInstance().isManager()) {
                            showBottomSheet2()
                        } else {
                            if (micJson?.is_blocked != true) {
                                changeMic(micJson?.pos ?: 1)
                            }
                        }
                    }
                }
            }
            // 非空位
            else {
                // For an occupied seat the member id is posted with source "mic"; a null member
                // posts id 0L, which receivers must tolerate.
                EventBus.getDefault().post(ClickUserEvent(micJson?.member?.id ?: 0L, "mic"))
            }
        }

        nick_container?.setTextSize(UIUtils.spToPxF(10f))
        with(RoomInstance.getInstance().roomDetailJson?.mic_room_info?.max_mic_cnt ?: 0){
            if(this > 15){
                nick_container?.layoutParams?.width = sw44
            }
        }
    }

    // region childView
    fun initView(config: MicrophoneConfig, isHost: Boolean) {
        // The config is kept so that updatePk can size its views later; until initView runs those
        // sizes fall back to 0.
        microphoneConfig = config
        // video
        ivLottieVoice = PAGImageView(context)
        ivLottieVoice?.visibility = View.INVISIBLE
        // The voice animation is a square as wide as the whole seat, centred horizontally below
        // videoTop; ivUpMic uses the same box further down, so both cover the same area.
        val videoLp = FrameLayout.LayoutParams(config.microphoneWidth, config.microphoneWidth)
        videoLp.topMargin = config.videoTop
        videoLp.gravity = Gravity.CENTER_HORIZONTAL
        ivLottieVoice?.layoutParams = videoLp
        addView(ivLottieVoice)

        // avatar cover
        avatarCoverView = FilletTextView(context)
        // The ring is dp4 larger than the avatar and starts dp2 higher, so it stays centred around
        // the avatar. For example, with avatarWidth 50, dp4 4 and dp2 2, a 54 px ring starts 2 px
        // above the avatar and overhangs it by 2 px on each side.
        val converLp = FrameLayout.LayoutParams(config.avatarWidth + config.dp4,
                config.avatarWidth + config.dp4)
        converLp.topMargin = config.avatarTop - (config.dp2)
        converLp.gravity = Gravity.CENTER_HORIZONTAL
        avatarCoverView?.layoutParams = converLp
        avatarCoverView?.filletViewModel?.radiusMatch = 1
        avatarCoverView?.filletViewModel?.radiusWidth = UIUtils.dpToPxF(2f)
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat.getColor(context, R.color.live_white_0)
        addView(avatarCoverView)

        // avatar
        avatarView = LiveAvatarView(context)
        val avatarLp = FrameLayout.LayoutParams(config.avatarWidth, config.avatarWidth)
        avatarLp.topMargin = config.avatarTop
        avatarLp.gravity = Gravity.CENTER_HORIZONTAL
        avatarView?.layoutParams = avatarLp
        addView(avatarView)

        // ivEmpty occupies exactly the avatar box, so the empty-seat image replaces the avatar in
        // place.
        ivEmpty = ImageView(context)
        ivEmpty?.visibility = View.INVISIBLE
        ivEmpty?.scaleType = ImageView.ScaleType.CENTER_CROP
        val ivEmptyLp = FrameLayout.LayoutParams(config.avatarWidth, config.avatarWidth)
        ivEmptyLp.topMargin = config.avatarTop
        ivEmptyLp.gravity = Gravity.CENTER_HORIZONTAL
        ivEmpty?.layoutParams = ivEmptyLp
        addView(ivEmpty)

        // Two frame views share the avatarCoverWidth box: a static ImageView and a PAG version.
        // Both start invisible and the base class chooses which one to show.
        wivAvatarExt = ImageView(context)
        wivAvatarExt?.visibility = View.INVISIBLE
        val wivAvatarExtLp = FrameLayout.LayoutParams(config.avatarCoverWidth,
                config.avatarCoverWidth)
        wivAvatarExtLp.topMargin = config.avatarCoverTop
        wivAvatarExtLp.gravity = Gravity.CENTER_HORIZONTAL
        wivAvatarExt?.layoutParams = wivAvatarExtLp
        addView(wivAvatarExt)

        wivAvatarExt_v2 = PAGImageView(context)
        wivAvatarExt_v2?.visibility = View.INVISIBLE
        val wivAvatarExtLp_v2 = FrameLayout.LayoutParams(config.avatarCoverWidth,
                config.avatarCoverWidth)
        wivAvatarExtLp_v2.topMargin = config.avatarCoverTop
        wivAvatarExtLp_v2.gravity = Gravity.CENTER_HORIZONTAL
        wivAvatarExt_v2?.layoutParams = wivAvatarExtLp_v2
        addView(wivAvatarExt_v2)

        iv_pk_img = ImageView(context)
        iv_pk_img?.visibility = View.INVISIBLE
        // The PK image is dp6 wider and taller than the frame, but it shares the frame's top
        // margin, so it grows downward and sideways only.
        val pkLp = FrameLayout.LayoutParams(config.avatarCoverWidth + config.dp6,
                config.avatarCoverWidth + config.dp6)
        pkLp.topMargin = config.avatarCoverTop
        pkLp.gravity = Gravity.CENTER_HORIZONTAL
        iv_pk_img?.layoutParams = pkLp
        addView(iv_pk_img)

        // mic_off
        ivMicOff = ImageView(context)
        ivMicOff?.setImageResource(R.drawable.ic_live_mic_god_mike_off)
        ivMicOff?.visibility = View.INVISIBLE
        val micOffLp = FrameLayout.LayoutParams(config.micOffWidth, config.micOffWidth)
        micOffLp.topMargin = config.micOffTop
        micOffLp.marginStart = config.micOffStart
        // No gravity is set, so the icon is placed from the top-start corner by micOffTop and
        // micOffStart alone.
        addView(ivMicOff, micOffLp)

        // score_board
        tv_scoreboard = FilletLabelTextView(context)
        tv_scoreboard?.visibility = View.INVISIBLE
        tv_scoreboard?.gravity = Gravity.CENTER
        tv_scoreboard?.maxLines = 1
        tv_scoreboard?.isSelected = true
        tv_scoreboard?.filletViewModel?.radiusMatch = 2
        tv_scoreboard?.filletViewModel?.radius = UIUtils.dpToPx(4f)
        tv_scoreboard?.filletViewModel?.colors = config.broadColors
        tv_scoreboard?.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIPxUtils.dp10f)
        tv_scoreboard?.setTextColor(ContextCompat.getColor(context, R.color.CT_1))
        tv_scoreboard?.setPadding(UIUtils.dpToPx(8f), 0, UIUtils.dpToPx(8f), 0)
        // The scoreboard has a fixed height of dp15 and wraps its width to the text plus 8dp
        // padding on each side; it stays centred whatever the text length.
        val scoreBoardLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, config.dp15)
        scoreBoardLp.topMargin = config.scoreBoardTop
        scoreBoardLp.gravity = Gravity.CENTER_HORIZONTAL
        tv_scoreboard?.layoutParams = scoreBoardLp
        addView(tv_scoreboard)
        // name
        nick_container = MicrophoneNickContainer(context)
        // The nickname spans the seat width less dp4 on each side. When the room has more than 15
        // seats, for example 16, the width is replaced by sw44, and the start and end margins
        // still apply.
        val nickLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        nickLp.apply {
            topMargin = config.nameContainerTop
            marginStart = config.dp4
            marginEnd = config.dp4
            gravity = Gravity.CENTER_HORIZONTAL
        }
        nick_container?.layoutParams = nickLp
        nick_container?.setTextSize(UIUtils.spToPxF(10f))
        if ((RoomInstance.getInstance().roomDetailJson?.mic_room_info?.max_mic_cnt ?: 0) > 15) {
            nick_container?.layoutParams?.width = sw44
        }
        addView(nick_container)

        // emoji
        emojiView = ImageView(context)
        emojiView?.visibility = View.INVISIBLE
        val emojiLp = FrameLayout.LayoutParams(config.emojiViewWidth, config.emojiViewWidth)
        emojiLp.topMargin = config.emojiViewTop
        emojiLp.gravity = Gravity.CENTER_HORIZONTAL
        emojiView?.layoutParams = emojiLp
        addView(emojiView)

        // up_mic
        ivUpMic = RatioPAGImageView(context)
        ivUpMic?.visibility = View.INVISIBLE
        val upLp = FrameLayout.LayoutParams(config.microphoneWidth, config.microphoneWidth)
        upLp.topMargin = config.videoTop
        upLp.gravity = Gravity.CENTER_HORIZONTAL
        ivUpMic?.layoutParams = upLp
        addView(ivUpMic)
        // 礼物
        luckGiftGetAni = PAGImageView(context)
        // The lucky-gift animation plays a single pass. It has no top margin, so it sits at the
        // very top of the seat.
        luckGiftGetAni?.setRepeatCount(1)
        luckGiftGetAni?.visibility = View.INVISIBLE
        val luckLp = FrameLayout.LayoutParams(config.microphoneWidth, config.microphoneWidth)
        luckLp.gravity = Gravity.CENTER_HORIZONTAL
        luckGiftGetAni?.layoutParams = luckLp
        addView(luckGiftGetAni)

        // -------------------------------------------------------------pao tai left-------------------------------------------------------------
        pagLeft = PAGImageView(context)
        pagLeft?.visibility = View.INVISIBLE
        // The left launcher animation and its static image share the same dp46 box at bottom-end,
        // raised by dp32, so swapping one for the other does not move anything.
        val pagLeftLp = FrameLayout.LayoutParams(config.dp46, config.dp46)
        pagLeftLp.gravity = Gravity.BOTTOM or Gravity.END
        pagLeftLp.bottomMargin = config.dp32
        pagLeft?.layoutParams = pagLeftLp
        // rotationY 180 mirrors the animation horizontally in right-to-left layouts.
        if (HiyaBase.isRtl_2) {
            pagLeft?.rotationY = 180f
        }
        addView(pagLeft)

        pagLeft?.addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationStart(p0: PAGImageView) {
            }

            // When the animation finishes, the PAG view is removed from layout, isLeftPlay is
            // cleared so the next play can start, and the static image shows the final state.
            override fun onAnimationEnd(p0: PAGImageView) {
                pagLeft?.visibility = View.GONE
                isLeftPlay = false
                ivPaoTaiLeft?.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(p0: PAGImageView) {
            }

            override fun onAnimationRepeat(p0: PAGImageView) {
            }

            override fun onAnimationUpdate(p0: PAGImageView) {
            }
        })
        ivPaoTaiLeft = RtlImageView(context)
        ivPaoTaiLeft?.visibility = View.INVISIBLE
        val ivLeftPTLp = FrameLayout.LayoutParams(config.dp46, config.dp46)
        ivLeftPTLp.gravity = Gravity.BOTTOM or Gravity.END
        ivLeftPTLp.bottomMargin = config.dp32
        ivPaoTaiLeft?.layoutParams = ivLeftPTLp
        addView(ivPaoTaiLeft)
        // -------------------------------------------------------------pao tai right-------------------------------------------------------------
        pagRight = PAGImageView(context)
        pagRight?.visibility = View.INVISIBLE
        // This mirrors the left launcher but sits at bottom-start, with the same size and offset.
        val pagRightLp = FrameLayout.LayoutParams(config.dp46, config.dp46)
        pagRightLp.gravity = Gravity.BOTTOM or Gravity.START
        pagRightLp.bottomMargin = config.dp32
        pagRight?.layoutParams = pagRightLp
        if (HiyaBase.isRtl_2) {
            pagRight?.rotationY = 180f
        }
        addView(pagRight)

        pagRight?.addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationStart(p0: PAGImageView) {
            }

            // This has the same end-of-animation handover as the left side, using isRightPlay and
            // ivPaoTaiRight.
            override fun onAnimationEnd(p0: PAGImageView) {
                pagRight?.visibility = View.GONE
                isRightPlay = false
                ivPaoTaiRight?.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(p0: PAGImageView) {
            }

            override fun onAnimationRepeat(p0: PAGImageView) {
            }

            override fun onAnimationUpdate(p0: PAGImageView) {
            }
        })
        ivPaoTaiRight = RtlImageView(context)
        ivPaoTaiRight?.visibility = View.INVISIBLE
        val ivRightPTLp = FrameLayout.LayoutParams(config.dp46, config.dp46)
        ivRightPTLp.gravity = Gravity.BOTTOM or Gravity.START
        ivRightPTLp.bottomMargin = config.dp32
        ivPaoTaiRight?.layoutParams = ivRightPTLp
        addView(ivPaoTaiRight)
    }
    // endregion childView

    // region dataChange
    override fun updateData() {
        // Returning early on a null micJson keeps the base update from running without data, and
        // it is what the micJson!! below relies on.
        if (micJson == null) return
        super.updateData()
        checkShowMicVfc()
        // A pending dice message is replayed on each refresh, so it survives a data update.
        touziMsgJson?.let {
            showTouzi(it)
        }
        nick_container?.setData(micJson!!)

        // The scoreboard is hidden for empty seats or when the room's scoreboard_status is not 1;
        // otherwise it shows the formatted score, with null treated as 0. Both branches then
        // refresh the PK price.
        if (micJson?.on_call == -1 || RoomInstance.getInstance().roomJson?.scoreboard_status != 1) {
            tv_scoreboard?.visibility = View.INVISIBLE
            updatePk()
        } else {
            tv_scoreboard?.visibility = View.VISIBLE
            tv_scoreboard?.text = NumberUtils.getOneStepStr((micJson?.scoreboard ?: 0L).toDouble()).toString()
            updatePk()
        }
    }


    fun updatePk() {
        if (RoomInstance.getInstance().isHabiPk()) {
            // The PK price pill is built on the first PK update only and reused after that; when
            // there is no PK it is never created, and the ?. calls make hiding it a no-op.
            if (fll_pk_price == null) {
                fll_pk_price = FilletLayout(context)
                // The pill is dp14 tall and sits at the bottom centre, dp4 above the edge. If
                // initView has not set microphoneConfig, its sizes and fill fall back to 0.
                val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, microphoneConfig?.dp14 ?: 0)
                lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                lp.bottomMargin = microphoneConfig?.dp4 ?: 0
                fll_pk_price?.filletViewModel?.fillColor = microphoneConfig?.live_black_20 ?: 0
                fll_pk_price?.filletViewModel?.radiusMatch = 1
                fll_pk_price?.setPadding(microphoneConfig?.dp4 ?: 0, 0, microphoneConfig?.dp4 ?: 0, 0)

                val icon = ImageView(context)
                icon.scaleType = ImageView.ScaleType.FIT_XY
                icon.setImageResource(R.drawable.ic_habi_pk_time_icon)
                val iconLp = FrameLayout.LayoutParams(microphoneConfig?.dp14 ?: 0, microphoneConfig?.dp14 ?: 0)
                iconLp.gravity = Gravity.CENTER_VERTICAL or Gravity.START
                fll_pk_price?.addView(icon, iconLp)

                tv_pk_price = FakeBoldTextView(context)
                tv_pk_price?.setTextSize(9f)
                tv_pk_price?.setTextColor(Color.WHITE)
                val tvLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                tvLp.gravity = Gravity.CENTER_VERTICAL or Gravity.START
                // The text starts dp16 in, which clears the dp14 icon that is pinned to the start
                // of the pill.
                tvLp.marginStart = UIPxUtils.dp16
                fll_pk_price?.addView(tv_pk_price, tvLp)
                addView(fll_pk_price, lp)
            }

            // A seat with no member shows "0", hides the pill and hides the launchers; a seat with
            // a member shows its pkScore and the PK launchers.
            if (micJson?.member == null) {
                tv_pk_price?.text = "0"
                fll_pk_price?.visibility = View.INVISIBLE
                hidePaotai()
            } else {
                fll_pk_price?.visibility = View.VISIBLE
                tv_pk_price?.text = NumberUtils.getOneStepStr(pkScore().toDouble())
                setPkPaotai()
            }
        } else {
            fll_pk_price?.visibility = View.INVISIBLE
            hidePaotai()
        }
    }


    override fun showEmpty() {
        // A locked seat shows the lock icon, any other empty seat shows the seat icon, and running
        // animations are removed before the base empty handling.
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat2)
        }
        removeAnim()
        super.showEmpty()
    }

    override fun videoAnimStop() {
        // When video stops, the ring's stroke returns to live_white_0; videoAnimStart below sets
        // it to MC_1, so the ring marks whether video is playing.
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat.getColor(context, R.color.live_white_0)
    }

    override fun videoAnimStart() {
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat.getColor(context, R.color.MC_1)
    }
    // endregion dataChange


}
