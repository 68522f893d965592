/*
 * Caps a LinearLayout's height. The limit comes from android:maxHeight or setMaxHeight, and
 * onMeasure turns the parent's height spec into an at-most spec no taller than that limit.
 */
package com.global.live.widget.maxHeight

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.global.live.app.R

/** LinearLayout that wraps its children up to android:maxHeight. */
class MaxHeightLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var maxHeight: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView)
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightView_android_maxHeight, 0)
        a.recycle()
    }

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = if (maxHeight > 0) {
            val size = MeasureSpec.getSize(heightMeasureSpec)
            // An unbounded parent gets maxHeight itself. An exact or bounded 800 px with maxHeight
            // 500 gives AT_MOST 500, so the layout wraps its children up to 500.
            val limit = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) maxHeight else Math.min(size, maxHeight)
            MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST)
        } else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, spec)
    }
}
