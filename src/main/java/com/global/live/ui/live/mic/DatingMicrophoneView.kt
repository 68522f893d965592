/*
 * Renders one seat of a dating-mode room and moves it around the parent layout as the dating round
 * changes. updateData refreshes the base seat UI, the avatar stroke and the scoreboard, then calls
 * updateDating. updateDating reads the parent's shared dating state, keyed by this seat's pos, to
 * pick the position the seat is drawn at, to animate or jump it to the parent's coordinates, to
 * ask for connecting lines, and to show the heart value, choice button, swap icon and crown. Taps
 * either run seat actions or post a user event, and the choice button calls movingChoice, then
 * writes the result back into the parent's state and asks the parent to refresh. The avatar
 * carousel Lottie ending starts the heart-float PAG, and that ending clears parentView.isAni,
 * which updateDating uses to gate moves and visibility.
 */
package com.global.live.ui.live.mic

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.DatingMicInfo
import com.global.base.json.live.MovingChoiceMemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.LottieUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import com.global.live.utils.NumberUtils
import kotlinx.android.synthetic.main.layout_microphone_dating.view.*
import org.greenrobot.eventbus.EventBus
import org.libpag.PAGFile
import org.libpag.PAGView

class DatingMicrophoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneView(context, attrs, defStyleAttr) {
    override fun getLayoutResId() = R.layout.layout_microphone_dating
    /**
     * Created on first use; the choice button's click handler sends its movingChoice request
     * through it.
     */
    val roomApi: RoomApi by lazy { RoomApi() }

    override fun updateData() {
        // Returns before super.updateData when there is no seat data, so the base view is left
        // unchanged too.
        if (micJson == null) {
            return
        }
        super.updateData()
        checkShowMicVfc()
        if (micJson?.member != null) {
            fl_avatar_stroke.visibility = View.VISIBLE
        } else {
            fl_avatar_stroke.visibility = View.INVISIBLE
        }
        // Any stored dice message is shown again on each refresh.
        touziMsgJson?.let {
            showTouzi(it)
        }

        // The non-null assertion depends on the early return at the top of this method.
        nick_container.setData(micJson!!)
        // The scoreboard needs both a seat whose on_call isn't -1 and a room with
        // scoreboard_status 1; a missing score is shown as 0.
        if (micJson?.on_call != -1 && RoomInstance.getInstance().roomJson?.scoreboard_status == 1) {
            tv_scoreboard.visibility = View.VISIBLE
            tv_scoreboard.text = "${micJson?.scoreboard ?: 0}"
        } else {
            tv_scoreboard.visibility = View.GONE
        }
        // Runs last so that its no-member branch can hide tv_scoreboard again after the block
        // above showed it.
        updateDating()
    }

    /**
     * Position the seat is currently drawn at; each updateDating compares it with the new target
     * to decide whether to relocate. It is null until the first updateDating.
     */
    var moving_hand_pos: Int? = null
    /**
     * Kept so a move in progress can be cancelled by the next move or on detach.
     */
    var moveObjectAnimator: ObjectAnimator? = null

    /**
     * Supplies moveDateInfo, isAni, arrayP and moving_choice_member; while it is null, the seat
     * acts as if there were no dating data and no animation running.
     */
    var parentView: DatingMicrophoneParentView? = null

    /**
     * Callbacks that updateDating invokes only for drawn positions 1, 3 and 5.
     */
    var hideNeedLine: ((Int) -> Unit)? = null
    var showNeedLine: ((Int, DatingMicInfo) -> Unit)? = null

