/*
 * Shows a non-cancellable centered dialog that announces a PK VIP level-up and logs that it was
 * shown. When data is present, it fills in the level icon, title and level text. Its go button
 * then opens RoomPkVipSheet, logs a click and closes this dialog.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import com.global.base.json.live.PkVipUpdateJson
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_pk_vip_update.view.*

/**
 * @desc: PK Vip升级弹窗
 */
class PkVipUpdateSheet(val activity: Activity, val mData: PkVipUpdateJson?) :
    BaseCenterSheet(activity) {
    override fun getLayoutResId(): Int {
        return R.layout.sheet_pk_vip_update
    }

    init {
        liveEvent(context, "show", "unlock_pop_up",hashMapOf<String, Any>())
        setCancelable(false)
        wiv_bg.setWebImage(R.drawable.ic_pk_vip_updata_bg)
        // With null mData the views keep their layout defaults and the go button gets no listener.
        mData?.let {
            wiv_icon.setImageURI(it.level_icon)
            tv_header.text = resources.getString(R.string.pk_vip_up)
            tv_content.text = resources.getString(R.string.Pk_Vip_Update,it.level)
            tv_go.setOnClickListener {
                // The VIP sheet is shown before this dialog is dismissed.
                RoomPkVipSheet(activity).showOption()
                liveEvent(context, "click", "unlock_pop_up",hashMapOf<String, Any>())
                dismiss()
            }
        }
    }

}
