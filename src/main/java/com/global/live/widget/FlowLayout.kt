/*
 * onMeasure walks the children once, stores a row index for each visible child that fits in rows
 * and sums the row heights. onLayout relies on that array from the latest measure, groups
 * consecutive children with the same index into a row, shifts the row for gravity and direction,
 * and parks the rest at an empty rect.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import com.global.live.app.R

/**
 * Lays its children out in rows, wrapping to a new row when the next child does not fit (child
 * margins give the spacing). At most [maxLine] rows are shown (0 = no limit); children past them
 * are not laid out. [count] is how many children were placed, reported to the count listener
 * whenever it changes. Rows are at least the minimum line height tall with children centred in
 * them, and are placed by [mGravityHorizontal]; they fill from the right in RTL layouts.
 */
class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    var maxLine = 0
        set(value) {
            field = value
            requestLayout()
        }
    var count = 0
        private set
    private var countChangeListener: ((Int) -> Unit)? = null

    /** -1 rows start at the left, 0 centred, 1 at the right (android:gravity sets the first value). */
    var mGravityHorizontal = -1
        set(value) {
            field = value
            requestLayout()
        }
    private var minLineHeight = 0
    /** Row index of each placed child; -1 for children that are not shown. */
    private var rows = IntArray(0)

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout)
        // Start and end gravity are resolved against the layout direction here; any other
        // horizontal value, including none, gives -1.
        mGravityHorizontal = when (Gravity.getAbsoluteGravity(a.getInt(R.styleable.FlowLayout_android_gravity, Gravity.LEFT), layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> 0
            Gravity.RIGHT -> 1
            else -> -1
        }
        maxLine = a.getInt(R.styleable.FlowLayout_flow_maxLine, 0)
        a.recycle()
    }

    fun setCountChangeListener(listener: (Int) -> Unit) {
        countChangeListener = listener
    }

    fun setMinLineHeight(minLineHeight: Int) {
        this.minLineHeight = minLineHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // An UNSPECIFIED width gives an unbounded row width, so children do not wrap.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // Rebuilt on every pass; GONE children and children past maxLine keep -1.
        rows = IntArray(childCount) { -1 }
        var row = 0
        var rowWidth = 0
        var rowHeight = 0
        var usedWidth = 0
        var totalHeight = 0
        var placed = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // rowWidth > 0 keeps a child wider than maxWidth alone on a row instead of leaving an
            // empty row before it. With maxWidth 300 and widths 120, 120, 100, the rows reach 240,
            // then 340 > 300, so the third child starts row 1.
            if (rowWidth > 0 && rowWidth + w > maxWidth) {
                totalHeight += Math.max(rowHeight, minLineHeight)
                row++
                rowWidth = 0
                rowHeight = 0
            }
            // Breaks at the first child past the limit, so every later child keeps -1 even if it
            // would fit.
            if (maxLine > 0 && row >= maxLine) break
            rows[i] = row
            rowWidth += w
            rowHeight = Math.max(rowHeight, h)
            usedWidth = Math.max(usedWidth, rowWidth)
            placed++
        }
        // Adds the last row's height; when the loop broke at maxLine, that row already got its
        // height at the wrap.
        if (placed > 0 && (maxLine <= 0 || row < maxLine)) totalHeight += Math.max(rowHeight, minLineHeight)
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
        // Posted so the listener runs outside the measure pass; it receives the count captured
        // now.
        if (placed != count) {
            count = placed
            post { countChangeListener?.invoke(placed) }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val contentWidth = r - l - paddingLeft - paddingRight
        var top = paddingTop
        var start = 0
        while (start < childCount) {
            // getOrElse covers children added since the last measure. Unplaced children get an
            // empty rect so no stale position stays on screen.
            if (rows.getOrElse(start) { -1 } < 0) {
                getChildAt(start).layout(0, 0, 0, 0)
                start++
                continue
            }
            // One row: the children sharing start's row index.
            val row = rows[start]
            var end = start
            var rowWidth = 0
            var rowHeight = 0
            // GONE children are passed over so they don't split a row, since their entry is -1.
            while (end < childCount && (rows.getOrElse(end) { -1 } == row || getChildAt(end).visibility == GONE)) {
                val child = getChildAt(end)
                if (child.visibility != GONE) {
                    val lp = child.layoutParams as MarginLayoutParams
                    rowWidth += child.measuredWidth + lp.leftMargin + lp.rightMargin
                    rowHeight = Math.max(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
                }
                end++
            }
            rowHeight = Math.max(rowHeight, minLineHeight)
            val free = contentWidth - rowWidth
            // In RTL, x counts from the right edge, so right gravity needs offset 0 and left
            // gravity needs all the free space.
            val offset = when (mGravityHorizontal) {
                0 -> free / 2
                1 -> if (rtl) 0 else free
                else -> if (rtl) free else 0
            }
            var x = if (rtl) r - l - paddingRight - offset else paddingLeft + offset
            for (i in start until end) {
                val child = getChildAt(i)
                if (child.visibility == GONE) continue
                val lp = child.layoutParams as MarginLayoutParams
                // Centres the child's margin box in the row: a row of 40 and a child of 20 with
                // margins 2 and 4 give (40-20-2-4)/2 + 2 = 9 below top.
                val childTop = top + (rowHeight - child.measuredHeight - lp.topMargin - lp.bottomMargin) / 2 + lp.topMargin
                if (rtl) {
                    x -= lp.rightMargin + child.measuredWidth
                    child.layout(x, childTop, x + child.measuredWidth, childTop + child.measuredHeight)
                    x -= lp.leftMargin
                } else {
                    x += lp.leftMargin
                    child.layout(x, childTop, x + child.measuredWidth, childTop + child.measuredHeight)
                    x += child.measuredWidth + lp.rightMargin
                }
            }
            top += rowHeight
            start = end
        }
    }

    /**
     * Measure and layout cast every child's params to MarginLayoutParams, so each path here must
     * produce them.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
