/*
 * A centered sheet shows the given text, placed 50dp plus hei from the top, and dismisses itself
 * through a self-rescheduling countdown runnable.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.widget.FrameLayout
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class PkCureTaskInfoSheet(val activity: Activity, hei:Int, text:String) : BaseCenterSheet(activity){
    /**
     * Started with 5 at delay 0, the timer drops to 4 at once and then runs each second; it
     * reaches 0 at about four seconds and dismisses the sheet.
     */
    val timer = Timer(5)

    init {
        findViewById<FilletTextView>(R.id.pk_cure_task_info).text = text
        postDelayed(timer, 0)
        (mSheetDialog?.layoutParams as FrameLayout.LayoutParams).topMargin = UIUtils.dpToPx(50f) + hei
    }
    override fun getLayoutResId() = R.layout.sheet_pk_cure_task_info

    inner class Timer(var time: Int) : Runnable {
        override fun run() {
            time--
            if (time > 0) {
                postDelayed(timer, 1000)
            } else {
                removeCallbacks(timer)
                dismiss()
            }
        }
    }

}
