/*
 * Caps a RecyclerView's measured width at a value set in code, while narrower content keeps its
 * own width.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** RecyclerView that wraps its items up to a maximum width and scrolls beyond it. */
class MaxWidthRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var maxWidth = 0

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
        requestLayout()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // A second pass runs only when a positive limit is below the first result: 500 measured
        // with a limit of 300 becomes exactly 300, and a limit of 0 changes nothing.
        if (maxWidth in 1 until measuredWidth) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightSpec)
        }
    }
}
