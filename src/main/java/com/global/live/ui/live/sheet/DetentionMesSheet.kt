/*
 * Shows a center sheet with two buttons that cannot be cancelled. Each button hands off to a
 * callback the caller supplies, and the sheet never dismisses itself.
 */
package com.global.live.ui.live.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class DetentionMesSheet @SuppressLint("InflateParams") constructor(
    activity: Activity
) :
    BaseCenterSheet(activity), View.OnClickListener {
    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_detention_mes
    }

    init {

        isCancelable = false
        findViewById<FilletTextView>(R.id.tv_give).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_right).setOnClickListener(this)
    }


    /**
     * Set these after construction. While they are null, a tap does nothing, so the caller decides
     * whether each choice closes the sheet.
     */
    var right: (() -> Unit)? = null
    var giveUp: (() -> Unit)? = null


    override fun onClick(v: View?) {

        // Clicks are matched by view identity against the two buttons; any other view is ignored.
        when (v) {
            findViewById<FilletTextView>(R.id.tv_right) -> {

                right?.invoke()
            }
            findViewById<FilletTextView>(R.id.tv_give) -> {
                giveUp?.invoke()
            }
        }
    }

}
