/*
 * Shows a center sheet from sheet_common_image that cannot be cancelled, so its one button is the
 * only way to dismiss it.
 */
package com.global.live.ui.live.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import com.global.base.utils.FastClickUtils
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class CommonImageSheet @SuppressLint("InflateParams") constructor(
    activity: Activity,
    image: Int, title: String, content: String
) :
    BaseCenterSheet(activity), View.OnClickListener {
    override fun getLayoutResId(): Int {
        return R.layout.sheet_common_image
    }

    init {
        isCancelable = false
        // Because of the safe call, no listener is set if the layout has no tv_send_gift view.
        findViewById<FilletTextView>(R.id.tv_send_gift)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The sheet dismisses only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FilletTextView>(R.id.tv_send_gift)) {
                dismiss()
            }
        }
    }

}
