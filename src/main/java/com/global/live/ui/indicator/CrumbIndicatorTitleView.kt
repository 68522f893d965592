/*
 * Adds a small pill-shaped count label to the text tab it extends; the label stays hidden until
 * setCrumbCount gets a positive count. The badge is 14dp high with a 7dp corner radius and a 14dp
 * minimum width, so a one-digit count makes a circle and longer text stretches it into a pill.
 */
package com.global.live.ui.indicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Text tab ([FriendIndicatorTitleView]) with a red count badge at its top end; a count of 0 or
 * less hides the badge, counts above 99 show "99+".
 */
open class CrumbIndicatorTitleView(context: Context) : FriendIndicatorTitleView(context) {

    private val badge = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        gravity = Gravity.CENTER
        val dp = resources.displayMetrics.density
        minWidth = (14 * dp).toInt()
        setPadding((3 * dp).toInt(), 0, (3 * dp).toInt(), 0)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#FF3D60"))
            cornerRadius = 7 * dp
        }
        visibility = GONE
    }

    init {
        addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, (14 * resources.displayMetrics.density).toInt(), Gravity.TOP or Gravity.END))
    }

    override fun setCrumbCount(crumbCount: Int) {
        badge.visibility = if (crumbCount > 0) VISIBLE else GONE
        // For example, 5 shows "5" and 120 shows "99+"; the text is still set for 0 or less, but
        // the badge is hidden.
        badge.text = if (crumbCount > 99) "99+" else crumbCount.toString()
    }
}
