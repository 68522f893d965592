/*
 * Game room seat view whose click chooses between taking a seat, opening a manager sheet, showing
 * a toast and opening the seat's user. A seat with on_call -1 counts as empty. It is routed by
 * whether the current user is already on a mic, whether they are a manager, and whether the seat
 * is locked or is the host position 1000. Any other seat posts a ClickUserEvent. showEmpty picks
 * the lock or add icon from is_blocked, and the video animation hooks do nothing.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import com.global.base.HiyaBase
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import org.greenrobot.eventbus.EventBus

class GameMicrophoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneView(context, attrs, defStyleAttr) {

    override fun getLayoutResId(): Int {
        return R.layout.layout_game_microphone
    }

    init {
        setOnClickListener {
            // The handler acts only when FastClickUtils.isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                val info = micJson
                val on_call = info?.on_call
                // A null micJson or on_call falls through to the user-click event below.
                if (info != null && on_call != null && on_call == -1) {
                    if (!RoomInstance.getInstance().isInMic(HiyaBase.mid)) {
                        // Managers get the seat options sheet for every seat except the host seat
                        if (RoomInstance.getInstance().isManager() && info.pos != 1000) {
                            showBottomSheet1()
                            return@setOnClickListener
                        }
                        if (info.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else {
                            if (info.pos == 1000 && !RoomInstance.getInstance().isManager()) {
                                ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            } else {
                                val roomJson = RoomInstance.getInstance().roomJson
                                val up_mic_status = roomJson?.up_mic_status

                                // For example, with up_mic_status 1 and the user not in the room
                                // group, the join sheet opens instead. Otherwise liveForceUpMic
                                // requests info.pos directly.
                                if (roomJson != null && up_mic_status != null && up_mic_status == 1 && !RoomInstance.getInstance().isJoinGroup()) {
                                    JoinRoomMicSheet(context as Activity, "4").showOption()
                                } else {
                                    RoomHeartManager.getInstance().liveForceUpMic(info.pos, "force")
                                }
                            }
                        }
                    } else {
                        // The user is already on a mic here. A manager gets the second sheet even
                        // for a locked seat, while others move seats through changeMic.
                        if (!RoomInstance.getInstance().isManager() && info.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else {
                            if (info.pos == 1000 && !RoomInstance.getInstance().isManager()) {
                                ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            } else {
                                if (RoomInstance.getInstance().isManager()) {
                                    showBottomSheet2()
                                } else {
                                    if (info.is_blocked != true) {
                                        changeMic(info.pos)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Reached for an occupied seat or missing data; a seat without a member sends
                    // id 0.
                    EventBus.getDefault().post(ClickUserEvent(info?.member?.id ?: 0L, "mic"))
                }
            }
        }

    }

    override fun showEmpty() {

        // A null is_blocked counts as unlocked and shows the add icon.
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_game_seat_add)
        }
        // Stops any running animation before the base empty-state handling.
        removeAnim()
        super.showEmpty()
    }

    /**
     * Game seats play no video animation.
     */
    override fun videoAnimStart() {
    }

    override fun videoAnimStop() {
    }
}
