/*
 * Renders one seat of a dating-room microphone layout and moves it between slots as the room's
 * matching state changes. The base class fills the common seat UI in updateData(). updateDating()
 * then reads the shared moveDateInfo, isAni, moving_choice_member and arrayP from parentView, so
 * parentView must be assigned before the dating parts can appear. It picks a slot, resizes the
 * seat for it, and either animates or jumps to that slot's offset. It also toggles the choice,
 * cardiac and crown widgets. Listeners set up in init handle seat taps and the choice request.
 * They also chain the avatar carousel Lottie into a PAG heart animation, and the end of that
 * animation clears parentView.isAni.
 */
package com.global.live.ui.live.mic

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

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
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.fillet.FilletLabelLinearLayout
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.fillet.RatioLayout
import com.global.live.widget.fillet.RatioTextView
import com.global.live.widget.pag.RatioPAGView

import org.greenrobot.eventbus.EventBus
import org.libpag.PAGFile
import org.libpag.PAGView

/**
 * Seat cell built on BaseMicrophoneView; its own state is limited to the current slot and the move
 * animator, and everything else it reads comes from micJson, RoomInstance or parentView.
 */
class DatingMicrophoneView3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneView(context, attrs, defStyleAttr) {
    override fun getLayoutResId(): Int = R.layout.layout_microphone_dating3

    /**
     * Shared parent state holder; while it is null, moveDateInfo and isAni read as absent, so the
     * slot falls back to micJson.pos and fl_dating_ext stays visible.
     */
    var parentView: DatingMicrophoneParentView? = null
    /**
     * Integer math on the screen width: a 1080 px screen gives 1080*96/375 = 276 px for ordinary
     * slots.
     */
    val microphoneWidth by lazy { UIUtils.getScreenWidth() * 96 / 375 }
    /**
     * Width used only when the slot is 3000; on a 1080 px screen this is 1080*72/375 = 207 px.
     */
    val microphone3000Width by lazy { UIUtils.getScreenWidth() * 72 / 375 }

    /**
     * Slot applied by the previous updateDating() call; relayout and movement run only when the
     * newly computed slot differs. It starts null, so the first non-null result always counts as a
     * change.
     */
    var moving_hand_pos: Int? = null

    /**
     * Called only for slots 1, 3 and 5, when the line conditions in updateDating() fail.
     */
    var hideNeedLine: ((Int) -> Unit)? = null

    /**
     * Called only for slots 1, 3 and 5, with the slot's DatingMicInfo, when a match succeeded, no
     * parent animation is running and is_need_line is true.
     */
    var showNeedLine: ((Int, DatingMicInfo) -> Unit)? = null

    /**
     * Returns before super.updateData() when micJson is null, so a seat without data keeps its
     * previous UI.
     */
    override fun updateData() {
        if (micJson == null) {
            return
        }
        super.updateData()
        checkShowMicVfc()
        if (micJson?.member != null) {
            findViewById<FilletTextView>(R.id.fl_avatar_stroke).visibility = View.VISIBLE
        } else {
            findViewById<FilletTextView>(R.id.fl_avatar_stroke).visibility = View.INVISIBLE
        }
        // showTouzi is reapplied on every refresh while touziMsgJson is set.
        if (touziMsgJson != null) {
            showTouzi(touziMsgJson!!)
        }
        findViewById<MicrophoneNickContainer2>(R.id.nick_container).setData(micJson!!)
        // The scoreboard shows only when on_call is not -1 and the room's scoreboard_status is 1;
        // a null score prints as 0. updateDating() later hides it again for seats without a member
        // id above 0.
        if (micJson?.on_call != -1) {
            if (RoomInstance.instance.roomJson?.scoreboard_status == 1) {
                findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.VISIBLE
                findViewById<FilletLabelTextView>(R.id.tv_scoreboard).text =
                    (micJson?.scoreboard ?: 0L).toString()
            } else {
                findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.GONE
            }
        } else {
            findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.GONE
        }
        updateDating()
    }

