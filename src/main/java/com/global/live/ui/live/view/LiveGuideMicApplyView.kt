/*
 * Shows a small floating hint anchored above a given point, at most three times per install. The
 * companion's showGuide reads a shown-count from common preferences, sizes and positions a new
 * instance in the parent, adds it and increments the count. The instance then shows itself on the
 * next frame and hides after five seconds; dismissGuide or detaching cancels any pending show or
 * hide.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.background.AppInstances
import com.global.live.room.R

/**
 * 申请上坐位引导
 */
class LiveGuideMicApplyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.layout_guide_mic_apply, this)
    }

    fun showGuide() {
        // Showing goes through the message queue, so the view becomes visible only after the
        // current frame's work, such as the addView that follows in the companion.
        post(guideRunnable)
    }

    fun dismissGuide() {
        visibility = View.GONE
        // Both callbacks are removed so a queued show cannot make the view visible again and a
        // queued hide does not run later.
        removeCallbacks(guideRunnable)
        removeCallbacks(guideDismissRunnable)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(guideRunnable)
        removeCallbacks(guideDismissRunnable)
        super.onDetachedFromWindow()
    }

    private val guideRunnable = Runnable {
        visibility = View.VISIBLE
        // Auto-hides five seconds after it becomes visible.
        postDelayed(guideDismissRunnable, (5 * 1000).toLong())
    }
    private val guideDismissRunnable = Runnable { visibility = View.GONE }

    companion object {
        fun showGuide(marginStart: Int, marginTop: Int, parent: ViewGroup): LiveGuideMicApplyView? {
            val count = AppInstances.getCommonPreference().getInt("key_is_room_guide_apply", 0)
            // The count goes up by one on each successful show, so calls return null once it
            // reaches 3.
            if (count < 3) {
                val statuBarHeight = if (Build.VERSION.SDK_INT >= 21) StatusBarHeightUtil.getStatusBarHeight(parent.context) else 0
                val width = UIUtils.dpToPx(168f)
                val height = UIUtils.dpToPx(44f)
                val view = LiveGuideMicApplyView(parent.context)
                val params = FrameLayout.LayoutParams(width, height)
                if (Language2Util.isRtl()) {
                    params.gravity = Gravity.END
                    // Under RTL the view is anchored to the end edge and shifted by an extra 30dp.
                    params.marginEnd = marginStart - width / 2 + UIUtils.dpToPx(30f)
                } else {
                    params.gravity = Gravity.START
                    // Centres the hint horizontally on marginStart: if dpToPx(168f) gives 336, a
                    // marginStart of 300 yields 300 - 168 = 132.
                    params.marginStart = marginStart - width / 2
                }
                // The hint sits above marginTop by its own height plus a 12dp gap, less the status
                // bar height (0 below API 21).
                params.topMargin = marginTop - height - UIUtils.dpToPx(12f) - statuBarHeight
                view.layoutParams = params
                view.showGuide()
                parent.addView(view)
                AppInstances.getCommonPreference().edit().putInt("key_is_room_guide_apply", count + 1).apply()
                return view
            }
            return null
        }
    }
}
