/*
 * Draws one microphone seat from micJson and reacts to taps on it, using the seat's pos, on_call
 * and is_blocked values together with room-wide state read from the RoomInstance singleton.
 * updateData fills in an occupied seat: the avatar stroke, the nick, the scoreboard or the Host
 * tag. showEmpty decides whether an empty seat is shown at all and whether it gets the lock icon
 * or the open-seat icon. The click handler first splits on on_call, then on pos, then on whether
 * the user is a manager or already on a mic. It either calls RoomHeartManager directly or opens a
 * SelectBottomSheet of lock, unlock, take and invite options. Lock and unlock callbacks write the
 * new state into micJson and the RoomInstance copy of the seat before calling updateData, so both
 * stay in step.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.global.base.utils.ColorUtils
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
import com.global.live.utils.NumberUtils
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.solvevio.common.base.BaseApplication
import kotlinx.android.synthetic.main.layout_microphone_birthday.view.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Inflates layout_microphone_birthday through getLayoutResId; every context as Activity cast in
 * this class requires the view to be created with an Activity context.
 */
class BirthdayMicrophoneView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : BaseMicrophoneView(context, attributeSet, defStyle) {

    override fun getLayoutResId(): Int = R.layout.layout_microphone_birthday

    /**
     * Consulted only by showEmpty for the seat whose pos is -1; if it is null or returns false,
     * that seat falls through to the general branch and becomes GONE.
     */
    var showEmpty: (() -> Boolean)? = null

    override fun updateData() {
        // With no micJson nothing is refreshed, not even super.updateData.
        val mic = micJson ?: return
        super.updateData()
        checkShowMicVfc()
        if (mic.member != null) {
            // The stroke is only ever made visible here; showEmpty is what sets it back to
            // INVISIBLE.
            fl_avatar_stroke.visibility = View.VISIBLE
        }

        // touziMsgJson comes from the base view and is shown again on every refresh while it is
        // non-null.
        if (touziMsgJson != null) {
            showTouzi(touziMsgJson!!)
        }
        nick_container.setData(mic)
        // The scoreboard is shown only when on_call is not -1 and the room's scoreboard_status is
        // 1; a null scoreboard value is formatted as 0.
        if (mic.on_call == -1) {
            tv_scoreboard.visibility = View.GONE
        } else {
            val scoreboardStatus = RoomInstance.getInstance().roomJson?.scoreboard_status
            if (scoreboardStatus == 1) {
                tv_scoreboard.visibility = View.VISIBLE
                tv_scoreboard.text = NumberUtils.getOneStepStr((mic.scoreboard ?: 0L).toDouble()).toString()
            } else {
                tv_scoreboard.visibility = View.GONE
            }
        }
        // The scoreboard and the tag never show together, and the scoreboard takes priority: a pos
        // 1000 seat with a visible scoreboard has no Host tag.
        if (tv_scoreboard.visibility == View.VISIBLE) {
            tv_mic_tag.visibility = View.GONE
        } else {
            if (mic.pos == 1000) {
                // Colors and text are set only when the tag changes from hidden to visible, so
                // repeated refreshes skip reapplying them.
                if (tv_mic_tag.visibility != View.VISIBLE) {
                    tv_mic_tag.visibility = View.VISIBLE
                    tv_mic_tag.filletViewModel.setColors(intArrayOf(ColorUtils.parseColor("#F26A61"), ColorUtils.parseColor("#F23D56")))
                    tv_mic_tag.setText(R.string.Host)
                }
            } else {
                tv_mic_tag.visibility = View.GONE
            }
        }
    }

