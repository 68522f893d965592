/*
 * Shows a full-screen mock of the current room with a chosen local image as its background, so the
 * user can judge a custom theme before going on. onCreate fills the header from the room detail
 * held by RoomInstance, then waits for one of two buttons. Each button posts a PreviewNextEvent
 * for whoever listens and closes the page.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.android.compat.statusbar.StatusBarHeightUtil
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.ext.setTextColorRes
import com.global.base.utils.Language2Util
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.FullBaseActivity
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.PreviewNextEvent

import kotlinx.android.synthetic.main.layout_theme_preview.*

import org.greenrobot.eventbus.EventBus

class ThemePreviewActivity : FullBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_theme_preview)
        setFullScreenFlag(window)
        // Stays 0 below Lollipop, so the user view then gets no extra top margin.
        var statusBarHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        }
        (live_user_view.layoutParams as ViewGroup.MarginLayoutParams).topMargin = statusBarHeight
        microphone.initGod(8)
        tv_title.text = RoomInstance.getInstance().roomDetailJson?.room_info?.title
        iv_profile.setImageURI(RoomInstance.getInstance().roomDetailJson?.room_info?.cover)
        val specialIcon: String? = RoomInstance.getInstance().roomDetailJson?.room_info?.special_icon
        if (!specialIcon.isNullOrEmpty()) {
            // Prefers new_show_id and otherwise falls back to the numeric show_id as text. For
            // example, a null new_show_id with show_id 123 gives "123", and it gives an empty
            // string when both are missing.
            val showId: String = RoomInstance.getInstance().roomDetailJson?.room_info?.new_show_id
                    ?: RoomInstance.getInstance().roomDetailJson?.room_info?.show_id?.toString() ?: ""
            if (Language2Util.isRtl()) {
                // Right-to-left text puts the label after the id instead of before it.
                tv_room_id.text = showId + ":ID"
            } else {
                tv_room_id.text = "ID:" + showId
            }
            // A room with a special icon shows that icon beside a bold id in the CB color; the
            // other branch hides the icon and uses the plain localized label.
            iv_live_user_id.visibility = View.VISIBLE
            iv_live_user_id.setImageURI(RoomInstance.getInstance().roomDetailJson?.room_info?.special_icon)
            tv_room_id.setFakeBoldText(1)
            tv_room_id.setTextColorRes(R.color.CB)
        } else {
            val showId: String = RoomInstance.getInstance().roomDetailJson?.room_info?.new_show_id
                    ?: RoomInstance.getInstance().roomDetailJson?.room_info?.show_id?.toString() ?: ""
            tv_room_id.text = resources.getString(R.string.room_id) + ":" + showId
            tv_room_id.setFakeBoldText(0)
            tv_room_id.setTextColorRes(R.color.live_white_40)
            iv_live_user_id.visibility = View.GONE
        }
        view_forground.setOnClickListener {
            // Swallows clicks so they don't reach the views underneath
        }
        // Null when open was called without media, in which case null is passed on as the image
        // path.
        val temp: LocalMedia? = intent.getParcelableExtra("temp")
        wiv_bg.setImagePath(temp?.path)
        tv_next.setOnClickListener {
            liveEvent("live_click", "theme_nextbtn")
            // Carries the chosen media on to the next step.
            EventBus.getDefault().post(PreviewNextEvent(temp))
            finish()
        }
        tv_reselect.setOnClickListener {
            // A null media with the flag set to true asks the listener to let the user pick again.
            EventBus.getDefault().post(PreviewNextEvent(null, true))
            finish()
        }
        // Logged once each time the preview page is created.
        liveEvent("live_show", "theme_previewpage")
    }

    companion object {
        fun open(context: Context, temp: LocalMedia? = null) {
            val intent = Intent(context, ThemePreviewActivity::class.java)
            intent.putExtra("temp", temp)
            context.startActivity(intent)
        }
    }
}
