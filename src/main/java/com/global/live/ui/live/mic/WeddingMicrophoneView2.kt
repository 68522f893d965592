/*
 * Renders one wedding-layout mic seat on top of BaseMicrophoneView and decides what a tap on it
 * does. The click listener checks the seat state (on_call of -1 means empty), whether the current
 * user is already on a mic, manager rights, the host seat and the blocked flag, and then either
 * shows a toast, opens a sheet, moves the user up or across seats, or posts a ClickUserEvent for
 * the occupant. updateData refreshes the avatar stroke, dice message, nickname and scoreboard
 * after the base refresh. showEmpty and hideEmpty toggle the nickname row, and videoAnimStart and
 * videoAnimStop brighten or dim the avatar stroke fill.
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

/**
 * All branches read micJson and RoomInstance.instance at click time, so a tap always acts on the
 * seat data current at that moment.
 */
class WeddingMicrophoneView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseMicrophoneView(context, attrs, defStyleAttr) {
        init {
                this.setOnClickListener {
                        // The whole handler runs only when FastClickUtils.isFastClick() returns
                        // true; otherwise the tap is ignored.
                        if (FastClickUtils.isFastClick()) {
                                // An occupied seat skips every permission check and only posts a
                                // ClickUserEvent with the member id, or 0 when there is no member.
                                if (micJson?.on_call==-1){
                                        //当前坑位为空
                                        if (!RoomInstance.instance.isInMic(HiyaBase.getMid())){
                                                //用户不在坑位内
                                                if (!RoomInstance.instance.isManager() ||micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true){
                                                        //不是管理主动上麦
                                                        if (micJson?.is_blocked==true){
                                                                //已经被捂嘴，弹出toast
                                                                ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                                                        }else{
                                                                //判断上麦权限
                                                                if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type)!=true || RoomInstance.instance.isManager()){
                                                                        // When the room's up_mic_status is 1 and the user
                                                                        // has not joined the group, the join sheet opens
                                                                        // with source "4" instead of taking the seat.
                                                                        if (RoomInstance.instance.roomJson?.up_mic_status==1 && !RoomInstance.instance.isJoinGroup()){
                                                                                //上麦需要加入房间
                                                                                JoinRoomMicSheet(this.context as Activity, "4").showOption()
                                                                        }else {
                                                                                // A null pos falls back to 0 both for this check and
                                                                                // for the forced move onto the mic.
                                                                                if (!isCannotBeAdded(micJson?.pos?:0)){
                                                                                        //上麦
                                                                                        RoomHeartManager.getInstance().liveForceUpMic(micJson?.pos?:0, "force")
                                                                                }
                                                                        }
                                                                }else{
                                                                        // Reached only for a non-manager tapping the host
                                                                        // seat, because the outer condition already excluded
                                                                        // managers on ordinary seats.
                                                                        ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                                                                }
                                                        }


                                                }else{
                                              //管理主动点击
                                                        showBottomSheet1()
                                                }

                                        }else{
                                                // 用户在坑位内
                                                if (!RoomInstance.instance.isManager()) {
                                                        //不是管理主动上麦
                                                        if (micJson?.is_blocked == true){
                                                                //已经被捂嘴，弹出toast
                                                                ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                                                                // Only non-managers stop here; a manager tapping a
                                                                // blocked empty seat still reaches showBottomSheet2.
                                                                return@setOnClickListener;
                                                        }
                                                }

                                                //判断上麦权限
                                                if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) ==true && !RoomInstance.instance.isManager()){
                                                        // A non-manager who is already on a mic cannot
                                                        // switch to the host seat.
                                                        ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                                                }else if(RoomInstance.instance.isManager()){
                                                        // A manager who is already on a mic always gets this
                                                        // sheet, whether or not the seat is blocked or is
                                                        // the host seat.
                                                        showBottomSheet2()
                                                }else{
                                                        // Here a null pos falls back to 1, unlike the
                                                        // fallback of 0 used when taking an empty seat.
                                                        if (micJson?.is_blocked!=true){
                                                                //换麦
                                                                changeMic(micJson?.pos?:1)
                                                        }

                                                }


                                        }
                                }else{
                                  //坑位不为空
                                        EventBus.getDefault().post(ClickUserEvent(micJson?.member?.id ?: 0L, "mic"))
                                }
                        }

                }

                //设置头像皇冠位置
                val crownLayoutParams = findViewById<RatioLayout>(R.id.rl_avatar_crown).layoutParams as ConstraintLayout.LayoutParams
                // The margin scales 72 by screen width times 0.0625 over 375; for example, a
                // 1080-pixel-wide screen gives 72 × 0.18 = 12.96, which toInt truncates to 12.
                crownLayoutParams.topMargin =
                        (72 * (UIUtils.getScreenWidth() * 0.0625F / 375)).toInt()

        }
    /**
     * 禁止上座
     */
    fun isCannotBeAdded(pos:Int):Boolean{
        return false
    }

    override fun getLayoutResId(): Int {
            return R.layout.layout_microphone_wedding2
    }

    override fun updateData() {
           // Returning before super.updateData means the base refresh is also skipped when there
           // is no seat data.
           if (micJson==null)return
            super.updateData()
            checkShowMicVfc()
            // The stroke is only made visible here; hiding it on an empty seat is left to
            // showEmpty.
            if (micJson?.member!=null){
                    findViewById<FilletTextView>(R.id.fl_avatar_stroke).visibility= View.VISIBLE
            }

            // A pending dice message is replayed on every data refresh while touziMsgJson is set.
            if (touziMsgJson!=null){
                    showTouzi(touziMsgJson!!)
            }
            val nickContainer= findViewById<MicrophoneNickContainer2>(R.id.nick_container)
            // The null check at the top of updateData is what makes this non-null assertion hold.
            nickContainer.setData(micJson!!)
            //计分板显示
            if (micJson?.on_call!=-1&& RoomInstance.instance.roomJson?.scoreboard_status==1){
                    findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility=View.VISIBLE
                    findViewById<FilletLabelTextView>(R.id.tv_scoreboard).setText((micJson?.scoreboard?:0L).toString())
            }else{
                    findViewById<FilletLabelTextView>(R.id.tv_scoreboard).visibility=View.GONE
            }
    }

    override fun showEmpty() {
            //空的时候  坑位变为大皇冠
        if (micJson?.is_blocked==true){
                // A blocked empty seat shows the lock icon instead of the large crown seat image.
                this.setImageResource(R.drawable.ic_live_mic_lock)
        }else{
                this.setImageResource(R.drawable.ic_live_mic_god_seat2)
        }

            // INVISIBLE rather than GONE keeps the nickname row's space, so the seat does not
            // shift when it empties.
            findViewById<LinearLayout>(R.id.ll_nick_container).visibility=View.INVISIBLE
            findViewById<FilletTextView>(R.id.fl_avatar_stroke).visibility = View.INVISIBLE
            removeAnim()
            // The seat-specific views are set before the base class does its own empty handling.
            super.showEmpty()
    }

    override fun hideEmpty() {
            // This undoes the INVISIBLE that showEmpty sets on the nickname row.
            findViewById<LinearLayout>(R.id.ll_nick_container).visibility=View.VISIBLE
            super.hideEmpty()
    }

    override fun videoAnimStop() {
            // The stroke fill drops to the live_white_30 colour when the animation stops, and
            // videoAnimStart restores full white.
            findViewById<FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.fillColor =  ContextCompat.getColor(context, R.color.live_white_30)
    }

    override fun videoAnimStart() {
            findViewById<FilletTextView>(R.id.fl_avatar_stroke).filletViewModel.fillColor =  ContextCompat.getColor(context, R.color.live_white)
    }
}
