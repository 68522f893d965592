/*
 * Shows a two-button confirmation dialog: cancel only dismisses it, while confirm runs the
 * optional onClick callback and then dismisses.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class HabiDialogSheet(activity: Activity, var onClick: (() -> Unit)? = null) :
    BaseCenterSheet(activity), View.OnClickListener {

    init {
        findViewById<FilletTextView>(R.id.tv_sheet_cancel).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_sheet_confirm).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_dialog_habi
    }

    /**
     * Compares the tapped view with each button; the callback runs before dismiss, and a null
     * callback makes confirm act like cancel.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<FilletTextView>(R.id.tv_sheet_cancel) -> {
                this.dismiss()
            }
            findViewById<FilletTextView>(R.id.tv_sheet_confirm) -> {
                onClick?.invoke()
                this.dismiss()
            }
        }
    }
}
