/*
 * Shows a centered tips sheet. The remove-member row and the "in your room" label appear only when
 * RoomInstance.isFangzhu() is true; otherwise they are set to GONE and take no space. The close
 * icon dismisses the sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class LiveTipsSheet(activity: Activity) : BaseCenterSheet(activity) {

    init {
        // Visibility is decided once at construction, so a later change in the room state does not
        // update it.
        if (RoomInstance.getInstance().isFangzhu()) {
            findViewById<LinearLayout>(R.id.ll_remove_member).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_in_your_room).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_remove_member).visibility = View.GONE
            findViewById<FakeBoldTextView>(R.id.tv_in_your_room).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener { dismiss() }
    }

    override fun getLayoutResId() = R.layout.sheet_live_tips
}
