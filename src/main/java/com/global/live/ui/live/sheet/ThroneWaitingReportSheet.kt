/*
 * Shows the throne seat's rules in a centered dialog that cannot be cancelled, built as four lines
 * from string resources and the current boss seat's coin values. It can optionally take a caller's
 * height. The back icon dismisses only this sheet, while the close icon calls
 * BaseParentSheet.onBackPresseds with the activity and true.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.base.utils.FastClickUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_throne_waiting_report.*

class ThroneWaitingReportSheet(activity: Activity, height: Int?) :
    BaseCenterSheet(
        activity
    ), View.OnClickListener {
    override fun getLayoutResId(): Int? = R.layout.sheet_throne_waiting_report
    init {
        setCancelable(false)
        iv_sheet_back.setOnClickListener(this)
        iv_sheet_close.setOnClickListener(this)
        val bossSeat = RoomInstance.getInstance().bossSeat
        tv_sheet_content.text = StringBuffer()
            .append(
                activity.getString(
                    R.string.Throne_Waiting_Report1,
                    bossSeat?.base_coins?.toString() ?: ""
                )
            )
            .append("\n")
            .append(activity.getString(R.string.Throne_Waiting_Report2))
            .append("\n")
            .append(activity.getString(R.string.Throne_Waiting_Report3))
            .append("\n")
            .append(
                activity.getString(
                    R.string.Throne_Waiting_Report4,
                    bossSeat?.coins?.toString() ?: ""
                )
            ).toString()
        // A null or non-positive height keeps the dialog's own size. A height of 600 sets
        // layoutParams.height to 600, and the check ensures the non-null assertion never fails.
        if ((height ?: 0) > 0) {
            this.mSheetDialog?.layoutParams?.height = height!!
        }
    }

    override fun onClick(v: View?) {
        // Clicks act only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                iv_sheet_back -> {
                    dismiss()
                }
                iv_sheet_close -> {
                    BaseParentSheet.onBackPresseds(mActivity, true)
                }
            }

        }
    }

}
