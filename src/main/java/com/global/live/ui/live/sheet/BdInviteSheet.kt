/*
 * Shows a centered invite dialog that can't be cancelled; only the close icon's own listener
 * dismisses it, and onClick does nothing.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class BdInviteSheet(val activity: Activity): BaseCenterSheet(activity), View.OnClickListener {

    override fun getLayoutResId(): Int? = R.layout.dialog_bd_invite

    init {
        setCancelable(false)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    override fun onClick(v: View?) {

    }
}
