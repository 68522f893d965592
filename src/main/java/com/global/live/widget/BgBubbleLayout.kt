/*
 * Lays out a bubble container whose first child acts as the background behind the other children.
 * onMeasure measures every visible child, but only the last one decides the wrap_content size.
 * onLayout then stretches child 0 over the measured area and pins the others to edges chosen by
 * their gravity. The generateLayoutParams overrides give every child FrameLayout params, and both
 * passes depend on that when they cast.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Stretches the first child over the whole layout and places the other children by their gravity.
 * The size is taken from the last child.
 */
class BgBubbleLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : ViewGroup(context, attrs, defStyle) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) { // 子类实现的方法,用于指定控件的大小
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)

        var maxWidth = 0
        var maxHeight = 0

        val count = childCount
        if (count > 0) {
            // The last child is measured even when GONE. measureChild counts padding but not
            // margins, so the margins are added to its size here.
            val child = getChildAt(count - 1)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            val lp = child.layoutParams as FrameLayout.LayoutParams
            maxWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            maxHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The other children get the same specs so that onLayout has their sizes, but they
            // never make this view wider or taller.
            for (i in 0 until count - 1) {
                val childi = getChildAt(i)
                if (childi.visibility != GONE) {
                    measureChild(childi, widthMeasureSpec, heightMeasureSpec)
                }
            }


        }

        val widthSize: Int = if (widthSpecMode == MeasureSpec.EXACTLY) {
            widthSpecSize
        } else { // 宽度为wrap_content时
            // Example: a last child 100 wide with 4px side margins and 8px side padding gives 108
            // + 16 = 124.
            maxWidth + paddingLeft + paddingRight
        }

        val heightSize: Int = if (heightSpecMode == MeasureSpec.EXACTLY) {
            heightSpecSize
        } else {
            maxHeight + paddingTop + paddingBottom
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * 确定子视图在父容器的具体位置。
     *
     * @param changed 父容器容器大小发生变化时返回true,反之返回false。
     * @param l       用来定位View自己
     * @param t
     * @param r
     * @param b
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount

        val left = paddingLeft
        val top = paddingTop
        val right = paddingRight
        val bottom = paddingBottom

        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                val lp = child.layoutParams as FrameLayout.LayoutParams
                // Child 0 fills the view, inset by the left and top padding plus its margins.
                if (i == 0) {
                    child.layout(
                            lp.leftMargin + left, lp.topMargin + top,
                            measuredWidth - lp.rightMargin,
                            measuredHeight - lp.bottomMargin)
                } else {
                    var x1: Int
                    var x2: Int
                    // A child whose gravity holds all the RIGHT bits goes to the right edge; any
                    // other, center included, goes left. A child with no gravity keeps
                    // FrameLayout's unspecified value of -1, whose bits include RIGHT and BOTTOM,
                    // so it lands at the bottom-right.
                    if (lp.gravity and Gravity.RIGHT == Gravity.RIGHT) {
                        // Example: width 200, right padding 10, right margin 5 and a child 50 wide
                        // give x1 = 135 and x2 = 185.
                        x1 = measuredWidth - right - child.measuredWidth - lp.rightMargin
                        x2 = measuredWidth - right - lp.rightMargin
                    } else {
                        x1 = lp.leftMargin + left
                        x2 = x1 + child.measuredWidth
                    }
                    var y1: Int
                    var y2: Int
                    // Vertical placement follows the same rule, with BOTTOM against the top edge.
                    if (lp.gravity and Gravity.BOTTOM == Gravity.BOTTOM) {
                        y1 = measuredHeight - bottom - child.measuredHeight - lp.bottomMargin
                        y2 = measuredHeight - bottom - lp.bottomMargin
                    } else {
                        y1 = top + lp.topMargin
                        y2 = y1 + child.measuredHeight
                    }

                    child.layout(x1, y1, x2, y2)
                }
            }
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        // Children declared in XML read FrameLayout attributes such as layout_gravity and the
        // margins.
        return FrameLayout.LayoutParams(context, attrs)
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        return FrameLayout.LayoutParams(p)
    }
}
