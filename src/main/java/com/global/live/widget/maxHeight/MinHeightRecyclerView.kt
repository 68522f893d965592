package com.global.live.widget.maxHeight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that is never shorter than its parent's minimum height, so a short or empty list
 * still fills the area its container reserves (and pull gestures over it reach the list).
 */
class MinHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        val parentMin = (parent as? View)?.let { it.minimumHeight - it.paddingTop - it.paddingBottom } ?: 0
        if (measuredHeight < parentMin && MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(measuredWidth, parentMin)
        }
    }
}