    /**
     * Has two exits, and both end with the stroke INVISIBLE, removeAnim and super.showEmpty. The
     * pos -1 seat only uses the first exit when all its conditions hold; otherwise it reaches the
     * second, where it becomes GONE.
     */
    override fun showEmpty() {
        tv_scoreboard.visibility = View.GONE
        nick_container.visibility = View.GONE
        if (micJson?.pos == -1 && showEmpty?.invoke() == true
            && (RoomInstance.getInstance().isManager() || !RoomInstance.getInstance().isInMicGod())) {
            visibility = View.VISIBLE
            // This seat takes its lock icon from the room-wide is_block_birthday_mic flag, not
            // from its own is_blocked, matching the flag the generic-seat lock and unlock
            // callbacks update.
            if (RoomInstance.getInstance().roomDetailJson?.mic_room_info?.is_block_birthday_mic == true) {
                setImageResource(R.drawable.ic_live_mic_lock)
            } else {
                setImageResource(R.drawable.ic_live_mic_god_seat2)
            }
            fl_avatar_stroke.visibility = View.INVISIBLE
            removeAnim()
            super.showEmpty()
            // Without this return the next block would set visibility to GONE, because pos -1 is
            // not 1000.
            return
        }
        // The pos 1000 seat always stays visible when empty and shows its own is_blocked state;
        // every other empty seat is hidden.
        if (micJson?.pos == 1000) {
            visibility = View.VISIBLE
            if (micJson?.is_blocked == true) {
                setImageResource(R.drawable.ic_live_mic_lock)
            } else {
                setImageResource(R.drawable.ic_live_mic_god_seat2)
            }
        } else {
            visibility = View.GONE
        }
        fl_avatar_stroke.visibility = View.INVISIBLE
        removeAnim()
        super.showEmpty()
    }

    /**
     * Undoes the GONE that showEmpty may have set, so a seat that becomes occupied shows again.
     */
    override fun hideEmpty() {
        visibility = View.VISIBLE
        nick_container.visibility = View.VISIBLE
        super.hideEmpty()
    }

    /**
     * Video animation start and stop only swap the avatar stroke's fill color between
     * live_white_30 and CC_79.
     */
    override fun videoAnimStop() {
        fl_avatar_stroke.filletViewModel.setFillColor(ContextCompat.getColor(context, R.color.live_white_30))
    }

    override fun videoAnimStart() {
        fl_avatar_stroke.filletViewModel.setFillColor(ContextCompat.getColor(context, R.color.CC_79))
    }

