/*
 * Draws one seat of a dating-style mic layout and turns taps on it into a seat action. The click
 * handler set in init branches on on_call, on whether the current user already holds a mic, on
 * manager rights, on the lock flag and on the host seat. It then opens a bottom sheet, shows a
 * toast, requests to go up on the seat, switches seat, or posts a ClickUserEvent. updateData
 * refreshes the avatar stroke, nickname, heart value and one shared slot used by either the
 * scoreboard or the Host tag. The heart value comes from parentView.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.global.base.HiyaBase
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioLayout
import org.greenrobot.eventbus.EventBus

class DatingMicrophoneView2 @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneView(context, attrs, defStyleAttr) {
    /**
     * Source of moveDateInfo for updateDating; while it is null the heart-value row stays GONE.
     */
    var parentView: DatingMicrophoneParentView? = null

    override fun getLayoutResId(): Int {
        return R.layout.layout_microphone_dating2
    }

    init {
        setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                // An on_call of -1 takes the seat-action branches below; any other value only
                // posts a ClickUserEvent for the seat's member.
                if (micJson?.on_call == -1) {
                    // User holds no mic: a manager tapping a non-host seat gets showBottomSheet1
                    // and nothing else, whether or not the seat is locked.
                    if (!RoomInstance.instance.isInMic(HiyaBase.mid)) {
                        if (RoomInstance.instance.isManager()) {
                            if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) != true) {
                                showBottomSheet1()
                                return@setOnClickListener
                            }
                        }
                        if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else {
                            if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true && !RoomInstance.instance.isManager()) {
                                ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            } else {
                                // With up_mic_status 1 and the user not in the group, the join
                                // sheet opens with "4" instead of the force-up request.
                                if (RoomInstance.instance.roomJson?.up_mic_status == 1 && !RoomInstance.instance.isJoinGroup()) {
                                    JoinRoomMicSheet(context as Activity, "4").showOption()
                                } else {
                                    // A null micJson falls back to position 0 here, while
                                    // changeMic below falls back to 1.
                                    RoomHeartManager.instance.liveForceUpMic(micJson?.pos ?: 0, "force")
                                }
                            }
                        }
                    } else {
                        // User already on a mic: only non-managers are stopped by the lock, so
                        // managers still reach showBottomSheet2 on a locked seat.
                        if (!RoomInstance.instance.isManager() && micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                            return@setOnClickListener
                        }
                        if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true
                            && !RoomInstance.instance.isManager()
                        ) {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        } else {
                            if (RoomInstance.instance.isManager()) {
                                showBottomSheet2()
                            } else {
                                if (micJson?.is_blocked != true) {
                                    changeMic(micJson?.pos ?: 1)
                                }
                            }
                        }
                    }
                } else {
                    // An absent member sends id 0L.
                    EventBus.getDefault().post(ClickUserEvent(micJson?.member?.id ?: 0L, "mic"))
                }
            }
        }
        (findViewById<RatioLayout>(R.id.rl_avatar_crown).layoutParams as ConstraintLayout.LayoutParams).topMargin = (UIUtils.getScreenWidth() * 4.5f / 375).toInt()
    }

    override fun updateData() {
        // Returns before super.updateData, so nothing refreshes without micJson; the micJson!!
        // further down relies on this check.
        micJson ?: return
        super.updateData()
        checkShowMicVfc()
        // INVISIBLE rather than GONE keeps the stroke's space in the layout when the seat is
        // empty.
        if (micJson?.member != null) {
            findViewById<FilletTextView>(R.id.fl_avatar_stroke).visibility = View.VISIBLE
        } else {
            findViewById<FilletTextView>(R.id.fl_avatar_stroke).visibility = View.INVISIBLE
        }
        if (touziMsgJson != null) {
            showTouzi(touziMsgJson!!)
        }
        findViewById<MicrophoneNickContainer2>(R.id.nick_container).setData(micJson!!, R.color.live_white_60)
        updateDating()
        // The scoreboard shows only on seats whose on_call is not -1 and only while the room's
        // scoreboard_status is 1; showing it hides the mic tag.
        if (micJson?.on_call == -1 || RoomInstance.instance.roomJson?.scoreboard_status != 1) {
            findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.GONE
        } else {
            findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.VISIBLE
            findViewById<FilletLabelTextView>(R.id.tv_scoreboard).setText((micJson?.scoreboard ?: 0L).toString())
            findViewById<FilletLabelTextView>(R.id.tv_mic_tag).visibility = View.INVISIBLE
        }
        // The tag uses the slot only when the scoreboard is not showing, and only position 1000
        // gets the pink Host tag; its colors and text are set just on the switch from hidden to
        // visible.
        if (findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility != View.VISIBLE) {
            if (micJson?.pos == 1000) {
                if (findViewById<FilletLabelTextView>(R.id.tv_mic_tag).visibility != View.VISIBLE) {
                    findViewById<FilletLabelTextView>(R.id.tv_mic_tag).visibility = View.VISIBLE
                    findViewById<FilletLabelTextView>(R.id.tv_mic_tag).filletViewModel.colors = intArrayOf(
                        ColorUtils.parseColor("#FF66A6"),  // 开始颜色
                        ColorUtils.parseColor("#FF66E7")   // 结束颜色
                    )
                    findViewById<FilletLabelTextView>(R.id.tv_mic_tag).setText(R.string.Host)
                }
            } else {
                findViewById<FilletLabelTextView>(R.id.tv_mic_tag).visibility = View.INVISIBLE
            }
        } else {
            findViewById<FilletLabelTextView>(R.id.tv_mic_tag).visibility = View.INVISIBLE
        }
    }

    override fun showEmpty() {
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat2)
        }
        findViewById<LinearLayout>(R.id.ll_nick_container).visibility = View.GONE
        (findViewById<FilletLabelTextView>(R.id.tv_mic_tag).layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
        removeAnim()
        // Local views change first, then the base class handles its own empty state.
        super.showEmpty()
    }

    override fun hideEmpty() {
        findViewById<LinearLayout>(R.id.ll_nick_container).visibility = View.VISIBLE
        (findViewById<FilletLabelTextView>(R.id.tv_mic_tag).layoutParams as ConstraintLayout.LayoutParams).topMargin = UIUtils.dpToPx(4f)
        super.hideEmpty()
    }

    override fun videoAnimStop() {
        // The avatar stroke fill is CC_58 while the video animation is stopped and live_white
        // while it runs.
        findViewById<FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.fillColor = ContextCompat.getColor(context, R.color.CC_58)
    }

    override fun videoAnimStart() {
        findViewById<FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.fillColor = ContextCompat.getColor(context, R.color.live_white)
    }

    fun setStrokeColor(color: Int) {
        // Colors the stroke of iv_empty, not the fl_avatar_stroke ring that the animation
        // callbacks recolor.
        findViewById<FilletImageView>(R.id.iv_empty).filletViewModel.strokeColor = color
    }

    /**
     * 更新心动值
     */

    fun updateDating() {
        // Stays 0 when dating_mic_info is null or has no entry for this pos, yet the row is still
        // shown, so an enabled seat without data displays the formatted 0.
        var cardiacValue = 0L

        // Only seats whose member id is above 0 can show the heart value; empty seats and members
        // with id 0 hide the row.
        if ((micJson?.member?.id ?: 0L) > 0) {
            if (parentView?.moveDateInfo != null && parentView?.moveDateInfo?.enable == true) {
                parentView?.moveDateInfo?.dating_mic_info?.let {
                    cardiacValue = it.get(micJson?.pos)?.moving_value ?: 0L
                }
                findViewById<LinearLayout>(R.id.ll_cardiac_value).visibility = View.VISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_cardiac_value).text = NumberUtils.getOneStepStr2(cardiacValue.toDouble())
            } else {
                findViewById<LinearLayout>(R.id.ll_cardiac_value).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_cardiac_value).visibility = View.GONE
        }
    }

}
