/*
 * Draws and handles one microphone seat in a wedding live room, building on BaseMicrophoneView,
 * which supplies the seat data (micJson) and the shared show/hide hooks. updateData fills an
 * occupied seat with its nick, avatar outline, scoreboard or role tag. showEmpty and hideEmpty
 * switch between the empty-seat icon and the occupant's details. The click handler sends the
 * user's tap to a profile event, a sheet, a toast, an up-mic request or a seat change, depending
 * on whether the seat is empty, whether the user is already on a mic and whether they are a
 * manager. The video animation hooks swap the outline fill colour.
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
import kotlinx.android.synthetic.main.layout_microphone_wedding.view.*
import org.greenrobot.eventbus.EventBus

/**
 * @Description 婚礼直播间麦位
 */
class WeddingMicrophoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneView(context, attrs, defStyleAttr) {
    override fun getLayoutResId(): Int {
        return R.layout.layout_microphone_wedding
    }

    override fun updateData() {
        // Nothing is drawn until seat data exists, so the later micJson!! cannot fail.
        if (micJson == null) {
            return
        }
        super.updateData()
        checkShowMicVfc()

        // 显示头像外描边
        if (micJson?.member != null) {
            fl_avatar_stroke.visibility = View.VISIBLE
        }

        touziMsgJson?.let {
            showTouzi(it)
        }

        nick_container.setData(micJson!!)

        // The scoreboard needs both an occupied seat (on_call not -1) and the room's
        // scoreboard_status set to 1. In every other case it is hidden.
        if (micJson?.on_call == -1) {
            this.tv_scoreboard.visibility = View.GONE
        } else {
            if (RoomInstance.getInstance().roomJson?.scoreboard_status == 1) {
                this.tv_scoreboard.visibility = View.VISIBLE
                this.tv_scoreboard.text = "${micJson?.scoreboard ?: 0L}"
            } else {
                this.tv_scoreboard.visibility = View.GONE
            }
        }

        // The scoreboard and the role tag take turns: the tag shows only while the scoreboard is
        // hidden.
        if (this.tv_scoreboard.visibility == View.VISIBLE) {
            this.tv_mic_tag.visibility = View.GONE
        } else {
            // The gradient and text are set only when the tag changes from not visible to visible,
            // so repeated updates do not restyle it. For a position other than 1000, 4000 or 4001,
            // the tag appears with whatever text it already had.
            if (this.tv_mic_tag.visibility != View.VISIBLE) {
                this.tv_mic_tag.visibility = View.VISIBLE
                when (micJson?.pos) {
                    1000 -> {
                        this.tv_mic_tag.filletViewModel.setColors(
                            intArrayOf(
                                ColorUtils.parseColor("#F26A61"),
                                ColorUtils.parseColor("#F23D56")
                            )
                        )
                        this.tv_mic_tag.setText(R.string.Host)
                    }

                    4000 -> {
                        this.tv_mic_tag.filletViewModel.setColors(
                            intArrayOf(
                                ColorUtils.parseColor("#D43DF2"),
                                ColorUtils.parseColor("#983DF2")
                            )
                        )
                        this.tv_mic_tag.setText(R.string.Bridegroom)
                    }

                    4001 -> {
                        this.tv_mic_tag.filletViewModel.setColors(
                            intArrayOf(
                                ColorUtils.parseColor("#D43DF2"),
                                ColorUtils.parseColor("#983DF2")
                            )
                        )
                        this.tv_mic_tag.setText(R.string.Bride)
                    }
                }
            }
        }
    }

    override fun showEmpty() {
        // A blocked empty seat shows the lock icon; any other empty seat shows the open-seat icon.
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat2)
        }
        this.tv_scoreboard.visibility = View.GONE
        nick_container.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the outline's space in the layout.
        fl_avatar_stroke.visibility = View.INVISIBLE
        removeAnim()
        super.showEmpty()
    }

    override fun hideEmpty() {
        // The nick is restored before the base class finishes, undoing what showEmpty hid.
        nick_container.visibility = View.VISIBLE
        super.hideEmpty()
    }

    init {
        setOnClickListener {
            // The tap is handled only when FastClickUtils.isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                // 是否是空麦位
                val isEmpty = micJson?.on_call == -1
                if (!isEmpty) {
                    // The member id falls back to 0 when the seat has no member.
                    EventBus.getDefault()
                        .post(ClickUserEvent(micJson?.member?.id ?: 0, "mic"))
                } else {
                    // 是否在麦位上
                    // 不在麦位上
                    // 判断是房主还是观众
                    if (!RoomInstance.getInstance().isInMic(HiyaBase.mid)) {
                        // Managers tapping an empty non-host seat get the first sheet. A manager
                        // tapping the host seat falls through to the up-mic request, because the
                        // lock check and the host check below are passed over for managers.
                        if (RoomInstance.getInstance().isManager() && micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) != true) {
                            showBottomSheet1()
                            return@setOnClickListener
                        }
                        if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                            return@setOnClickListener
                        }
                        if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true && !RoomInstance.getInstance()
                                .isManager()
                        ) {
                            // 主持位不能上麦
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            return@setOnClickListener
                        }
                        // 点击开启并入群
                        val liveUpMicOption = RoomInstance.getInstance().roomJson?.up_mic_status == 1
                        // When up_mic_status is 1, a user who has not joined the group is offered
                        // the join sheet instead of being put on the mic. Otherwise the seat is
                        // taken with "force", using position 0 if the seat has none.
                        if (liveUpMicOption && !RoomInstance.getInstance().isJoinGroup()) {
                            val joinRoomMicSheet = JoinRoomMicSheet(context as Activity, "4")
                            joinRoomMicSheet.showOption()
                        } else {
                            RoomHeartManager.getInstance()
                                .liveForceUpMic(micJson?.pos ?: 0, "force")
                        }
                    } else {
                        // 房主可点击操作
                        if (!RoomInstance.getInstance().isManager()) {
                            // 是否锁麦
                            if (micJson?.is_blocked == true) {
                                ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                                return@setOnClickListener
                            }
                        }
                        if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true && !RoomInstance.getInstance()
                                .isManager()
                        ) {
                            // 不能换到主持位
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            return@setOnClickListener
                        }
                        // 是否是房主
                        if (RoomInstance.getInstance().isManager()) {
                            showBottomSheet2()
                        } else {
                            if (micJson?.is_blocked == true) {
                                return@setOnClickListener
                            } else {
                                // The target position falls back to 1 when the seat has no
                                // position.
                                val pos = micJson?.pos ?: 1
                                changeMic(pos)
                            }
                        }
                    }
                }
            }
        }

        (rl_avatar_crown.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            (UIUtils.getScreenWidth() * 0.0625f / 375 * 72).toInt()
    }


    override fun videoAnimStop() {
        // When the animation stops, the outline goes back to the live_white_30 fill;
        // videoAnimStart sets it to live_white.
        this.fl_avatar_stroke.filletViewModel.setFillColor(ContextCompat.getColor(context, R.color.live_white_30))
    }

    override fun videoAnimStart() {
        this.fl_avatar_stroke.filletViewModel.setFillColor(ContextCompat.getColor(context, R.color.live_white))
    }
}
