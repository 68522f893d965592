/*
 * The view first measures as a plain FrameLayout, then trims the side that is too long and
 * measures again with exact specs, so children get the ratio box.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** FrameLayout (video frame) that shrinks one side so its width / height equals the aspect ratio. */
class AspectRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var aspectRatio = 0f

    fun setAspectRatio(ratio: Float) {
        if (ratio != aspectRatio) {
            aspectRatio = ratio
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A zero side would break the width/height division below.
        if (aspectRatio <= 0 || measuredWidth == 0 || measuredHeight == 0) return
        var w = measuredWidth
        var h = measuredHeight
        // With ratio 1.5, 300x100 gives 2.0, too wide, so width becomes 150; 300x400 gives 0.75,
        // so height becomes 200.
        if (w.toFloat() / h > aspectRatio) w = (h * aspectRatio).toInt() else h = (w / aspectRatio).toInt()
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
    }
}
