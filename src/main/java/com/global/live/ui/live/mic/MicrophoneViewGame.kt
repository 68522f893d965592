/*
 * A single seat in a live room's game layout. It builds its child views in code and turns taps on
 * the seat into seat actions, toasts, sheets or a user-click event. initView must run before data
 * is bound, because it creates every overlay into the inherited fields that the base class and
 * updateData act on. updateData refreshes the base seat state, then the dice display, then the PK
 * score badge, which is created on first use. videoAnimStart and videoAnimStop only swap the
 * avatar ring's stroke color.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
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
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.pag.RatioPAGImageView
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus
import org.libpag.PAGImageView

/**
 * Seat view whose children all come from initView; the constructors only install the tap handling.
 */
class MicrophoneViewGame : AppBaseMicrophoneView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // With an on_call of -1, the tap becomes a seat action; any other value, including a null
        // micJson, posts a ClickUserEvent instead.
        setOnClickListener {
            // The whole handler runs only when FastClickUtils.isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                if (micJson?.on_call == -1) {
                    // The caller holds no seat yet.
                    if (!RoomInstance.getInstance().isInMic(HiyaBase.getMid())) {
                        // A manager tapping a seat whose isHost check is not true (false or null)
                        // gets showBottomSheet1 instead of taking the seat.
                        if (RoomInstance.getInstance().isManager() && micJson?.isHost(
                                RoomInit.roomInstance?.roomDetailJson?.room_info?.type
                            ) != true
                        ) {
                            showBottomSheet1()
                        } else {
                            // Reached by non-managers and by managers on the host seat; a blocked
                            // seat stops both here.
                            if (micJson?.is_blocked == true) {
                                ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                            } else {
                                // A non-manager tapping the host seat is refused, so only a
                                // manager can continue to take it.
                                if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true && !RoomInstance.getInstance().isManager()) {
                                    ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                                    return@setOnClickListener
                                }
                                // If up_mic_status is 1 and the caller has not joined the group,
                                // the join sheet opens instead of a seat request; otherwise the
                                // seat is forced at pos, or 0 when micJson is null.
                                if (RoomInstance.getInstance().roomJson?.up_mic_status == 1 && !RoomInstance.getInstance().isJoinGroup()) {
                                    JoinRoomMicSheet(context as Activity, "4").showOption()
                                } else {
                                    RoomHeartManager.getInstance()
                                        .liveForceUpMic(micJson?.pos ?: 0, "force")
                                }
                            }
                        }
                    } else {
                        // The caller already holds a seat; from here a tap means move to this seat
                        // or, for managers, manage it.
                        if (micJson?.is_blocked == true && !RoomInstance.getInstance().isManager()) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                            return@setOnClickListener
                        }
                        // A non-manager is stopped on the host seat just as in the not-seated
                        // path.
                        if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true && !RoomInstance.getInstance().isManager()) {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            return@setOnClickListener
                        }
                        if (!RoomInstance.getInstance().isManager() && micJson?.is_blocked == true) {
                            return@setOnClickListener
                        }
                        // Managers get showBottomSheet2; others switch to this seat's pos,
                        // defaulting to 1 rather than the 0 used when forcing a seat.
                        if (RoomInstance.getInstance().isManager()) {
                            showBottomSheet2()
                        } else {
                            changeMic(micJson?.pos ?: 1)
                        }
                    }
                } else {
                    // Occupied or unknown seat: the member id, or 0 when absent, is broadcast with
                    // source "mic".
                    EventBus.getDefault().post(
                        ClickUserEvent(
                            micJson?.member?.id ?: 0,
                            "mic"
                        )
                    )
                }
            }
        }
    }

    /**
     * Stored by initView and read later by updatePk; while it is null, the PK badge sizes and
     * color fall back to 0.
     */
    var microphoneConfig: MicrophoneConfig? = null

    //直播间头像边框
    var avatarCoverView: FilletTextView? = null

    // 44/375 of the screen width
    val sw44: Int by lazy { UIUtils.getScreenWidth() * 44 / 375 }

    /**
     * Children are added in a fixed order and later ones draw on top, so the cannon views end up
     * above everything else. Each call adds a new set of views, so it is meant to run once per
     * seat view.
     */
    fun initView(config: MicrophoneConfig, isHost: Boolean) {
        this.microphoneConfig = config
//        显示麦位
        ivLottieVoice = PAGImageView(context)
        ivLottieVoice?.visibility = View.INVISIBLE
        // The voice animation is a microphoneWidth square hung from the top by videoTop and
        // centered horizontally, not vertically like the avatar.
        val lottieParams =
            LayoutParams(config.microphoneWidth, config.microphoneWidth)
        lottieParams.topMargin = config.videoTop
        lottieParams.gravity = Gravity.CENTER_HORIZONTAL
        ivLottieVoice?.layoutParams = lottieParams
        addView(ivLottieVoice)

        //头像边框view
        avatarCoverView = FilletTextView(context)
        // The ring is config.dp4 wider than the avatar, and both are centered, so half of that
        // extra size shows on each side.
        val avatarCoverViewParams = LayoutParams(
            config.avatarWidth + config.dp4,
            config.avatarWidth + config.dp4
        )
        avatarCoverViewParams.gravity = Gravity.CENTER
        avatarCoverView?.layoutParams = avatarCoverViewParams
        avatarCoverView?.filletViewModel?.radiusMatch = 1
        avatarCoverView?.filletViewModel?.radiusWidth =
            UIUtils.dpToPxF(2f)
        // Starts with the same color videoAnimStop sets, so a new seat begins in the stopped
        // state.
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat
            .getColor(context, R.color.live_white_0)
        addView(avatarCoverView)
//        显示头像
        avatarView = 
            LiveAvatarView(context)
        
        val avatarParam =
            LayoutParams(config.avatarWidth, config.avatarWidth)
        avatarParam.gravity = Gravity.CENTER
        avatarView?.layoutParams = avatarParam
        addView(avatarView)
//        空麦位
        ivEmpty = ImageView(context)
        ivEmpty?.visibility = View.INVISIBLE
        ivEmpty?.scaleType = ImageView.ScaleType.CENTER_CROP
        val avatarParam2 =
            LayoutParams(config.avatarWidth, config.avatarWidth)
        avatarParam2.gravity = Gravity.CENTER
        ivEmpty?.layoutParams = avatarParam2
        addView(ivEmpty)
//        气泡
        wivAvatarExt = ImageView(context)
        wivAvatarExt?.visibility = View.INVISIBLE
        val wivAvatarExtParams =
            LayoutParams(config.avatarCoverWidth, config.avatarCoverWidth)
        wivAvatarExtParams.gravity = Gravity.CENTER
        wivAvatarExt?.layoutParams = wivAvatarExtParams
        addView(wivAvatarExt)
//        进场特效
        wivAvatarExt_v2 = PAGImageView(context)
        wivAvatarExt_v2?.visibility = View.INVISIBLE
        val wivAvatarExtParams_v2 =
            LayoutParams(config.avatarCoverWidth, config.avatarCoverWidth)
        wivAvatarExtParams_v2.gravity = Gravity.CENTER
        wivAvatarExt_v2?.layoutParams = wivAvatarExtParams_v2
        addView(wivAvatarExt_v2)
//        habi
        iv_pk_img = ImageView(context)
        iv_pk_img?.visibility = View.INVISIBLE
        // Grown by config.dp6 beyond the cover size so it frames the bubble layer.
        val ivPkImgParams = LayoutParams(
            config.avatarCoverWidth + config.dp6,
            config.avatarCoverWidth + config.dp6
        )
        ivPkImgParams.gravity = Gravity.CENTER
        iv_pk_img?.layoutParams = ivPkImgParams
        addView(iv_pk_img)
//        显示禁麦
        ivMicOff = ImageView(context)
        ivMicOff?.setImageResource(R.drawable.ic_live_mic_god_mike_off)
        ivMicOff?.visibility = View.INVISIBLE
        val params7 =
            LayoutParams(config.micOffWidth, config.micOffWidth)
        // No gravity is set, so the mic-off icon is placed from the top-start corner purely by
        // these margins.
        params7.topMargin = config.micOffTop
        params7.marginStart = config.micOffStart
        addView(ivMicOff, params7)
        emojiView = ImageView(context)
        emojiView?.visibility = View.INVISIBLE
        val emojiParams =
            LayoutParams(config.emojiViewWidth, config.emojiViewWidth)
        emojiParams.gravity = Gravity.CENTER
        emojiView?.layoutParams = emojiParams

        addView(emojiView)
        ivUpMic = RatioPAGImageView(context)
        ivUpMic?.visibility = View.INVISIBLE
        val ivUpMicParams =
            LayoutParams(config.microphoneWidth, config.microphoneWidth)
        ivUpMicParams.gravity = Gravity.CENTER
        ivUpMic?.layoutParams = ivUpMicParams
        addView(ivUpMic)
        luckGiftGetAni = PAGImageView(context)
        // One repeat means the luck-gift animation plays a single pass and then stops instead of
        // looping.
        luckGiftGetAni?.setRepeatCount(1)
        luckGiftGetAni?.visibility = View.INVISIBLE
        val luckGiftGetAniParams =
            LayoutParams(config.microphoneWidth, config.microphoneWidth)
        luckGiftGetAniParams.gravity = Gravity.CENTER_HORIZONTAL
        luckGiftGetAni?.layoutParams = luckGiftGetAniParams
        addView(luckGiftGetAni)

        pagLeft = PAGImageView(context)
        pagLeft?.visibility = INVISIBLE
        // Anchored at BOTTOM|END and lifted by dp32; END resolves to the right side in
        // left-to-right layouts.
        val paramsPaoTaiLeft = LayoutParams(config.dp46, config.dp46)
        paramsPaoTaiLeft.gravity = Gravity.BOTTOM or Gravity.END
        paramsPaoTaiLeft.bottomMargin = config.dp32
        pagLeft?.layoutParams = paramsPaoTaiLeft
        // In right-to-left layouts the animation is mirrored by a 180 degree Y rotation.
        if (HiyaBase.isRtl()) {
            pagLeft?.let { it.rotationY = 180.0f }
        }
        addView(pagLeft)
        pagLeft?.addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationStart(pagImageView: PAGImageView?) {
            }

            override fun onAnimationUpdate(pagImageView: PAGImageView?) {
            }

            // When the animation finishes it is removed from layout, isLeftPlay is cleared, and
            // the static image at the same spot takes its place.
            override fun onAnimationEnd(pagImageView: PAGImageView?) {
                pagLeft?.let {
                    it.visibility = GONE
                }
                isLeftPlay = false
                ivPaoTaiLeft?.let {
                    it.visibility = VISIBLE
                }
            }

            override fun onAnimationCancel(pagImageView: PAGImageView?) {
            }

            override fun onAnimationRepeat(p0: PAGImageView?) {
            }

        })
        // Uses the same size, gravity and margin as pagLeft, so the static image and the animation
        // overlap exactly; it is added later, so it draws above the animation.
        ivPaoTaiLeft = RtlImageView(context)
        ivPaoTaiLeft?.visibility = INVISIBLE
        val paramsLeft = LayoutParams(config.dp46, config.dp46)
        paramsLeft.gravity = Gravity.BOTTOM or Gravity.END
        paramsLeft.bottomMargin = config.dp32
        ivPaoTaiLeft?.layoutParams = paramsLeft
        addView(ivPaoTaiLeft)

        // Mirror of the left pair, anchored at BOTTOM|START with the same size and offset.
        pagRight = PAGImageView(context)
        pagRight?.visibility = INVISIBLE
        val paramsPaoTaiRight = LayoutParams(config.dp46, config.dp46)
        paramsPaoTaiRight.gravity = Gravity.BOTTOM or Gravity.START
        paramsPaoTaiRight.bottomMargin = config.dp32
        pagRight?.layoutParams = paramsPaoTaiRight
        if (HiyaBase.isRtl()) {
            pagRight?.let { it.rotationY = 180.0f }
        }
        addView(pagRight)
        pagRight?.addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationStart(pagImageView: PAGImageView?) {
            }

            override fun onAnimationUpdate(pagImageView: PAGImageView?) {
            }

            // Same hand-off as the left side: hide the animation, clear isRightPlay, and show the
            // static image.
            override fun onAnimationEnd(pagImageView: PAGImageView?) {
                pagRight?.let {
                    it.visibility = GONE
                }
                isRightPlay = false
                ivPaoTaiRight?.let {
                    it.visibility = VISIBLE
                }
            }

            override fun onAnimationCancel(pagImageView: PAGImageView?) {
            }

            override fun onAnimationRepeat(p0: PAGImageView?) {
            }

        })
        ivPaoTaiRight = RtlImageView(context)
        ivPaoTaiRight?.visibility = INVISIBLE
        val paramsRight = LayoutParams(config.dp46, config.dp46)
        paramsRight.gravity = Gravity.BOTTOM or Gravity.START
        paramsRight.bottomMargin = config.dp32
        ivPaoTaiRight?.layoutParams = paramsRight
        addView(ivPaoTaiRight)
    }

    /**
     * A null micJson skips the base update entirely. The dice message is replayed after the base
     * refresh so a rebind keeps showing it, and the PK badge is refreshed last.
     */
    override fun updateData() {
        if (micJson == null) return
        super.updateData()
        checkShowMicVfc()

        if (touziMsgJson != null) showTouzi(touziMsgJson!!)
        updatePk()
    }

    var fll_pk_price: FilletLayout? = null
    var tv_pk_price: FakeBoldTextView? = null
    /**
     * Three outcomes: not in a habi PK, the badge and cannons are hidden; in a PK on an occupied
     * seat, the score and cannons are shown; in a PK on an empty seat, the score is reset and
     * hidden.
     */
    fun updatePk() {
        if (RoomInstance.getInstance().isHabiPk()) {
            // Built only once; later calls just update text and visibility.
            if (fll_pk_price == null) {
                fll_pk_price = FilletLayout(context)
                // Height is config dp14 with wrapped width, bottom-centered and raised by dp4.
                val params = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    microphoneConfig?.dp14 ?: 0
                )
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                params.bottomMargin = microphoneConfig?.dp4 ?: (0)
                fll_pk_price?.filletViewModel?.fillColor =
                    microphoneConfig?.live_black_20 ?: 0
                fll_pk_price?.filletViewModel?.radiusMatch = 1
                fll_pk_price?.setPadding(
                    microphoneConfig?.dp4 ?: (0),
                    0,
                    microphoneConfig?.dp4 ?: (0),
                    0
                )

                // The icon is a dp14 square pinned to the start; the score text gets a
                // UIPxUtils.dp16 start margin so it begins past the icon.
                var img = ImageView(context)
                img.scaleType = ImageView.ScaleType.FIT_XY
                img?.setImageResource(R.drawable.ic_habi_pk_time_icon)

                fll_pk_price?.addView(
                    img, FrameLayout.LayoutParams(
                        microphoneConfig?.dp14 ?: (0),
                        microphoneConfig?.dp14 ?: (0)
                    ).apply {
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    }
                )

                tv_pk_price = FakeBoldTextView(context)
                tv_pk_price?.textSize = 9f
                tv_pk_price?.setTextColor(Color.WHITE)
                fll_pk_price?.addView(
                    tv_pk_price,
                    LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        marginStart = UIPxUtils.dp16
                    }
                )

                addView(fll_pk_price, params)
            }

            if (micJson?.member != null) {
                fll_pk_price?.visibility = VISIBLE
                // The member's pkScore is formatted by NumberUtils.getOneStepStr before display.
                tv_pk_price?.text = NumberUtils.getOneStepStr(pkScore().toDouble())
                setPkPaotai()
            } else {
                // The stale score is cleared while the badge is hidden.
                tv_pk_price?.text = "0"
                fll_pk_price?.visibility = INVISIBLE
                hidePaotai()
            }
        } else {
            // If the badge was never created this is a no-op, but the cannons are still hidden.
            fll_pk_price?.visibility = INVISIBLE
            hidePaotai()
        }
    }

    /**
     * A blocked seat shows the lock image and any other empty seat shows the plain seat image;
     * running animations are removed before the base empty-state handling.
     */
    override fun showEmpty() {
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat2)
        }
        removeAnim()
        super.showEmpty()
    }

    override fun videoAnimStop() {
        // Restores the ring color used at creation.
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat
            .getColor(context, R.color.live_white_0)
    }

    override fun videoAnimStart() {
        // Switches the ring to the MC_1 color while the animation runs.
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat
            .getColor(context, R.color.MC_1)
    }

}