    fun updateDating() {
        val moveDateInfo = parentView?.moveDateInfo
        // This seat's DatingMicInfo, looked up by micJson.pos; null when the parent, its map or
        // the entry is missing.
        val datingMicInfo: DatingMicInfo? = if (moveDateInfo != null && moveDateInfo.dating_mic_info != null && moveDateInfo.dating_mic_info!![this.micJson?.pos] != null) {
            this.micJson?.pos?.let { moveDateInfo.dating_mic_info!![it] }
        } else null

        val temp = moving_hand_pos
        // After a successful match, and while the parent isn't animating, the target is the
        // server's moving_hand_pos, falling back to this seat's pos; otherwise it is this seat's
        // pos, or -1. Example: a seat at pos 2 whose entry has moving_hand_pos 5 targets 5, but
        // targets 2 while isAni is true.
        this.moving_hand_pos = if (moveDateInfo?.match_success == true && !(parentView?.isAni ?: false)) {
            datingMicInfo?.moving_hand_pos ?: this.micJson?.pos
        } else {
            this.micJson?.pos ?: -1
        }

        //刷新dating组件
        if (!(parentView?.isAni ?: false)) {
            // The dating extras stay hidden while the parent animation runs.
            fl_dating_ext.visibility = View.VISIBLE
        } else {
            fl_dating_ext.visibility = View.INVISIBLE
        }

        // Relocation runs only when the target changed; on the first call temp is null, so any
        // non-null target counts as a change.
        if (temp != this.moving_hand_pos) {
            // Coordinates for the new position come from the parent's arrayP. When none exist, the
            // target falls back to this seat's pos, but point stays null, so no translation
            // happens below.
            val point = parentView?.arrayP?.get(moving_hand_pos)
            if (point == null) {
                this.moving_hand_pos = this.micJson?.pos
            }
            //移动位置
            if (this.moving_hand_pos == 3000) {
                // Position 3000 gets the narrower width, a larger avatar percentage, a larger
                // crown percentage and a different stroke color.
                val l1 = rl_avatar.layoutParams as ConstraintLayout.LayoutParams
                l1.matchConstraintPercentWidth = 0.638888f
                val l2 = rl_avatar_crown.layoutParams as ConstraintLayout.LayoutParams
                l2.matchConstraintPercentWidth = 0.875f
                iv_empty.filletViewModel.setStrokeColor(ContextCompat.getColor(context, R.color.CC_60))

                rl_avatar_crown.requestLayout()
                iv_empty.requestLayout()

                rtv_mic_top.mRatio = 0.0625f
                layoutParams.width = microphone3000Width
                requestLayout()
            } else if (temp == 3000) {
                val l1 = rl_avatar.layoutParams as ConstraintLayout.LayoutParams
                l1.matchConstraintPercentWidth = 0.625f
                val l2 = rl_avatar_crown.layoutParams as ConstraintLayout.LayoutParams
                l2.matchConstraintPercentWidth = 0.9375f
                iv_empty.filletViewModel.setStrokeColor(ContextCompat.getColor(context, R.color.live_white_30))
                rl_avatar_crown.requestLayout()
                iv_empty.requestLayout()

                rtv_mic_top.mRatio = 0.144344f
                layoutParams.width = microphoneWidth
                requestLayout()
            }
            if (point != null) {
                // The move is animated only after a successful match, when the previous position
                // was non-negative (so never on first display, where temp was null) and when the
                // seat's on_call is 0; any other case jumps.
                if (moveDateInfo?.match_success == true && (temp
                        ?: -1) >= 0 && micJson?.on_call == 0
                ) {
                    // Stops a move still in progress before building the next one.
                    this.moveObjectAnimator?.cancel()
                    val location = IntArray(2)
                    video_mic_top?.getLocationOnScreen(location)
                    // Reports where the top will be on screen once moved: current screen location
                    // plus target minus current translation. Example: screen x 100, translationX
                    // 20 and target 300 give 380.
                    updateMicLocation(
                        location[0] + point[0] - translationX,
                        location[1] + point[1] - translationY
                    )

                    // Scale runs 1 to 0 to 1, so the seat shrinks and regrows while it slides over
                    // the 500 ms.
                    val aniM1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f)
                    val aniM2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f)
                    moveObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        this,
                        PropertyValuesHolder.ofFloat("translationX", translationX, point[0]),
                        PropertyValuesHolder.ofFloat("translationY", translationY, point[1]),
                        aniM1,
                        aniM2
                    )
                    moveObjectAnimator?.duration = 500L
                    // Android also calls onAnimationEnd after cancel, so the nickname and extras
                    // are shown again even when a newer move interrupts this one.
                    moveObjectAnimator?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            fl_dating_ext.visibility = View.INVISIBLE
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            ll_nick_container.visibility = View.VISIBLE
                            fl_dating_ext.visibility = View.VISIBLE
                            val location = IntArray(2)
                            video_mic_top?.getLocationOnScreen(location)
                            // Once settled, the real screen location is reported instead of the
                            // predicted one.
                            updateMicLocation(location[0].toFloat(), location[1].toFloat())
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    // The nickname is hidden during the slide and restored in onAnimationEnd.
                    ll_nick_container.visibility = View.INVISIBLE
                    moveObjectAnimator?.start()

                } else {
                    // Jump path: translation is set directly, and scale is reset in case a
                    // cancelled animation stopped mid-scale.
                    ll_nick_container.visibility = View.VISIBLE
                    moveObjectAnimator?.cancel()
                    translationX = point[0]
                    translationY = point[1]
                    // Posting lets the location be read after the pending layout pass, so it
                    // reflects the new translation and any width change above.
                    post {
                        scaleX = 1f
                        scaleY = 1f
                        val location = IntArray(2)
                        video_mic_top?.getLocationOnScreen(location)
                        updateMicLocation(location[0].toFloat(), location[1].toFloat())
                    }
                }
            }
        }

        //只有1、3、5号位置需要处理连线
        if (this@DatingMicrophoneView.moving_hand_pos == 1
            || this@DatingMicrophoneView.moving_hand_pos == 3 || this@DatingMicrophoneView.moving_hand_pos == 5
        ) {
            // A line is requested only after a successful match, outside the parent animation,
            // when the entry marks is_need_line; in every other case the line for this position is
            // hidden.
            if (moveDateInfo?.match_success == true && !(parentView?.isAni ?: false)
                && datingMicInfo?.is_need_line == true
            ) {
                showNeedLine?.invoke(this@DatingMicrophoneView.moving_hand_pos ?: -1, datingMicInfo)
            } else {
                hideNeedLine?.invoke(this@DatingMicrophoneView.moving_hand_pos ?: -1)
            }
        }

        //针对用户的ui更新
        if ((micJson?.member?.id ?: 0) > 0) {
            // Only status 2 shows the choice and swap controls.
            val status = moveDateInfo?.status
            // With enable set, the heart value shows moving_value formatted by NumberUtils; a
            // missing entry shows 0.
            if (moveDateInfo?.enable == true) {
                val cardiac: Long = datingMicInfo?.moving_value ?: 0L
                ll_cardiac_value.visibility = View.VISIBLE
                tv_cardiac_value.text = NumberUtils.getOneStepStr2(cardiac.toDouble())
            } else {
                ll_cardiac_value.visibility = View.GONE
            }

            if (status != 2) {
                iv_dating_sweet_mic_switch.visibility = View.GONE
                tv_mic_choice.visibility = View.GONE
            } else {
                //我能操作并且是上麦状态
                if (RoomInstance.getInstance().meMicJson?.on_call == 0
                    && RoomInstance.getInstance().meMicJson?.pos != 1_000
                ) {
                    // The choice button shows only when the current user is seated with on_call 0,
                    // is not at pos 1000, and this seat belongs to someone else.
                    if (!HiyaBase.isSelf(micJson?.member?.id)) {
                        tv_mic_choice.visibility = View.VISIBLE
                        //变色
                        var isBoy: Boolean = if (micJson?.member != null && parentView?.moving_choice_member != null){
                            (parentView?.moving_choice_member?.mid ?: 0) == micJson?.member?.id
                        } else {
                            false
                        }

                        // If this member is already the parent's current choice, the button offers
                        // cancel, and the click handler then sends -1.
                        if (isBoy) {
                            tv_mic_choice.setBackgroundResource(R.drawable.ic_dating_sweet_mic_cancel)
                            tv_mic_choice.setText(R.string.cancel)
                        } else {
                            tv_mic_choice.setBackgroundResource(R.drawable.ic_dating_sweet_mic_choice)
                            tv_mic_choice.setText(R.string.Choice)
                        }

                    } else {
                        tv_mic_choice.visibility = View.GONE
                    }
                } else {
                    tv_mic_choice.visibility = View.GONE
                }
                //互换
                val isAdded =moveDateInfo?.is_finish_choice?.get(micJson?.member?.id) ?: false
                // is_finish_choice is keyed by member id; a missing key counts as not finished, so
                // the swap icon stays hidden.
                if (isAdded) {
                    iv_dating_sweet_mic_switch.visibility = View.VISIBLE
                } else {
                    iv_dating_sweet_mic_switch.visibility = View.GONE
                }
            }

            // INVISIBLE rather than GONE keeps the crown's space in the layout.
            if (datingMicInfo?.crown_url?.isNotEmpty() == true) {
                win_dating_ext.visibility = View.VISIBLE
                win_dating_ext.setImageURI(datingMicInfo?.crown_url)
            } else {
                win_dating_ext.visibility = View.INVISIBLE
            }
        } else {
            // An empty seat clears every dating control, including the scoreboard that updateData
            // may have shown.
            ll_cardiac_value.visibility = View.GONE
            tv_scoreboard.visibility = View.GONE
            tv_mic_choice.visibility = View.GONE
            iv_dating_sweet_mic_switch.visibility = View.GONE
            win_dating_ext.visibility = View.INVISIBLE
        }
    }

    init {
        //单击用户头像
        this.setOnClickListener {
            // The handler acts only when isFastClick returns true.
            if (FastClickUtils.isFastClick()) {
                // Seats with on_call -1 go through the seat actions below; any other value opens
                // the member via a ClickUserEvent.
                if (micJson?.on_call == -1) {
                    // This branch is for a user not on any mic: a manager tapping a non-host seat
                    // gets the first sheet; otherwise a locked seat gives a toast, and an open one
                    // either asks to join the group or forces the user onto this seat.
                    if (!RoomInstance.getInstance().isInMic(HiyaBase.mid)) {

                        //管理员点击非房主麦位显示操作弹窗
                        if (RoomInstance.getInstance().isManager() &&
                            !(micJson != null && micJson!!.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type))
                        ) {
                            showBottomSheet1()
                        } else if (this@DatingMicrophoneView.micJson?.is_blocked != true) {
                            if (micJson != null && (micJson!!.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type))
                                && !RoomInstance.getInstance().isManager()
                            ) {
                                ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            } else {
                                if (RoomInstance.getInstance().roomJson?.up_mic_status == 1 && !RoomInstance.getInstance()
                                        .isJoinGroup()
                                ) {
                                    // When up_mic_status is 1, users who haven't joined the group
                                    // get the join sheet instead of taking the seat.
                                    JoinRoomMicSheet(
                                        context as Activity,
                                        "4"
                                    ).showOption()
                                } else {
                                    // Falls back to seat 0 when micJson is missing.
                                    RoomHeartManager.getInstance()
                                        .liveForceUpMic(this@DatingMicrophoneView.micJson?.pos ?: 0, "force")
                                }
                            }
                        } else {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        }
                    } else {
                        //不具备操作权限并且该麦位已上锁
                        if (!RoomInstance.getInstance().isManager()
                            && this@DatingMicrophoneView.micJson?.is_blocked == true
                        ) {
                            // For a user already on a mic, a non-manager can't act on a locked
                            // seat, and the handler stops here.
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                            return@setOnClickListener
                        }

                        if (micJson != null && (micJson!!.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type))
                            && !RoomInstance.getInstance().isManager()
                        ) {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        } else {
                            //拥有权限显示麦位操作弹窗
                            if (RoomInstance.getInstance().isManager()) {
                                // Managers get the second sheet; other users move to this seat,
                                // defaulting to pos 1, unless it is locked.
                                showBottomSheet2()
                            } else {
                                if (this@DatingMicrophoneView.micJson?.is_blocked != true) {
                                    changeMic(this@DatingMicrophoneView.micJson?.pos ?: 1)
                                }
                            }
                        }
                    }
                } else {
                    // Member id 0 is sent when the seat has no member.
                    EventBus.getDefault().post(
                        ClickUserEvent(
                            this@DatingMicrophoneView.micJson?.member?.id ?: 0,
                            "mic"
                        )
                    )
                }
            }
        }

        tv_mic_choice.setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                // Tapping the member who is already chosen sends -1 to clear the choice; otherwise
                // it sends this member's id.
                val choiceMemberId: Long? =
                    if (parentView?.moving_choice_member?.mid == micJson?.member?.id) {
                        -1
                    } else {
                        micJson?.member?.id
                    }
                roomApi.movingChoice(RoomInstance.getInstance().roomId, choiceMemberId)
                    .mainThread()
                    .progressSubscribe({
                        // On success, local state changes only for seats with a member, and the
                        // stored choice only when the current user sits at a positive pos.
                        if ((micJson?.member?.id
                                ?: 0) > 0
                        ) {
                            if ((RoomInstance.getInstance().meMicJson?.pos ?: 0) > 0) {
                                // 更新选择的人的id
                                if ((choiceMemberId ?: 0) > 0) {
                                    // A positive id stores the new choice with the low-resolution
                                    // avatar; -1 clears it.
                                    parentView?.moving_choice_member = MovingChoiceMemberJson(
                                        micJson?.member?.id,
                                        micJson?.member?.avatar_urls?.lowResolution
                                    )
                                } else {
                                    parentView?.moving_choice_member = null
                                }
                                //更新本地数据
                                parentView?.moveDateInfo?.dating_mic_info?.get(
                                    RoomInstance.getInstance().meMicJson?.pos
                                )?.moving_choice_member = parentView?.moving_choice_member
                            }
                            // The parent refreshes every seat, so choice button labels update
                            // across the layout.
                            parentView?.updateDating()
                        }
                    }, context)
            }
        }
        // When the carousel Lottie ends, the heart-float PAG starts through stopSlavAvatar.
        slav_avatar_carousel.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                stopSlavAvatar()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        slav_heart_float.addListener(object : PAGView.PAGViewListener {
            override fun onAnimationStart(pagView: PAGView) {
            }

            // The end of the heart float closes the sequence: the carousel avatar is hidden, and
            // isAni is cleared so later updateDating calls can show extras and move seats again.
            override fun onAnimationEnd(pagView: PAGView) {
                slav_heart_float.visibility = View.GONE
                slav_heart_float.clearAnimation()
                win_avatar_carousel.visibility = View.INVISIBLE
                parentView?.isAni = false
            }

            override fun onAnimationCancel(pagView: PAGView) {
            }

            override fun onAnimationRepeat(pagView: PAGView) {
            }

            override fun onAnimationUpdate(pagView: PAGView) {
            }
        })
    }

    override fun hideEmpty() {
        // The nickname is shown before the base view hides its empty state.
        nick_container.visibility = View.VISIBLE
        super.hideEmpty()
    }

    override fun showEmpty() {
        // A locked empty seat shows the lock image; an open one shows the empty-seat image.
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat2)
        }
        removeAnim()
        nick_container.visibility = View.INVISIBLE
        super.showEmpty()
    }


    override fun videoAnimStart() {
        // The stroke fill is solid white while the video animation runs and 30% white once it
        // stops.
        fl_avatar_stroke.filletViewModel.setFillColor(
            ContextCompat.getColor(
                context,
                R.color.live_white
            )
        )
    }

    override fun videoAnimStop() {
        fl_avatar_stroke.filletViewModel.setFillColor(
            ContextCompat.getColor(
                context,
                R.color.live_white_30
            )
        )
    }


    fun showAvatarCarousel(path: String?) {
        // Nothing happens unless this seat's entry holds a moving_choice_member, so in that case
        // neither animation starts and isAni is not cleared here.
        val moveDateInfo = parentView?.moveDateInfo
        val datingMicInfo: DatingMicInfo? = if (moveDateInfo != null && moveDateInfo.dating_mic_info != null && moveDateInfo.dating_mic_info!![this.micJson?.pos] != null) {
            this.micJson?.pos?.let { moveDateInfo.dating_mic_info!![it] }
        } else null

        if (datingMicInfo?.moving_choice_member != null) {
            win_avatar_carousel.visibility = View.VISIBLE
            win_avatar_carousel.setImageURI(datingMicInfo.moving_choice_member?.avatar)

            // With a non-empty path the carousel Lottie plays first; a null or empty path goes
            // straight to the heart float.
            if (path != null && path.isNotEmpty()) {
                slav_avatar_carousel.visibility = View.VISIBLE
                LottieUtils.startLottieAnimation(slav_avatar_carousel, path)
            } else {
                stopSlavAvatar()
            }
        }
    }

    /**
     * Runs both directly and when the carousel Lottie ends; the PAG file is loaded from assets on
     * each call.
     */
    fun stopSlavAvatar() {
        slav_avatar_carousel.visibility = View.GONE
        slav_avatar_carousel.clearAnimation()
        slav_heart_float.visibility = View.VISIBLE
        slav_heart_float.setComposition(PAGFile.Load(context.assets, "anim/live/心漂浮.pag"))
        slav_heart_float.play()
    }

    override fun onDetachedFromWindow() {
        // Stops any seat move before the view leaves the window.
        this.moveObjectAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Widths scale a 375-wide design to the screen; on a 1080-pixel screen this gives 276, and 207
     * for position 3000.
     */
    val microphoneWidth: Int by lazy {
        UIUtils.getScreenWidth() * 96 / 375
    }
    val microphone3000Width: Int by lazy {
        UIUtils.getScreenWidth() * 72 / 375
    }
}