    init {
        setOnClickListener {
            // The whole handler runs only when FastClickUtils.isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                val mic = micJson
                // Only a seat with on_call -1 takes the seat-management flow; every other case
                // drops to the ClickUserEvent at the end.
                if (mic != null && mic.on_call == -1) { //空座位
                    if (mic.pos == 1000) {
                        if (!RoomInstance.getInstance().isInMic()) {
                            // Managers tapping a non-host pos 1000 seat get a sheet, while
                            // everyone else goes straight to the lock, permission and join checks
                            // below.
                            if (RoomInstance.getInstance().isManager() && !mic.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type)) {
                                //管理
                                val activity = context as Activity
                                SelectBottomSheet(activity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                                    override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                                        when (tag) {
                                            R.string.lock_the_seat -> {//上锁操作
                                                // The lock state is changed only in onNext, after
                                                // the server call; the analytics event below is
                                                // logged as soon as the request is made, not after
                                                // it succeeds.
                                                RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "block", context, onNext = {
                                                    micJson?.is_blocked = true
                                                    RoomInstance.getInstance().getMicPos(micJson?.pos)?.is_blocked = true
                                                    updateData()
                                                })
                                                context.liveEvent("live_show", "seat")
                                            }
                                            R.string.open_the_seat -> {//解锁操作
                                                RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "cancel", context, onNext = {
                                                    micJson?.is_blocked = false
                                                    RoomInstance.getInstance().getMicPos(micJson?.pos)?.is_blocked = false
                                                    updateData()
                                                })
                                            }
                                            R.string.take_the_seat -> {
                                                // isInMic is checked again when the item is tapped,
                                                // not when the sheet was opened. The pos falls back
                                                // to 0 if micJson has become null.
                                                if(RoomInstance.getInstance().isInMic()){
                                                    changeMic(micJson?.pos ?: 0)
                                                }else{
                                                    forceUpMic(micJson?.pos ?: 0)
                                                }
                                            }
                                        }
                                    }
                                }).apply {
                                    val options = arrayListOf<BaseSelectBottomSheet.OptionItem>()
                                    // A locked seat offers only unlock; an open seat offers lock
                                    // and take, so this list is never empty.
                                    if (mic.is_blocked == true){
                                        options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.open_the_seat), R.string.open_the_seat))
                                    }else {
                                        options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.lock_the_seat), R.string.lock_the_seat))
                                        options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.take_the_seat), R.string.take_the_seat))
                                    }
                                    if (options.isNotEmpty()) {
                                        addItems(options)
                                        showOption()
                                    }
                                }
                            }else {
                                if (mic.is_blocked == true) {
                                    ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                                }else{
                                    // 主持位仅管理可上麦
                                    if (!mic.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) || RoomInstance.getInstance().isManager()) {
                                        val roomJson = RoomInstance.getInstance().roomJson
                                        // With up_mic_status 1 and no group membership, the join
                                        // sheet replaces the direct force-up request.
                                        if (roomJson?.up_mic_status == 1 && !RoomInstance.getInstance().isJoinGroup()) {
                                            JoinRoomMicSheet(context as Activity, "4").showOption()
                                        } else {
                                            RoomHeartManager.getInstance().liveForceUpMic(mic.pos, "force")
                                        }
                                    }else {
                                        ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                                    }
                                }
                            }
                        }else {
                            // The user is already on a mic here. A lock stops only non-managers,
                            // and the host seat admits only managers.
                            if (!RoomInstance.getInstance().isManager()) {
                                if (mic.is_blocked == true) {
                                    ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                                    return@setOnClickListener
                                }
                            }
                            if (mic.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type)){ //主持位点击
                                if (!RoomInstance.getInstance().isManager()) {
                                    ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                                    return@setOnClickListener
                                }
                            }
                            val activity = context as Activity
                            SelectBottomSheet(activity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                                override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                                    when (tag) {
                                        R.string.lock_the_seat -> {//上锁操作
                                            RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "block", context, onNext = {
                                                micJson?.is_blocked = true
                                                RoomInstance.getInstance().getMicPos(micJson?.pos)?.is_blocked = true
                                                updateData()
                                            })
                                            context.liveEvent("live_show", "seat")
                                        }
                                        R.string.open_the_seat -> {//解锁操作
                                            RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "cancel", context, onNext = {
                                                micJson?.is_blocked = false
                                                RoomInstance.getInstance().getMicPos(micJson?.pos)?.is_blocked = false
                                                updateData()
                                            })
                                        }
                                        R.string.take_the_seat -> {
                                            // The lock and host checks are repeated at tap time;
                                            // the return leaves onSheetItemClicked only, not the
                                            // click listener.
                                            if(micJson?.is_blocked == true){
                                                ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                                            }else {
                                                if (micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true) { //主持位点击
                                                    if (!RoomInstance.getInstance().isManager()) {
                                                        ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                                                        return
                                                    }
                                                }
                                                val roomJson = RoomInstance.getInstance().roomJson
                                                if (roomJson?.up_mic_status == 1 && !RoomInstance.getInstance().isJoinGroup()) {
                                                    JoinRoomMicSheet(context, "4").showOption()
                                                } else {
                                                    // Unlike the other take paths, this one falls back
                                                    // to pos -1 and calls liveChangeMic directly.
                                                    RoomHeartManager.getInstance().liveChangeMic(micJson?.pos ?: -1)
                                                }
                                             }
                                        }
                                    }
                                }
                            }).apply {
                                // On the host seat a manager gets no lock or unlock option. If
                                // that seat is also blocked the list stays empty, so no sheet
                                // appears.
                                if (RoomInstance.getInstance().isManager()) {
                                    val options = arrayListOf<BaseSelectBottomSheet.OptionItem>()
                                    if (!mic.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type)) {
                                        if (mic.is_blocked == true) {
                                            options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.open_the_seat), R.string.open_the_seat))
                                        }else {
                                            options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.lock_the_seat), R.string.lock_the_seat))
                                        }
                                    }
                                    if (mic.is_blocked != true) {
                                        options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.take_the_seat), R.string.take_the_seat))
                                    }
                                    if (options.isNotEmpty()) {
                                        addItems(options)
                                        showOption()
                                    }
                                }else{
                                    // Non-managers never see a sheet here and switch seats
                                    // directly; blocked seats were already rejected above.
                                    if (mic.is_blocked != true) {
                                        changeMic(mic.pos)
                                    }
                                }
                            }
                        }
                    }else {
                        // For any pos other than 1000, managers and users already on a mic get a
                        // sheet, and everyone else goes to the else branch below.
                        if (RoomInstance.getInstance().isManager() || RoomInstance.getInstance().isInMic()) {//普通空座位操作
                            val activity = context as Activity
                            SelectBottomSheet(activity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                                override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                                    when (tag) {
                                        R.string.lock_the_seat -> {//上锁操作
                                            // Besides the seat's own flag, this also sets the
                                            // room-wide is_block_birthday_mic, which both this
                                            // sheet and showEmpty read.
                                            RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "block", context, onNext = {
                                                micJson?.is_blocked = true
                                                RoomInstance.getInstance().getMicPos(micJson?.pos)?.is_blocked = true
                                                RoomInstance.getInstance().roomDetailJson?.mic_room_info?.is_block_birthday_mic = true
                                                updateData()
                                            })
                                            context.liveEvent("live_show", "seat")
                                        }
                                        R.string.open_the_seat -> {//解锁操作
                                            RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "cancel", context, onNext = {
                                                micJson?.is_blocked = false
                                                RoomInstance.getInstance().getMicPos(micJson?.pos)?.is_blocked = false
                                                RoomInstance.getInstance().roomDetailJson?.mic_room_info?.is_block_birthday_mic = false
                                                updateData()
                                            })
                                        }
                                        R.string.take_the_seat -> {
                                            if(RoomInstance.getInstance().isInMic()){
                                                changeMic(micJson?.pos ?: 0)
                                            }else{
                                                forceUpMic(micJson?.pos ?: 0)
                                            }
                                        }
                                        R.string.invite_to_seat -> {
                                            inviteMic()
                                        }
                                    }
                                }
                            }).apply {
                                // Lock state is read from the room-wide flag here, not from
                                // mic.is_blocked.
                                val options = arrayListOf<BaseSelectBottomSheet.OptionItem>()
                                val roomDetail = RoomInstance.getInstance().roomDetailJson
                                // Example: a non-manager who is on a mic, with the flag set, gets
                                // an empty list and no sheet. With the flag clear and isInMicGod
                                // true, that user also gets nothing.
                                if (roomDetail?.mic_room_info?.is_block_birthday_mic == true) {
                                    if (RoomInstance.getInstance().isManager()) {
                                        options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.open_the_seat), R.string.open_the_seat))
                                    }
                                }else {
                                    if (RoomInstance.getInstance().isManager()) {
                                        options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.lock_the_seat), R.string.lock_the_seat))
                                    }
                                    if(!RoomInstance.getInstance().isInMicGod()) {
                                        options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.take_the_seat), R.string.take_the_seat))
                                    }
                                }
                                if (RoomInstance.getInstance().isManager()) {
                                    // Invite is offered to managers whatever the lock state is.
                                    options.add(BaseSelectBottomSheet.OptionItem(BaseApplication.getAppContext().getString(R.string.invite_to_seat), R.string.invite_to_seat))
                                }
                                if (options.isNotEmpty()) {
                                    addItems(options)
                                    showOption()
                                }
                            }
                        }else{
                            val roomDetail = RoomInstance.getInstance().roomDetailJson
                            if (roomDetail?.mic_room_info?.is_block_birthday_mic == true) {
                                ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                            }else {
                                // Users who are neither managers nor on a mic request the seat
                                // with -1, not this seat's pos.
                                forceUpMic(-1)
                            }
                        }
                    }
                }else{
                    // Occupied seats, and a null micJson, publish the member id (or 0) with source
                    // "mic" for other subscribers to handle.
                    EventBus.getDefault().post(ClickUserEvent(mic?.member?.id ?: 0, "mic"))
                }
            }
        }
        // 按屏幕宽度比例设置皇冠的上边距
        (rl_avatar_crown.layoutParams as ConstraintLayout.LayoutParams).topMargin = (UIUtils.getScreenWidth() * 4.99996f / 375).toInt()
    }
}
