/*
 * Renders one seat of a microphone layout on top of BaseMicrophoneView, adding an avatar stroke, a
 * nickname container, a scoreboard label and seat-click handling. updateData fills the seat from
 * micJson and from the room state held by RoomInstance. showEmpty and hideEmpty toggle the stroke
 * and nickname for an unoccupied seat before handing over to the base class. The click listener
 * chooses an action from the seat's on_call, lock and host flags and from whether the current user
 * is a manager or already holds a mic: it opens a sheet, moves or force-seats the user, shows a
 * refusal toast or posts a ClickUserEvent.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.global.base.HiyaBase
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import kotlinx.android.synthetic.main.layout_two_microphone.view.*
import org.greenrobot.eventbus.EventBus

class TwoMicrophoneView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseMicrophoneView(context, attrs, defStyleAttr) {
    override fun getLayoutResId(): Int = R.layout.layout_two_microphone

    override fun updateData() {
        // Returns before super.updateData when there is no seat data, so nothing below runs with a
        // null micJson.
        micJson ?: return
        super.updateData()

        checkShowMicVfc()
        // The stroke is only made visible here; hiding it is left to showEmpty.
        if (micJson?.member != null) {
            fl_avatar_stroke.visibility = View.VISIBLE
        }
        micJson?.setEmpty(context.getString(R.string.empty))
        nick_container.setData(micJson!!)
        touziMsgJson?.let { showTouzi(it) }

        // The scoreboard shows only when on_call is not -1 and the room's scoreboard_status is 1;
        // a null on_call also passes this test. The early return keeps it visible, and every other
        // path falls through to INVISIBLE, which keeps its layout space.
        if (micJson?.on_call != -1) {
            if (RoomInstance.getInstance().roomJson?.scoreboard_status == 1) {
                tv_scoreboard.visibility = View.VISIBLE
                // A missing score is shown as 0.
                tv_scoreboard.setText("" + (micJson?.scoreboard ?: 0))
                return
            }
        }
        tv_scoreboard.visibility = View.INVISIBLE
    }

    override fun showEmpty() {
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat)
        }
        // Clears any running animation and hides the stroke and nickname before the base class
        // handles the empty state.
        removeAnim()
        fl_avatar_stroke.visibility = View.INVISIBLE
        nick_container.visibility = View.INVISIBLE
        super.showEmpty()
    }

    override fun hideEmpty() {
        nick_container.visibility = View.VISIBLE
        super.hideEmpty()
    }

    override fun videoAnimStop() {
        // Dims the stroke fill to live_white_30; videoAnimStart restores it to full live_white.
        fl_avatar_stroke.filletViewModel.setFillColor(ContextCompat.getColor(context, R.color.live_white_30))
    }

    override fun videoAnimStart() {
        fl_avatar_stroke.filletViewModel.setFillColor(ContextCompat.getColor(context, R.color.live_white))
    }

    init {
        setOnClickListener {
            // The rest of the handler runs only when FastClickUtils.isFastClick() returns true.
            if (!FastClickUtils.isFastClick()) return@setOnClickListener
            // When on_call is -1 the tap is treated as taking or managing the seat; otherwise it
            // opens the seated member through a ClickUserEvent, with id 0 if there is no member.
            if (micJson?.on_call == -1) {
                if (!RoomInstance.getInstance().isInMic(HiyaBase.mid)) {
                    // The current user holds no mic here. A manager tapping any non-host seat gets
                    // showBottomSheet1, and a null host check counts as not host.
                    if (RoomInstance.getInstance().isManager() && !(micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) ?: false)) {
                        showBottomSheet1()
                    } else if (micJson?.is_blocked == true) { //锁麦无法落座
                        ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                    } else if (!(micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) ?: false) || RoomInstance.getInstance()
                            .isManager()
                    ) {
                        // With up_mic_status 1 and the user outside the group, the join sheet
                        // opens instead of a direct seat request. Otherwise the seat position,
                        // defaulting to 0, is force-requested.
                        if (RoomInstance.getInstance().roomJson?.up_mic_status == 1 && !RoomInstance.getInstance().isJoinGroup()) {
                            // The cast requires the view's context to be an Activity and throws
                            // otherwise.
                            JoinRoomMicSheet(context as Activity, "4").showOption()
                        } else {
                            RoomHeartManager.getInstance().liveForceUpMic(micJson?.pos ?: 0, "force")
                        }
                    } else {
                        // Only a non-manager tapping the host seat ends here.
                        ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                    }
                } else {
                    // The current user already holds a mic here. A locked seat stops non-managers
                    // before the host check, so they see the lock toast first.
                    if (!RoomInstance.getInstance().isManager() && micJson?.is_blocked == true) {
                        ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        return@setOnClickListener
                    }
                    if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true
                        && !RoomInstance.getInstance().isManager()
                    ) {
                        ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        return@setOnClickListener
                    }
                    // Managers get showBottomSheet2 for any seat. Non-managers switch to the seat
                    // only if it is unlocked, with the position defaulting to 1.
                    if (RoomInstance.getInstance().isManager()) {
                        showBottomSheet2()
                    } else if (micJson?.is_blocked != true) {
                        changeMic(micJson?.pos ?: 1)
                    }
                }
            } else {
                EventBus.getDefault().post(ClickUserEvent(micJson?.member?.id ?: 0L, "mic"))
            }
        }
        val floatingLayoutParams = rl_avatar_crown.layoutParams as ConstraintLayout.LayoutParams
        // The margin scales with screen width: at 1080 px, 1080 × 0.0625 = 67.5, / 375 = 0.18, ×
        // 120 = 21.6, truncated to 21.
        floatingLayoutParams.topMargin = ((UIUtils.getScreenWidth() * 0.0625f) / 375 * 120).toInt()
        nick_container?.setTextSize(UIUtils.spToPxF(12F))
    }
}
