package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** ImageView that sizes itself to its drawable scaled to fit the offered bounds, keeping its aspect ratio. */
open class StretchedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        if (d == null || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val xScale = MeasureSpec.getSize(widthMeasureSpec) / d.intrinsicWidth.toFloat()
        val yScale = MeasureSpec.getSize(heightMeasureSpec) / d.intrinsicHeight.toFloat()
        // A zero side (unbounded) does not limit the scale.
        val scale = when {
            xScale > 0 && yScale > 0 -> Math.min(xScale, yScale)
            xScale > 0 -> xScale
            else -> yScale
        }
        setMeasuredDimension((d.intrinsicWidth * scale).toInt(), (d.intrinsicHeight * scale).toInt())
    }
}
