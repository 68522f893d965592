/*
 * Replaces LinearLayout's measuring and layout only for horizontal orientation; vertical rows go
 * straight to LinearLayout. Measuring walks the children from the end and gives each one only the
 * width left after the children behind it. Layout then places the children in index order from the
 * start edge, using the widths from that pass.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Horizontal row measured from the last child to the first: trailing children (badges, icons)
 * always get their full size and the first child (usually the name) takes what is left, so it is
 * the one that ellipsizes. Children are centred vertically and the row mirrors in RTL layouts.
 */
open class RearFirstLinearlayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (orientation != HORIZONTAL) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Starts at the horizontal padding, but the padding is subtracted again in the call below
        // because measureChildWithMargins already adds padding and margins itself.
        var used = paddingLeft + paddingRight
        var height = 0
        // In an exact 300 px row without padding, a 60 px trailing badge is measured first, so the
        // first child can get at most 240 px.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            // GONE children take no space in either pass.
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as LayoutParams
            measureChildWithMargins(child, widthMeasureSpec, used - paddingLeft - paddingRight, heightMeasureSpec, 0)
            used += child.measuredWidth + lp.leftMargin + lp.rightMargin
            height = Math.max(height, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
        // resolveSize keeps the summed width under an AT_MOST limit: 260 px of children under a
        // 200 px limit measures as 200.
        setMeasuredDimension(
            resolveSize(used, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (orientation != HORIZONTAL) {
            super.onLayout(changed, l, t, r, b)
            return
        }
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val contentHeight = b - t - paddingTop - paddingBottom
        // In RTL the cursor starts at the inner right edge and moves left, so child 0 sits at the
        // right.
        var x = if (rtl) r - l - paddingRight else paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as LayoutParams
            // Centres the child in the content height; a top margin moves it down and a bottom
            // margin moves it up.
            val top = paddingTop + (contentHeight - child.measuredHeight) / 2 + lp.topMargin - lp.bottomMargin
            if (rtl) {
                x -= lp.rightMargin
                child.layout(x - child.measuredWidth, top, x, top + child.measuredHeight)
                x -= child.measuredWidth + lp.leftMargin
            } else {
                x += lp.leftMargin
                child.layout(x, top, x + child.measuredWidth, top + child.measuredHeight)
                x += child.measuredWidth + lp.rightMargin
            }
        }
    }
}
