/*
 * Shows a tappable shortcut back to the previously visited room for at most 30 seconds, counting
 * on from the shared RoomInstance viewing time. setData decides whether to show it and starts a
 * one-second ticker. The ticker switches the view from the large layout to the small one from
 * second 5 and hides it after second 30. Tapping it opens the last room.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.global.base.HiyaBase
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.RtlImageView
import com.global.live.widget.user.AvatarView

class LiveBackRoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Seconds of the 30-second window used so far; setData seeds it from curViewTime.
     */
    var curTime = 0
    val runnable: Runnable = object : Runnable {
        override fun run() {
            curTime++
            if (curTime > 30) {
                visibility = View.GONE
                removeCallbacks(this)
            } else {
                if (curTime >= 5) {
                    setSmallData()
                }
                postDelayed(this, 1000)
            }
        }
    }

    fun setData() {
        // The view is shown only under 30 seconds, with a known previous room whose id differs
        // from the current room id.
        if (RoomInstance.getInstance().curViewTime < 30 &&
                RoomInstance.getInstance().lastRoomDetail != null &&
                RoomInstance.getInstance().lastRoomDetail?.room_info?.room_id != RoomInstance.getInstance().roomId) {
            visibility = View.VISIBLE
            curTime = RoomInstance.getInstance().curViewTime
            if (RoomInstance.getInstance().curViewTime >= 5) {
                setSmallData()
            } else {
                setBigData()
            }

            // Uses the room cover first, and falls back to the owner's low-resolution avatar when
            // the cover is null or empty.
            if (RoomInstance.getInstance().lastRoomDetail?.room_info?.cover?.length ?: 0 > 0) {
                findViewById<AvatarView>(R.id.avatar_room).setAvatar(RoomInstance.getInstance().lastRoomDetail?.room_info?.cover)
            } else {
                findViewById<AvatarView>(R.id.avatar_room).setAvatar(RoomInstance.getInstance().lastRoomDetail?.room_info?.member?.avatar_urls?.lowResolution)
            }
            // Removing the runnable first keeps repeated setData calls from running two tickers at
            // once.
            removeCallbacks(runnable)
            postDelayed(runnable, 1000)

        } else {
            visibility = View.GONE
        }
    }

    /**
     * The small form uses a compact background that matches the layout direction, hides the text
     * and shows the arrow.
     */
    private fun setSmallData() {
        if (HiyaBase.isRtl()) {
            findViewById<LinearLayout>(R.id.ll_room_back_bg).setBackgroundResource(R.drawable.bg_room_jump_small_rtl)
        } else {
            findViewById<LinearLayout>(R.id.ll_room_back_bg).setBackgroundResource(R.drawable.bg_room_jump_small)
        }
        findViewById<LinearLayout>(R.id.ll_jump_text).visibility = View.GONE
        findViewById<RtlImageView>(R.id.iv_room_jump_arrow).visibility = View.VISIBLE
    }

    private fun setBigData() {
        if (HiyaBase.isRtl()) {
            findViewById<LinearLayout>(R.id.ll_room_back_bg).setBackgroundResource(R.drawable.bg_room_jump_big_rtl)
        } else {
            findViewById<LinearLayout>(R.id.ll_room_back_bg).setBackgroundResource(R.drawable.bg_room_jump_big)
        }
        findViewById<LinearLayout>(R.id.ll_jump_text).visibility = View.VISIBLE
    }

    init {
        inflate(context, R.layout.view_live_back_room, this)
        visibility = View.GONE
        setOnClickListener {
            // With no previous room, the room id passed falls back to 0.
            OpenRoomUtils.openRoom(context, RoomInstance.getInstance().lastRoomDetail?.room_info?.room_id
                    ?: 0L, "room_back")
        }
    }
}
