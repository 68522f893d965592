/*
 * Shows a centered dialog for closing the throne seat, with report, close, confirm and cancel
 * buttons all routed to one onClick. Confirming sends updateBossSeatStatus for the current room.
 * On success it closes the sheet through BaseParentSheet.onBackPresseds and shows a toast. The
 * report button opens a ThroneWaitingReportSheet that is passed this dialog's height.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_throne_close_seat.*

/**
 * 关闭宝座座位对话框
 */
class ThroneCloseSeatSheet(activity: Activity, minHeight: Int?) : BaseCenterSheet(activity), View.OnClickListener {
    init {
        setCancelable(false)
        iv_sheet_report.setOnClickListener(this)
        iv_sheet_close.setOnClickListener(this)
        tv_close_throne.setOnClickListener(this)
        tv_sheet_cancel.setOnClickListener(this)

        // A null or non-positive minHeight leaves the dialog's minimum height unchanged.
        if ((minHeight?:0) > 0){
            mSheetDialog?.setMinimumHeight(minHeight?:0)
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_throne_close_seat
    }

    // The API object is created on its first use in onClick, not when the sheet opens.
    private val roomApi by lazy {
        RoomApi()
    }

    override fun onClick(v: View?) {
        // A button is handled only when FastClickUtils.isFastClick() returns true; otherwise the
        // tap does nothing.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                iv_sheet_report -> {
                    // mSheetDialog?.height may be null, and it is passed on as is.
                    ThroneWaitingReportSheet(mActivity, mSheetDialog?.height).showOption()
                }

                iv_sheet_close -> {
                    BaseParentSheet.onBackPresseds(mActivity, true)
                }

                tv_close_throne -> {
                    // The sheet closes and the toast appears only in onNext, so nothing changes on
                    // screen if the request fails. progressSubscribe is given mActivity as its
                    // context.
                    roomApi.updateBossSeatStatus(RoomInstance.getInstance().roomId, -1, 1)
                        .mainThread()
                        .progressSubscribe(onNext = {
                            BaseParentSheet.onBackPresseds(mActivity, true)
                            ToastUtil.showLENGTH_LONG(context.resources.getString( R.string.Throne_close))
                        }, context = mActivity)
                }

                tv_sheet_cancel -> {
                    dismiss()
                }
            }
        }
    }
}
