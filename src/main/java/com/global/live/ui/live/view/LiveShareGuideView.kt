/*
 * Shows a share prompt over the room that hides itself after five seconds or when it is tapped.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.group.sheet.ShareGroupSheet
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.RtlUtils
import com.global.live.utils.adjust.AdjustEventUtils

class LiveShareGuideView : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.layout_live_share_guide, this)
        // Consume clicks so they don't reach the views underneath
        setOnClickListener { }
    }

    /**
     * Must be called to wire the tap handler and show the guide, since it starts in whatever
     * visibility the layout gives it.
     */
    fun initGuide() {
        findViewById<LinearLayout>(R.id.ll_share_guide).setOnClickListener { view: View? ->
            try {
                // If the context is not an Activity or any later step throws, the catch swallows
                // it and the guide stays visible.
                val activity = context as Activity
                val sheet = ShareGroupSheet(
                    activity,
                    RoomInstance.getInstance().roomDetailJson?.share_url,
                    RoomInstance.getInstance().roomId,
                    "room"
                )
                sheet.showOption()
                val map = HashMap<String, Any?>()
                // host_id is null when the room has no host or member.
                map["host_id"] = RoomInstance.getInstance().host?.member?.run { id }
                map["from"] = "guide"
                liveEvent(context, "live_click", "share", map)
                AdjustEventUtils.sendLiveShare()
                visibility = View.GONE
            } catch (ignore: Exception) {

            }
        }
        visibility = View.VISIBLE
        if (RtlUtils.isRtl()) {
            // Mirrors the background image for right-to-left layouts.
            findViewById<ImageView>(R.id.iv_bg).rotationY = 180F
        }
        // Runs even when a tap has already hidden the view, in which case it changes nothing.
        postDelayed({ visibility = View.GONE }, 5000)
    }
}
