/*
 * Draws one wedding-room seat (host, bridegroom, bride and so on) and turns a tap on it into the
 * right seat action for the current user. Taps pass through the click-rate check and then branch
 * on three things: whether the seat is empty, whether the user is already on a seat, and whether
 * the user is a manager. A branch may open a sheet, try to take the seat, move seats, or post a
 * user-info event. updateData refreshes the avatar stroke, nick, scoreboard and seat tag from
 * micJson. The showEmpty, hideEmpty and videoAnim hooks toggle the same child views that
 * updateData fills.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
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
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioLayout
import org.greenrobot.eventbus.EventBus

class WeddingMicrophoneHostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneView(context, attrs, defStyleAttr) {
    init {
        // The click body runs only when FastClickUtils.isFastClick() returns true.
        setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                // An on_call of -1 marks an empty seat; any other value treats the tap as a
                // request to view the occupant's profile.
                if (micJson?.on_call == -1) {
                    // 麦位无人
                    if (!RoomInstance.getInstance().isInMic(HiyaBase.mid)) {
                        // 房主
                        if (RoomInstance.getInstance().isManager()) {
                            // A manager tapping any empty seat except the host seat gets
                            // showBottomSheet1 and stops here. A manager tapping the host seat
                            // falls through to the lock and permission checks below.
                            if (!(micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true)) return@setOnClickListener showBottomSheet1()
                        }
                        if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else {
                            // Only non-managers are refused the host seat here; managers reaching
                            // this line are already on the host seat path.
                            if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true && !RoomInstance.getInstance().isManager()) {
                                ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            } else {

                                // When up_mic_status is 1 and the user has not joined the group,
                                // the sheet is shown instead of taking the seat directly.
                                val isOpenMic = RoomInstance.getInstance().roomJson?.up_mic_status == 1
                                if (isOpenMic && !RoomInstance.getInstance().isJoinGroup()) {
                                    // 上麦
                                    JoinRoomMicSheet(context as Activity, "4").showOption()
                                } else {
                                    // 直接上麦位
                                    RoomHeartManager.getInstance().liveForceUpMic(micJson?.pos ?: 0, "force")
                                }
                            }
                        }
                    } else {
                        // 在麦上 不在自己麦位
                        if (!RoomInstance.getInstance().isManager()) {
                            // 如果是锁麦
                            if (micJson?.is_blocked == true) {
                                // Locked seats stop non-managers before the host check; managers
                                // skip this and are sent to showBottomSheet2 below.
                                ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                                return@setOnClickListener
                            }
                        }
                        if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true && !RoomInstance.getInstance().isManager()) {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        } else {
                            // 房主
                            if (RoomInstance.getInstance().isManager()) {
                                showBottomSheet2()
                            } else if (micJson?.is_blocked != true) {
                                // This moves an on-seat non-manager to the tapped unlocked seat,
                                // falling back to position 1 when pos is null, while the direct
                                // take-seat call above falls back to 0.
                                changeMic(micJson?.pos?:1)
                            }
                        }
                    }
                } else {
                    // 查看用户信息
                    EventBus.getDefault().post(ClickUserEvent(micJson?.member?.id?:0, "mic"))
                }
            }
        }
        (findViewById<RatioLayout>(R.id.rl_avatar_crown).layoutParams as ConstraintLayout.LayoutParams).topMargin = ((UIUtils.getScreenWidth() * 0.0625f / 375) * 72).toInt()

    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_microphone_wedding_host
    }

    override fun updateData() {
        // Returning early on a null micJson is what keeps the micJson!! below from throwing.
        if (micJson == null) {
            return
        }
        super.updateData()
        checkShowMicVfc()
        // The stroke is only made visible here; showEmpty is what sets it back to INVISIBLE.
        if (micJson?.member != null) {
            findViewById<FilletTextView>(R.id.fl_avatar_stroke).visibility = View.VISIBLE
        }
        touziMsgJson?.let { showTouzi(it) }
        findViewById<MicrophoneNickContainer2>(R.id.nick_container).setData(micJson!!)
        // 麦位有人且记分牌开启
        if (micJson?.on_call != -1) {
            // 记分板
            if (RoomInstance.getInstance().roomJson?.scoreboard_status == 1) {
                findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.VISIBLE
                findViewById<com.global.live.widget.fillet.FilletLabelTextView>(R.id.tv_scoreboard).text = (micJson?.scoreboard ?: 0L).toString()
            } else {
                findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.GONE
            }
        } else {
            findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.GONE
        }
        // 没有麦位分数才显示麦位标签
        if (findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility != View.VISIBLE) {
            // Colours and text are applied only when the tag changes from hidden to visible, so
            // later updates leave an already-visible tag as it is. A pos other than 1000, 4000 or
            // 4001 shows the tag with whatever text it already had.
            if (findViewById<FilletLabelTextView>(R.id.tv_mic_tag).visibility != View.VISIBLE) {
                findViewById<FilletLabelTextView>(R.id.tv_mic_tag).visibility = View.VISIBLE

                when (micJson?.pos) {
                    1000 -> {
                        findViewById<FilletLabelTextView>(R.id.tv_mic_tag).filletViewModel.setColors(intArrayOf(ColorUtils.parseColor("#F26A61"), ColorUtils.parseColor("#F23D56")))
                        findViewById<FilletLabelTextView>(R.id.tv_mic_tag).setText(R.string.Host)
                    }

                    4000 -> {
                        findViewById<FilletLabelTextView>(R.id.tv_mic_tag).filletViewModel.setColors(intArrayOf(ColorUtils.parseColor("#D43DF2"), ColorUtils.parseColor("#983DF2")))
                        findViewById<FilletLabelTextView>(R.id.tv_mic_tag).setText(R.string.Bridegroom)
                    }

                    4001 -> {
                        findViewById<FilletLabelTextView>(R.id.tv_mic_tag).filletViewModel.setColors(intArrayOf(ColorUtils.parseColor("#D43DF2"), ColorUtils.parseColor("#983DF2")))
                        findViewById<FilletLabelTextView>(R.id.tv_mic_tag).setText(R.string.Bride)
                    }
                }
            }
        } else {
            // The tag and the scoreboard never show together, because a visible score hides the
            // tag.
            findViewById<FilletLabelTextView>(R.id.tv_mic_tag).visibility = View.GONE
        }
    }

    override fun showEmpty() {
        // A locked empty seat shows the lock icon; an unlocked one shows the empty-seat icon.
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat2)
        }
        findViewById<com.global.live.widget.fillet.FilletLabelTextView>(R.id.tv_scoreboard).visibility = View.GONE
        findViewById<MicrophoneNickContainer2>(R.id.nick_container).visibility = View.GONE
        // INVISIBLE rather than GONE keeps the stroke's space in the layout while the seat is
        // empty.
        findViewById<FilletTextView>(R.id.fl_avatar_stroke).visibility = View.INVISIBLE
        removeAnim()
        // Subclass views are cleared before the base class runs its own empty-state handling.
        super.showEmpty()
    }

    override fun hideEmpty() {
        // This undoes the nick container hiding done in showEmpty before the base class restores
        // the rest.
        findViewById<MicrophoneNickContainer2>(R.id.nick_container).visibility = View.VISIBLE
        super.hideEmpty()
    }

    override fun videoAnimStop() {
        // While the animation is stopped the avatar stroke uses the 30% white fill; videoAnimStart
        // switches it back to full white.
        findViewById<com.global.live.widget.fillet.FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.fillColor = ContextCompat.getColor(context, R.color.live_white_30)
    }

    override fun videoAnimStart() {
        findViewById<com.global.live.widget.fillet.FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.fillColor = ContextCompat.getColor(context, R.color.live_white)
    }
}
