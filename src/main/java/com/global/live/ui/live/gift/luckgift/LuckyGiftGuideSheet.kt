/*
 * Shows a small guide bubble over an anchor view by adding itself to a ConstraintLayout content
 * view. The bubble is positioned from the on-screen coordinates of both views. show() attaches the
 * bubble and schedules an automatic dismiss after 5 seconds. dismiss() cancels that pending task,
 * detaches the view and runs dismissListener. Tapping the bubble forwards the click to the anchor
 * before dismissing. If contentView is not a ConstraintLayout, show() attaches nothing.
 */
package com.global.live.ui.live.gift.luckgift

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView

class LuckyGiftGuideSheet(activity: Activity, private val contentView: View?, private val anchorView: View, private val dismissListener: () -> Unit) : FrameLayout(activity) {

    init {
        inflate(context, R.layout.sheet_live_luckygift_guide, this)
    }

    /**
     * Holds the pending auto-dismiss so dismiss() can cancel it.
     */
    var dismissAction: Runnable? = null

    fun show(): LuckyGiftGuideSheet {
        if (contentView is ConstraintLayout) {
            val location1 = intArrayOf(0, 0)
            contentView.getLocationOnScreen(location1)
            val location2 = intArrayOf(0, 0)
            anchorView.getLocationOnScreen(location2)
            val height = UIUtils.dpToPx(31f)
            val params1 = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, height).apply {
                topToTop = contentView.id
                endToEnd = contentView.id
                // Places the bubble 3dp above the anchor's top edge, measured from the content
                // view's top. For example, with the content view at y=100, the anchor at y=500,
                // height=93px and 3dp=9px, the margin is 298px.
                topMargin = location2[1] - location1[1] - height - UIUtils.dpToPx(3f)
            }
            if (Language2Util.isRtl()) {
                // In right-to-left layouts, the bubble stays invisible for its first 100 ms and
                // then becomes visible.
                visibility = INVISIBLE
                postDelayed({
                    visibility = VISIBLE
                }, 100L)
                findViewById<FakeBoldTextView>(R.id.tv_view).setBackgroundResource(R.drawable.ic_lucky_gift_guide_rtl_bg)
                // In both branches, the end margin makes a point 23.67dp in from the bubble's end
                // edge line up with the anchor's horizontal center, using the anchor's raw screen
                // x.
                params1.marginEnd = location2[0] + anchorView.width / 2 - UIUtils.dpToPx(23.666666f)
            } else {
                params1.marginEnd = contentView.width - location2[0] - UIUtils.dpToPx(23.666666f) - anchorView.width / 2
            }
            contentView.addView(this, params1)
            findViewById<FakeBoldTextView>(R.id.tv_view).setOnClickListener {
                anchorView.performClick()
                dismiss()
            }
            // Hide the guide automatically after a while
            postDelayed(Runnable { dismiss() }.also { dismissAction = it }, 5000L)
        }

        return this
    }

    fun dismiss() {
        if (dismissAction != null) {
            // Removing the scheduled task keeps the timer from calling dismiss() a second time
            // after a tap has already dismissed the bubble.
            removeCallbacks(dismissAction)
            dismissAction = null
        }

        if (contentView is ViewGroup) {
            contentView.removeView(this)
        }
        // Runs on every dismiss() call, even when show() never attached the view.
        dismissListener()
    }
}
