/*
 * Draws one host microphone seat for a birthday room and turns taps on it into seat actions. The
 * click handler in init checks three things: whether the seat is empty (on_call == -1), whether
 * the current user already holds a seat, and whether they are a manager. Depending on the result
 * it shows a SelectBottomSheet of lock/open/take/invite options, shows a toast, opens
 * JoinRoomMicSheet, or asks RoomHeartManager to seat or move the user. Lock and open results are
 * written both to this view's micJson and to RoomInstance's entry for the same position, then
 * updateData redraws. updateData, showEmpty and hideEmpty extend the base rendering with the
 * nickname row, avatar stroke and scoreboard, and the video animation hooks recolor the stroke.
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
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import com.global.live.utils.adjust.AdjustEventTracker
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet.OnSheetItemClickListener
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet.OptionItem
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioLayout
import com.solvevio.common.base.BaseApplication
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Seat view inflated from layout_microphone_birthday_host; micJson, touziMsgJson and the drawing
 * helpers used below come from BaseMicrophoneView.
 */
class BirthdayMicrophoneHostView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseMicrophoneView(context, attrs, defStyleAttr) {

    /**
     * Besides the click handler, init sets the crown's top margin to screenWidth * 0.05 / 375 *
     * 100. For example, a 1080 px wide screen gives 1080 * 0.05 / 375 * 100 = 14.4, truncated to
     * 14 px.
     */
    init {
        setOnClickListener {
            // The whole handler runs only when FastClickUtils.isFastClick() returns true;
            // otherwise the tap does nothing.
            if (FastClickUtils.isFastClick()) {
                // on_call == -1 means the seat is empty; otherwise the click opens the seated user
                if (micJson?.on_call == -1) {
                    // This branch covers a user who does not hold any seat yet.
                    if (!RoomInstance.instance.isInMic(HiyaBase.mid)) {
                        // Managers get an option sheet only for seats that are not the host seat.
                        // A manager tapping the host seat falls through to the toast and seating
                        // checks below.
                        if (RoomInstance.instance.isManager()) {
                            // The test uses != true, so a null micJson or a null room type counts
                            // as non-host here and leads to the sheet.
                            if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) != true) {
                                val sheet =
                                    SelectBottomSheet(context as Activity, object :
                                        OnSheetItemClickListener {
                                        override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                                            if (tag == R.string.lock_the_seat) {
                                                // The trailing lambda sets the blocked flag on both
                                                // micJson and RoomInstance's seat for the same pos,
                                                // so the two copies agree, then redraws this view.
                                                RoomHeartManager.instance.liveBlockMic(micJson?.pos, "block", context) {
                                                    micJson?.set_blocked(true)
                                                    RoomInstance.instance.getMicPos(micJson?.pos)?.set_blocked(true)
                                                    updateData()
                                                }
                                                // The analytics event is sent as soon as the block
                                                // request is issued, outside the lambda.
                                                liveEvent(context, "live_show", "seat")
                                            } else if (tag == R.string.open_the_seat) {
                                                RoomHeartManager.instance.liveBlockMic(micJson?.pos, "cancel", context) {
                                                    micJson?.set_blocked(false)
                                                    RoomInstance.instance.getMicPos(micJson?.pos)?.set_blocked(false)
                                                    updateData()
                                                }
                                            } else if (tag == R.string.take_the_seat) {
                                                // When up_mic_status is 1 and the user has not
                                                // joined the group, the join sheet opens with source
                                                // "4" instead of seating the user.
                                                if (RoomInstance.instance.roomJson?.up_mic_status == 1 && !RoomInstance.instance.isJoinGroup()) {
                                                    JoinRoomMicSheet(context, "4").showOption()
                                                } else {
                                                    AdjustEventTracker.liveSuccess()
                                                    // A null pos falls back to 0.
                                                    RoomHeartManager.instance.liveForceUpMic(micJson?.pos ?: 0, "force")
                                                }
                                            } else if (tag == R.string.invite_to_seat) {
                                                inviteMic()
                                            }
                                        }
                                    })

                                // Menu for a manager on an empty non-host seat. A blocked seat
                                // gives [open, invite]; an unblocked seat gives [lock, take,
                                // invite]. Taking a blocked seat is not offered until it is
                                // opened.
                                val items = arrayListOf<OptionItem>()
                                if (micJson?.is_blocked == true) {
                                    items.add(
                                        OptionItem(
                                            BaseApplication.getAppContext().getString(R.string.open_the_seat),
                                            R.string.open_the_seat
                                        )
                                    )
                                } else {
                                    items.add(
                                        OptionItem(
                                            BaseApplication.getAppContext().getString(R.string.lock_the_seat),
                                            R.string.lock_the_seat
                                        )
                                    )
                                    items.add(
                                        OptionItem(
                                            BaseApplication.getAppContext().getString(R.string.take_the_seat),
                                            R.string.take_the_seat
                                        )
                                    )
                                }
                                items.add(
                                    OptionItem(
                                        BaseApplication.getAppContext().getString(R.string.invite_to_seat),
                                        R.string.invite_to_seat
                                    )
                                )
                                if (items.isNotEmpty()) {
                                    sheet.addItems(items)
                                    sheet.showOption()
                                }
                                // Returning here keeps the toast and seating logic below from also
                                // running once the sheet is shown.
                                return@setOnClickListener
                            }
                        }
                        // Reached by non-managers, and by managers tapping the host seat. A locked
                        // seat shows a toast first. Next, a non-manager on the host seat gets the
                        // permission toast. Otherwise the user is sent to the join sheet or seated
                        // with liveForceUpMic.
                        if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true && !RoomInstance.instance.isManager()) {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        } else {
                            if (RoomInstance.instance.roomJson?.up_mic_status == 1 && !RoomInstance.instance.isJoinGroup()) {
                                val sheet =
                                    JoinRoomMicSheet(context as Activity, "4")
                                sheet.showOption()
                            } else {
                                // A null pos falls back to 0, as in the sheet path above.
                                RoomHeartManager.instance.liveForceUpMic(micJson?.pos ?: 0, "force")
                            }
                        }
                    } else {
                        // Already on a seat: moving to this one
                        if (RoomInstance.instance.isManager() || micJson?.is_blocked != true) {
                            // The user already holds a seat. The enclosing check lets managers
                            // through even on a locked seat, while non-managers on a locked seat
                            // reach the toast at the final else. A non-manager on the host seat is
                            // refused here.
                            if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true && !RoomInstance.instance.isManager()) {
                                ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                            } else {
                                // The sheet is built for every user who reaches this point, but it
                                // is only filled and shown in the manager branch further down.
                                // Non-managers are moved without a menu.
                                val sheet =
                                    SelectBottomSheet(context as Activity, object :
                                        OnSheetItemClickListener {
                                        override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                                            if (tag == R.string.lock_the_seat) {
                                                RoomHeartManager.instance.liveBlockMic(micJson?.pos, "block", context) {
                                                    micJson?.set_blocked(true)
                                                    RoomInstance.instance.getMicPos(micJson?.pos)?.set_blocked(true)
                                                    updateData()
                                                }
                                                liveEvent(context, "live_show", "seat")
                                            } else if (tag == R.string.open_the_seat) {
                                                RoomHeartManager.instance.liveBlockMic(micJson?.pos, "cancel", context) {
                                                    micJson?.set_blocked(false)
                                                    RoomInstance.instance.getMicPos(micJson?.pos)?.set_blocked(false)
                                                    updateData()
                                                }
                                            } else if (tag == R.string.take_the_seat) {
                                                // Blocked and host state are read again when the
                                                // item is tapped, using micJson as it is at that
                                                // moment rather than when the sheet opened.
                                                if (micJson?.is_blocked == true) {
                                                    ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                                                } else if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true && !RoomInstance.instance.isManager()) {
                                                    ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                                                } else {
                                                    if (RoomInstance.instance.roomJson?.up_mic_status == 1 && !RoomInstance.instance.isJoinGroup()) {
                                                        val sheet =
                                                            JoinRoomMicSheet(context, "4")
                                                        sheet.showOption()
                                                    } else {
                                                        // In this branch the user already holds a seat, so
                                                        // liveChangeMic is used instead of liveForceUpMic. A
                                                        // null pos falls back to -1.
                                                        RoomHeartManager.instance.liveChangeMic(micJson?.pos ?: -1)
                                                    }
                                                }
                                            } else if (tag == R.string.invite_to_seat) {
                                                inviteMic()
                                            }
                                        }
                                    })
                                // Non-managers skip the menu: if the seat is unlocked they go
                                // straight to the join sheet or a seat change.
                                if (!RoomInstance.instance.isManager()) {
                                    if (micJson?.is_blocked != true) {
                                        // Inside this branch isManager() is already false, so only
                                        // isHost decides whether the permission toast appears.
                                        if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true && !RoomInstance.instance.isManager()) {
                                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                                        } else {
                                            if (RoomInstance.instance.roomJson?.up_mic_status == 1 && !RoomInstance.instance.isJoinGroup()) {
                                                val sheet =
                                                    JoinRoomMicSheet(context, "4")

                                                sheet.showOption()
                                            } else {
                                                // On this direct path a null pos falls back to 1,
                                                // while the sheet path above uses -1.
                                                RoomHeartManager.instance.liveChangeMic(
                                                    micJson?.pos ?: 1
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    // Menu for a manager who already holds a seat. Lock/open is
                                    // left out for the host seat, and take is left out for a
                                    // blocked seat. For example, an unblocked non-host seat gives
                                    // [lock, take, invite], while a blocked host seat gives only
                                    // [invite].
                                    val items = arrayListOf<OptionItem>()
                                    if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) != true) {
                                        if (micJson?.is_blocked == true) {
                                            items.add(
                                                OptionItem(
                                                    BaseApplication.getAppContext().getString(R.string.open_the_seat),
                                                    R.string.open_the_seat
                                                )
                                            )
                                        } else {
                                            items.add(
                                                OptionItem(
                                                    BaseApplication.getAppContext().getString(R.string.lock_the_seat),
                                                    R.string.lock_the_seat
                                                )
                                            )
                                        }
                                    }
                                    if (micJson?.is_blocked != true) {
                                        items.add(
                                            OptionItem(
                                                BaseApplication.getAppContext().getString(R.string.take_the_seat),
                                                R.string.take_the_seat
                                            )
                                        )
                                    }
                                    items.add(
                                        OptionItem(
                                            BaseApplication.getAppContext().getString(R.string.invite_to_seat),
                                            R.string.invite_to_seat
                                        )
                                    )
                                    if (items.isNotEmpty()) {
                                        sheet.addItems(items)
                                        sheet.showOption()
                                    }
                                }
                            }
                        } else {
                            // A non-manager who already holds a seat taps a locked seat.
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        }
                    }
                } else {
                    // An occupied seat opens that user through ClickUserEvent with source "mic".
                    // The id is 0L when member is null.
                    EventBus.getDefault().post(
                        ClickUserEvent(
                            micJson?.member?.id ?: 0L,
                            "mic"
                        )
                    )
                }
            }
        }

        (findViewById<RatioLayout>(R.id.rl_avatar_crown).layoutParams as ConstraintLayout.LayoutParams).topMargin =
            (UIUtils.getScreenWidth() * 0.05f / 375 * 100).toInt()
    }

    /**
     * Layout inflated by the base class for this seat type.
     */
    override fun getLayoutResId(): Int = R.layout.layout_microphone_birthday_host

    override fun updateData() {
        // Returning before super.updateData when micJson is null also guards the micJson!! further
        // down, as long as nothing clears the field in between.
        if (micJson == null) {
            return
        }
        super.updateData()
        checkShowMicVfc()
        // The stroke is made visible here for a seated member but never hidden here; showEmpty is
        // what hides it.
        if (micJson?.member != null) {
            findViewById<FilletTextView>(R.id.fl_avatar_stroke).setVisibility(View.VISIBLE)
        }
        // A stored touziMsgJson is shown again on every update, so it survives redraws triggered
        // by lock/open callbacks.
        touziMsgJson?.let {
            showTouzi(it)
        }
        // The nickname container gets the whole seat object and draws its own contents.
        findViewById<MicrophoneNickContainer2>(R.id.nick_container).setData(micJson!!)
        // The scoreboard label shows only for an occupied seat while the room's scoreboard_status
        // is 1. A null score is shown as "0".
        if (micJson?.on_call != -1 && RoomInstance.instance.roomJson?.scoreboard_status == 1) {
            findViewById<FilletLabelTextView>(R.id.tv_scoreboard).setVisibility(View.VISIBLE)
            findViewById<FilletLabelTextView>(R.id.tv_scoreboard).setText("${micJson?.scoreboard ?: 0L}")
        } else {
            findViewById<FilletLabelTextView>(R.id.tv_scoreboard).setVisibility(View.GONE)
        }
    }

    /**
     * Empty seat: the nickname row is set INVISIBLE rather than GONE, so it keeps its space in the
     * layout. The placeholder image is the lock icon when the seat is blocked and the open-seat
     * icon otherwise.
     */
    override fun showEmpty() {
        findViewById<View>(R.id.ll_nick_container).setVisibility(View.INVISIBLE)
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat2)
        }
        findViewById<View>(R.id.fl_avatar_stroke).setVisibility(View.INVISIBLE)
        // The subclass cleanup runs before super.showEmpty.
        removeAnim()
        super.showEmpty()
    }

    /**
     * Undoes showEmpty's hiding of the nickname row before the base class shows the occupant. The
     * avatar stroke is restored in updateData instead.
     */
    override fun hideEmpty() {
        findViewById<View>(R.id.ll_nick_container).setVisibility(View.VISIBLE)
        super.hideEmpty()
    }

    /**
     * When the video animation stops, the stroke fill goes back to live_white_30.
     */
    override fun videoAnimStop() {
        findViewById<FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.setFillColor(
            ContextCompat.getColor(context, R.color.live_white_30)
        )
    }

    /**
     * While the video animation runs, the stroke fill uses CC_79.
     */
    override fun videoAnimStart() {
        findViewById<FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.setFillColor(
            ContextCompat.getColor(context, R.color.CC_79)
        )
    }
}
