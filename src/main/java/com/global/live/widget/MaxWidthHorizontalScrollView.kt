/*
 * Caps the measured width of a horizontal scroller at maxWidth. It does this by rewriting the
 * width measure spec before HorizontalScrollView measures. A zero or negative maxWidth leaves the
 * spec untouched.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class MaxWidthHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) :
    HorizontalScrollView(context, attrs, defStyleAttr) {
    var maxWidth = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSpec = widthMeasureSpec
        if (maxWidth > 0) {
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            if (widthMode == MeasureSpec.AT_MOST) {
                val size = widthSize.coerceAtMost(maxWidth)
                widthSpec = MeasureSpec.makeMeasureSpec(size, widthMode)
            } else if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.EXACTLY) {
                val unspecified = widthMode == MeasureSpec.UNSPECIFIED
                // UNSPECIFIED becomes AT_MOST maxWidth, so the view can stay narrower than the
                // cap. EXACTLY keeps its mode but takes the smaller size: with maxWidth 300,
                // EXACTLY 500 turns into EXACTLY 300 and EXACTLY 200 stays 200.
                val size = if (unspecified) maxWidth else widthSize.coerceAtMost(maxWidth)
                widthSpec = MeasureSpec.makeMeasureSpec(size, if (unspecified) MeasureSpec.AT_MOST else widthMode)
            }
        }
        super.onMeasure(widthSpec, heightMeasureSpec)
    }
}
