/*
 * Overlay that shows a queue of one-time room guides one after another, each for five seconds,
 * then reports completion. initView builds the queue from preferences and room state. initGuide
 * then starts the rotation. guideRunnable advances through guideList, and showGuide records in
 * preferences that a guide has been seen. Clicking the overlay jumps straight to the next guide.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.HiyaBase
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.utils.adjust.AdjustEventTracker
import java.util.concurrent.CopyOnWriteArrayList

class LiveGuideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun initView(view: View, is_share_guide: Boolean) {
        addView(view)
        // Clicking advances immediately when FastClickUtils.isFastClick() returns true; the
        // pending step is removed first so only one is queued.
        setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                removeCallbacks(guideRunnable)
                post(guideRunnable)
            }
        }
        // Guides are queued in this order: weekly card, room-type upgrade, share. A preference
        // value of 0 or the default -1 means the guide has not been shown.
        if (AppInstances.getCommonPreference().getInt("key_Pay_weekly_card_guide", -1) <= 0) {
            guideList.add(findViewById<FrameLayout>(R.id.fl_new_pay_weekly_card))
        }
        // Requires is_natural_new_user to be exactly false, so a null value skips this guide.
        if (RoomInstance.getInstance().isFangzhu() && LiveConfig.getLiveConfig().is_natural_new_user == false) {
            val type = RoomInstance.getInstance().type
            if (type == 2 || type == 1000) {
                if (AppInstances.getCommonPreference().getInt("key_update_room_type_guide", -1) <= 0) {
                    guideList.add(findViewById<FrameLayout>(R.id.fl_new_update_room_type))
                }
            }
        }

        if (is_share_guide && !AppInstances.getCommonPreference().getBoolean("key_is_share_guide", false)) {
            val layoutParams = findViewById<LinearLayout>(R.id.ll_share_guide).layoutParams as LayoutParams
            // Pushes the share guide below the status bar.
            layoutParams.topMargin = StatusBarHeightUtil.getStatusBarHeight(context)
            guideList.add(findViewById<LinearLayout>(R.id.ll_share_guide))
            findViewById<LinearLayout>(R.id.ll_share_guide).setOnClickListener {
                HiyaBase.showShareGroupSheet(context as Activity, RoomInstance.getInstance().roomDetailJson?.share_url, RoomInstance.getInstance().roomId, "room")
                val params = HashMap<String, Any?>()
                params["host_id"] = RoomInstance.getInstance().host?.member?.id
                params["from"] = "guide"
                liveEvent(context, "live_click", "share", params)
                AdjustEventTracker.sendLiveShare()
            }
        }
    }

    private val delayMillis = (5 * 1000).toLong()
    /**
     * Indices into this list are tracked by showIndex; the list is filled only in initView.
     */
    private val guideList = CopyOnWriteArrayList<View>()
    private var showIndex = 0
    /**
     * Called once the last guide is hidden, or right away from initGuide when the list is empty.
     */
    var onGuideFinish: OnGuideFinish? = null

    interface OnGuideFinish {
        /**
         * 引导结束
         */
        fun onGuideFinish()
    }

    fun initGuide() {
        if (guideList.isNotEmpty()) {
            // Starting at -1 makes the first run show index 0 without hiding anything.
            showIndex = -1
            postDelayed(guideRunnable, 1000)
        } else {
            onGuideFinish?.onGuideFinish()
        }
    }

    private val guideRunnable by lazy {
        object : Runnable {
            override fun run() {
                // Once showIndex reaches the list size, further runs (for example a late click) do
                // nothing, so onGuideFinish fires only once per rotation. With two guides: index 0
                // shows at 1s, index 1 at 6s, and at 11s the overlay hides and finishes.
                if (showIndex < guideList.size) {
                    if (showIndex >= 0) {
                        guideList[showIndex].visibility = View.GONE
                    }
                    showIndex++
                    removeCallbacks(this)
                    if (showIndex < guideList.size) {
                        visibility = View.VISIBLE
                        val view = guideList[showIndex]
                        view.visibility = View.VISIBLE
                        showGuide(view)
                        postDelayed(this, delayMillis)
                    } else {
                        visibility = View.GONE
                        onGuideFinish?.onGuideFinish()
                    }
                }
            }
        }
    }

    fun showGuide(view: View) {
        // Marks a guide as seen when it is displayed, by matching it against the layout's views;
        // the room-type guide matches neither branch, so nothing is written for it.
        if (view == findViewById<LinearLayout>(R.id.ll_share_guide)) {
            AppInstances.getCommonPreference().edit().putBoolean("key_is_share_guide", true).apply()
        } else if (view == findViewById<FrameLayout>(R.id.fl_new_pay_weekly_card)) {
            AppInstances.getCommonPreference().edit().putInt("key_Pay_weekly_card_guide", 1).apply()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the rotation so it does not touch views or call onGuideFinish after detaching.
        removeCallbacks(guideRunnable)
        super.onDetachedFromWindow()
    }
}