    /**
     * Also called by parentView for every seat after a local choice change, so it must stay
     * idempotent apart from the slot-change branch.
     */
    fun updateDating() {
        val moveDateInfo = parentView?.moveDateInfo
        // The entry is looked up by this seat's own pos, not by the slot it is moved to; it is
        // null if the parent, the map or pos is missing.
        val info = moveDateInfo?.dating_mic_info?.get(micJson?.pos)
        val lastMovingHandPos = moving_hand_pos
        // Example: pos 2, match_success true, isAni false and info.moving_hand_pos 5 gives 5. The
        // same data while isAni is true gives 2, so seats keep their own slot until the parent
        // animation ends. If both info and pos are null, the result is null.
        moving_hand_pos = if (moveDateInfo?.match_success == true) {
            if (parentView?.isAni != true) {
                info?.moving_hand_pos ?: micJson?.pos
            } else {
                micJson?.pos ?: -1
            }
        } else {
            micJson?.pos ?: -1
        }
        // The extension frame is hidden for as long as the parent animation runs.
        if (parentView?.isAni != true) {
            findViewById<FrameLayout>(R.id.fl_dating_ext).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.fl_dating_ext).visibility = View.INVISIBLE
        }
        if (lastMovingHandPos != moving_hand_pos) {
            // arrayP holds the translation target per slot. A missing entry reverts the slot to
            // pos; the width rules below still apply, but no translation happens because fs stays
            // null.
            val fs: FloatArray? = parentView?.arrayP?.get(moving_hand_pos)
            if (fs == null) {
                moving_hand_pos = micJson?.pos
            }
            // Slot 3000 only recolors the stroke, shrinks the top ratio and narrows the width. The
            // avatar and crown percent widths stay as they were last set.
            if (moving_hand_pos != 3000) {
                val avatarParams =
                    findViewById<RatioLayout>(R.id.rl_avatar).layoutParams as ConstraintLayout.LayoutParams
                avatarParams.matchConstraintPercentWidth = 0.625f
                val crownParams =
                    findViewById<RatioLayout>(R.id.rl_avatar_crown).layoutParams as ConstraintLayout.LayoutParams
                crownParams.matchConstraintPercentWidth = 0.875f
                findViewById<FilletImageView>(R.id.iv_empty).filletViewModel.strokeColor =
                    ContextCompat.getColor(context, R.color.live_white_30)
                findViewById<RatioLayout>(R.id.rl_avatar_crown).requestLayout()
                findViewById<FilletImageView>(R.id.iv_empty).requestLayout()
                findViewById<RatioTextView>(R.id.rtv_mic_top).mRatio = 0.144344f
                // layoutParams is used without a null check, so the view must already be attached
                // to a parent when the slot changes.
                layoutParams.width = microphoneWidth
                requestLayout()
            } else {
                findViewById<FilletImageView>(R.id.iv_empty).filletViewModel.strokeColor =
                    ContextCompat.getColor(context, R.color.CC_60)
                findViewById<RatioTextView>(R.id.rtv_mic_top).mRatio = 0.0625f
                layoutParams.width = microphone3000Width
                requestLayout()
            }
            if (fs != null) {
                // fs[0] and fs[1] are the absolute translationX and translationY targets for the
                // slot.
                val f = fs[0]
                val f1 = fs[1]
                // The move is animated only after a successful match, from a previous slot of 0 or
                // more, with on_call 0. Every other case jumps straight to the target.
                if (moveDateInfo?.match_success == true
                    && (lastMovingHandPos ?: -1) >= 0
                    && micJson?.on_call == 0
                ) {
                    // 麦位动画移动到新位置
                    moveObjectAnimator?.cancel()
                    // The cancel just above also fires the old animator's onAnimationEnd, which
                    // makes the nick and extension views visible and reports a location before
                    // this run hides them again.
                    val location = IntArray(2)
                    findViewById<RatioTextView>(R.id.rtv_mic_top)?.getLocationOnScreen(location)
                    // Reports the predicted final screen spot as the current position plus the
                    // remaining translation. Example: top at x 100, translationX 20, target 60
                    // gives 140.
                    updateMicLocation(location[0] + f - translationX, location[1] + f1 - translationY)
                    // Scale goes 1 to 0 to 1, so the seat shrinks away and regrows on arrival
                    // during the 500 ms move.
                    val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f, 1.0f)
                    val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f, 1.0f)
                    moveObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        this,
                        PropertyValuesHolder.ofFloat("translationX", translationX, f),
                        PropertyValuesHolder.ofFloat("translationY", translationY, f1),
                        scaleXHolder,
                        scaleYHolder
                    )
                    moveObjectAnimator?.duration = 500L
                    // Only start and end matter. Start hides the extension frame; end restores the
                    // views and reports the actual screen position after the move.
                    moveObjectAnimator?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            findViewById<FrameLayout>(R.id.fl_dating_ext).visibility = View.INVISIBLE
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<LinearLayout>(R.id.ll_nick_container).visibility = View.VISIBLE
                            findViewById<FrameLayout>(R.id.fl_dating_ext).visibility = View.VISIBLE
                            val endLocation = IntArray(2)
                            findViewById<RatioTextView>(R.id.rtv_mic_top)?.getLocationOnScreen(endLocation)
                            updateMicLocation(endLocation[0].toFloat(), endLocation[1].toFloat())
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    // Hidden before start and restored in onAnimationEnd, so the nickname does not
                    // travel with the shrinking seat.
                    findViewById<LinearLayout>(R.id.ll_nick_container).visibility = View.INVISIBLE
                    moveObjectAnimator?.start()
                } else {
                    // Jump path: translation is set directly. The scale reset undoes any scale
                    // left by a cancelled animation.
                    findViewById<LinearLayout>(R.id.ll_nick_container).visibility = View.VISIBLE
                    moveObjectAnimator?.cancel()
                    translationX = f
                    translationY = f1
                    // Reading the screen position is deferred to a later main-thread turn, after
                    // the width change requested above has been queued.
                    post {
                        scaleX = 1.0f
                        scaleY = 1.0f
                        val location = IntArray(2)
                        findViewById<RatioTextView>(R.id.rtv_mic_top)?.getLocationOnScreen(location)
                        updateMicLocation(location[0].toFloat(), location[1].toFloat())
                    }
                }
            }
        }
        // Only slots 1, 3 and 5 drive the line callbacks; other slots never hide or show a line.
        if (moving_hand_pos == 1 || moving_hand_pos == 3 || moving_hand_pos == 5) {
            if (moveDateInfo?.match_success == true
                && parentView?.isAni != true
                && info != null && info.is_need_line == true
            ) {
                showNeedLine?.invoke(moving_hand_pos ?: -1, info)
            } else {
                hideNeedLine?.invoke(moving_hand_pos ?: -1)
            }
        }
        // Member ids of 0 or below, or a missing member, take the else branch, which clears every
        // dating widget, including the scoreboard.
        if ((micJson?.member?.id ?: 0L) > 0L) {
            val status = moveDateInfo?.status
            if (moveDateInfo?.enable == true) {
                // With no info entry the cardiac value shows 0.
                val movingValue = info?.moving_value ?: 0L
                findViewById<FilletLabelLinearLayout>(R.id.ll_cardiac_value).visibility = View.VISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_cardiac_value).text =
                    NumberUtils.getOneStepStr2(movingValue.toDouble())
            } else {
                findViewById<FilletLabelLinearLayout>(R.id.ll_cardiac_value).visibility = View.GONE
            }
            // The choice button and switch icon are considered only when status is 2; any other
            // status hides both.
            if (status != 2) {
                findViewById<ImageView>(R.id.iv_dating_sweet_mic_switch).visibility = View.GONE
                findViewById<FakeBoldTextView>(R.id.tv_mic_choice).visibility = View.GONE
            } else {
                // The choice button shows only when the viewer's own mic has on_call 0, the
                // viewer's pos is not 1000, and this seat is not the viewer.
                if (RoomInstance.instance.meMicJson?.on_call == 0) {
                    if (RoomInstance.instance.meMicJson?.pos != 1000) {
                        if (!HiyaBase.isSelf(micJson?.member?.id)) {
                            findViewById<FakeBoldTextView>(R.id.tv_mic_choice).visibility = View.VISIBLE
                            val member = micJson?.member
                            // The button reads Cancel when the parent's current choice mid equals
                            // this member's id, and Choice otherwise.
                            val isChoice = member != null
                                    && (parentView?.moving_choice_member?.mid ?: 0L) == member.id
                            if (isChoice) {
                                findViewById<FakeBoldTextView>(R.id.tv_mic_choice)
                                    .setBackgroundResource(R.drawable.ic_dating_sweet_mic_cancel)
                                findViewById<FakeBoldTextView>(R.id.tv_mic_choice).setText(R.string.cancel)
                            } else {
                                findViewById<FakeBoldTextView>(R.id.tv_mic_choice)
                                    .setBackgroundResource(R.drawable.ic_dating_sweet_mic_choice)
                                findViewById<FakeBoldTextView>(R.id.tv_mic_choice).setText(R.string.Choice)
                            }
                        } else {
                            findViewById<FakeBoldTextView>(R.id.tv_mic_choice).visibility = View.GONE
                        }
                    } else {
                        findViewById<FakeBoldTextView>(R.id.tv_mic_choice).visibility = View.GONE
                    }
                } else {
                    findViewById<FakeBoldTextView>(R.id.tv_mic_choice).visibility = View.GONE
                }
                // The switch icon follows is_finish_choice keyed by this seat's member id; a
                // missing key hides it.
                if (moveDateInfo?.is_finish_choice?.get(micJson?.member?.id) == true) {
                    findViewById<ImageView>(R.id.iv_dating_sweet_mic_switch).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_dating_sweet_mic_switch).visibility = View.GONE
                }
            }
            val crownUrl = info?.crown_url
            // A null or empty crown_url hides the crown image but keeps its space (INVISIBLE).
            if (crownUrl != null && crownUrl.isNotEmpty()) {
                findViewById<WebImageView>(R.id.win_dating_ext).visibility = View.VISIBLE
                findViewById<WebImageView>(R.id.win_dating_ext).setImageURI(crownUrl)
            } else {
                findViewById<WebImageView>(R.id.win_dating_ext).visibility = View.INVISIBLE
            }
        } else {
            findViewById<FilletLabelLinearLayout>(R.id.ll_cardiac_value).visibility = View.GONE
            findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.GONE
            findViewById<FakeBoldTextView>(R.id.tv_mic_choice).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_dating_sweet_mic_switch).visibility = View.GONE
            findViewById<WebImageView>(R.id.win_dating_ext).visibility = View.INVISIBLE
        }
    }

    /**
     * A blocked seat shows the lock image and an open seat shows the empty seat image. Animations
     * are removed and the nickname is hidden before the base class applies its own empty state.
     */
    override fun showEmpty() {
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat2)
        }
        removeAnim()
        findViewById<MicrophoneNickContainer2>(R.id.nick_container).visibility = View.INVISIBLE
        super.showEmpty()
    }

    override fun hideEmpty() {
        findViewById<MicrophoneNickContainer2>(R.id.nick_container).visibility = View.VISIBLE
        super.hideEmpty()
    }

    /**
     * When video animation stops, the avatar stroke fill switches to CC_60; videoAnimStart
     * switches it back to white.
     */
    override fun videoAnimStop() {
        findViewById<FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.fillColor =
            ContextCompat.getColor(context, R.color.CC_60)
    }

    override fun videoAnimStart() {
        findViewById<FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.fillColor =
            ContextCompat.getColor(context, R.color.live_white)
    }

    /**
     * Does nothing when this seat's info entry or its moving_choice_member is missing. With a
     * non-empty path it plays the Lottie carousel, whose end listener calls stopSlavAvatar().
     * Otherwise it goes straight to the heart animation.
     */
    fun showAvatarCarousel(path: String?) {
        val moveDateInfo = parentView?.moveDateInfo
        val info = moveDateInfo?.dating_mic_info?.get(micJson?.pos)
        if (info != null && info.moving_choice_member != null) {
            findViewById<FilletWebImageView>(R.id.win_avatar_carousel).visibility = View.VISIBLE
            findViewById<FilletWebImageView>(R.id.win_avatar_carousel)
                .setImageURI(info.moving_choice_member?.avatar)
            if (path != null && path.isNotEmpty()) {
                findViewById<SafeLottieAnimationView>(R.id.slav_avatar_carousel).visibility = View.VISIBLE
                LottieUtils.startLottieAnimation(
                    findViewById<SafeLottieAnimationView>(R.id.slav_avatar_carousel),
                    path
                )
            } else {
                stopSlavAvatar()
            }
        }
    }

    /**
     * Second stage of the carousel chain: it hides the Lottie view, loads the PAG asset again on
     * every call and plays it. The PAG end listener finishes the chain.
     */
    fun stopSlavAvatar() {
        findViewById<SafeLottieAnimationView>(R.id.slav_avatar_carousel).visibility = View.GONE
        findViewById<SafeLottieAnimationView>(R.id.slav_avatar_carousel).clearAnimation()

        findViewById<RatioPAGView>(R.id.slav_heart_float).visibility = View.VISIBLE
        findViewById<RatioPAGView>(R.id.slav_heart_float).composition =
            PAGFile.Load(context.assets, "anim/live/心漂浮.pag")
        findViewById<RatioPAGView>(R.id.slav_heart_float).play()
    }

    /**
     * Single move animator per seat, cancelled before each new move, on every jump and on detach.
     */
    var moveObjectAnimator: ObjectAnimator? = null
    val roomApi by lazy { RoomApi() }

    init {
        // Acts only when isFastClick() returns true. Seats with on_call -1 go through the
        // seat-taking rules below; any other seat posts a ClickUserEvent with the member id, or 0
        // if there is none.
        setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                if (micJson?.on_call == -1) {
                    // Viewer not on any mic: a manager tapping a non-host seat gets sheet 1.
                    // Otherwise a blocked seat toasts, and a host seat toasts for non-managers. A
                    // room that requires joining the group sends non-members to the join sheet;
                    // everyone else is forced up to this seat's pos, 0 if missing.
                    if (!RoomInstance.instance.isInMic(HiyaBase.mid)) {
                        if (RoomInstance.instance.isManager()
                            && micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) != true
                        ) {
                            showBottomSheet1()
                            return@setOnClickListener
                        }
                        if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else {
                            if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true
                                && !RoomInstance.instance.isManager()
                            ) {
                                //不是管理员不能出现上麦，提示没有权限
                                ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            } else {
                                // 如果强制要求绑定家族才能上麦
                                if (RoomInstance.instance.roomJson?.up_mic_status == 1 && !RoomInstance.instance.isJoinGroup()) {
                                    // Casts context to Activity, so this view must be created with
                                    // an Activity context.
                                    JoinRoomMicSheet(
                                        (context as Activity),
                                        "4",
                                    ).showOption()
                                } else {
                                    RoomHeartManager.instance.liveForceUpMic(micJson?.pos ?: 0, "force")
                                }
                            }
                        }
                    } else {
                        // Viewer already on a mic: non-managers are stopped by a blocked seat or a
                        // host seat. Managers get sheet 2. Others change to this pos, 1 if
                        // missing.
                        if (!RoomInstance.instance.isManager() && micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                            return@setOnClickListener
                        }
                        if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true
                            && !RoomInstance.instance.isManager()
                        ) {
                            //不是管理员不能出现上麦，提示没有权限
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        } else if (RoomInstance.instance.isManager()) {
                            showBottomSheet2()
                        } else if (micJson?.is_blocked != true) {
                            changeMic(micJson?.pos ?: 1)
                        }
                    }
                } else {
                    EventBus.getDefault()
                        .post(ClickUserEvent(micJson?.member?.id ?: 0L, "mic"))
                }
            }
        }
        // Tapping the member who is already chosen sends -1 to cancel; otherwise it sends this
        // member's id, or null with no member. Example: current choice 42 on member 42's seat
        // sends -1.
        findViewById<FakeBoldTextView>(R.id.tv_mic_choice).setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                val curChoice = parentView?.moving_choice_member?.mid
                val choice: Long? =
                    if (curChoice == micJson?.member?.id) -1L else micJson?.member?.id
                mainThread(roomApi.movingChoice(RoomInstance.instance.roomId, choice))
                    .progressSubscribe({
                        // 如果选麦成功了，本地也要进行模拟显示
                        if ((micJson?.member?.id ?: 0L) > 0L) {
                            // The local mirror runs only when the viewer's pos is above 0. A
                            // positive choice stores this member and the low-resolution avatar; -1
                            // or null clears it. The viewer's own info entry is updated to match
                            // before all seats redraw.
                            if ((RoomInstance.instance.meMicJson?.pos ?: 0) > 0) {
                                if ((choice ?: 0L) > 0L) {
                                    parentView?.moving_choice_member = MovingChoiceMemberJson(
                                        micJson?.member?.id,
                                        micJson?.member?.avatar_urls?.lowResolution
                                    )
                                } else {
                                    parentView?.moving_choice_member = null
                                }
                                parentView?.moveDateInfo?.dating_mic_info
                                    ?.get(RoomInstance.instance.meMicJson?.pos)
                                    ?.moving_choice_member = parentView?.moving_choice_member
                            }
                            parentView?.updateDating()
                        }
                    }, context)
            }
        }
        // When the carousel Lottie ends, the heart PAG animation starts.
        findViewById<SafeLottieAnimationView>(R.id.slav_avatar_carousel).addAnimatorListener(object :
            Animator.AnimatorListener {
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
        findViewById<RatioPAGView>(R.id.slav_heart_float).addListener(object : PAGView.PAGViewListener {
            override fun onAnimationStart(pagView: PAGView?) {
            }

            // End of the chain: it hides the heart and carousel avatar and clears
            // parentView.isAni. The next updateDating() can then use info.moving_hand_pos and show
            // the extension frame.
            override fun onAnimationEnd(pagView: PAGView?) {
                findViewById<RatioPAGView>(R.id.slav_heart_float).visibility = View.GONE
                findViewById<RatioPAGView>(R.id.slav_heart_float).clearAnimation()
                findViewById<FilletWebImageView>(R.id.win_avatar_carousel).visibility = View.INVISIBLE
                parentView?.isAni = false
            }

            override fun onAnimationCancel(pagView: PAGView?) {
            }

            override fun onAnimationRepeat(pagView: PAGView?) {
            }

            override fun onAnimationUpdate(pagView: PAGView?) {
            }
        })
    }

    override fun onDetachedFromWindow() {
        // Stops a running move so it no longer updates this view or reports locations after
        // detach.
        moveObjectAnimator?.cancel()
        super.onDetachedFromWindow()
    }
}
