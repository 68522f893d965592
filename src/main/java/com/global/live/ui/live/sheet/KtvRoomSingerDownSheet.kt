/*
 * Shows a level-down window that logs a show event on creation, fills its text and icon from the
 * optional data, and closes when its single button is tapped.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import com.global.base.json.live.KtvSingerUpOrDownJson
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class KtvRoomSingerDownSheet(val activity: Activity, val data: KtvSingerUpOrDownJson?) : BaseCenterSheet(activity) {
    override fun getLayoutResId(): Int?  = R.layout.sheet_ktv_room_singer_down

    init {
        liveEvent("show", "level_down_window")
        // Both the text and the icon come from data that may be null, so the sheet can still open
        // with empty content.
        findViewById<FakeBoldTextView>(R.id.tv_content).text = data?.text
        findViewById<WebImageView>(R.id.iv_icon).setImageURI(data?.icon)
        findViewById<FilletTextView>(R.id.next_botton).setOnClickListener { dismiss() }
    }
}
