/*
 * Shows a centered sheet whose three tap targets share one click handler. Confirm only closes the
 * sheet, the instruction row opens a usage page and leaves the sheet open, and the upload button
 * opens song upload and then closes the sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.global.live.room.R
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class LiveRushUserAgreeSheet(activity: Activity) : BaseCenterSheet(activity), View.OnClickListener {

    init {
        findViewById<FilletTextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_upload_music).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_instruction).setOnClickListener(this)
    }

    override fun getLayoutResId() = R.layout.sheet_rush_user_agree

    /**
     * Matches the clicked view by comparing it with fresh findViewById lookups; any other view
     * falls through and is ignored.
     */
    override fun onClick(v: View) {
        if (v == findViewById<View>(R.id.tv_confirm)) {
            dismiss()
        } else if (v == findViewById<View>(R.id.ll_instruction)) {
            OpenActivity2Utils.openSingUse(context)
        } else if (v == findViewById<View>(R.id.tv_upload_music)) {
            OpenActivity2Utils.openUploadSong(context)
            dismiss()
        }
    }
}
