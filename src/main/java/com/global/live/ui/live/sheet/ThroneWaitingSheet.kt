/*
 * Shows the throne seat in a centered dialog that cannot be cancelled, with two states. If the
 * boss seat has a member, the dialog shows their name and the coins needed to replace them.
 * Otherwise it shows a waiting title with the seat's base_coins and a close-throne button that
 * only managers see. Clicks post EventBus events to gift or open a user, or open the report or
 * close-seat sheets sized to this dialog's current height.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.base.utils.FastClickUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_throne_waiting.*
import org.greenrobot.eventbus.EventBus

class ThroneWaitingSheet(activity: Activity) :
    BaseCenterSheet(
        activity
    ), View.OnClickListener {
    override fun getLayoutResId(): Int? = R.layout.sheet_throne_waiting
    init {
        setCancelable(false)
        val bossSeat = RoomInstance.getInstance().bossSeat
        // An occupied seat hides the close-throne button for everyone, so managers can close the
        // seat only while it is waiting.
        if (bossSeat?.member != null) {
            tv_sheet_title.setText(R.string.Throne)
            tv_sheet_name.text = bossSeat.member?.name ?: ""
            tv_sheet_name.visibility = View.VISIBLE
            tv_close_throne.visibility = View.GONE
            tv_sheet_content.text =
                activity.getString(R.string.Send_more_than_replace, bossSeat.coins?.toString() ?: "")
        } else {
            tv_sheet_name.visibility = View.GONE
            tv_sheet_title.setText(R.string.Throne_is_waiting)
            if (RoomInstance.getInstance().isManager()) {
                tv_close_throne.visibility = View.VISIBLE
            } else {
                tv_close_throne.visibility = View.GONE
            }
            tv_sheet_content.text =
                activity.getString(R.string.Send_more_than, bossSeat?.base_coins?.toString() ?: "")
        }
        // With no member the URI is null, which leaves the avatar view with whatever it shows for
        // a null image.
        win_boss_ava.setImageURI(bossSeat?.member?.avatar_urls?.lowResolution)
        tv_send_gift.setOnClickListener(this)
        iv_sheet_report.setOnClickListener(this)
        iv_sheet_close.setOnClickListener(this)
        tv_close_throne.setOnClickListener(this)
        rl_boss.setOnClickListener(this)
        tv_sheet_name.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            when (v) {
                tv_send_gift -> {
                    // The gift target is the room host's id, not the boss's, tagged "throne_mic".
                    // A missing host sends 0L, and this sheet closes after posting.
                    EventBus.getDefault().post(
                        ClickUserGiftEvent(
                            RoomInstance.getInstance().host?.member?.id ?: 0L, "throne_mic"
                        )
                    )
                    dismiss()
                }
                iv_sheet_report -> {
                    // The report sheet receives this dialog's height so both match, and this sheet
                    // stays open underneath.
                    ThroneWaitingReportSheet(mActivity, this.mSheetDialog?.height).showOption()
                }
                iv_sheet_close -> {
                    dismiss()
                }
                tv_close_throne -> {
                    ThroneCloseSeatSheet(mActivity, this.mSheetDialog?.height).showOption()
                }
                rl_boss, tv_sheet_name -> {
                    // The seat is read again at click time, so a member who left after the sheet
                    // opened posts no event.
                    val bossSeat = RoomInstance.getInstance().bossSeat
                    if (bossSeat?.member != null) {
                        EventBus.getDefault().post(
                            ClickUserEvent(
                                bossSeat?.member?.id ?: 0L, "mic"
                            )
                        )
                    }
                }
            }
        }


    }
}
