/*
 * Measures an image view so its size equals the drawable's intrinsic size times one scale factor
 * from getInitialScale, keeping the drawable's aspect ratio; without a drawable, normal ImageView
 * measuring applies.
 */
package com.global.live.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet

/** An ImageView that sizes itself to its drawable scaled to fit the measured bounds. */
open class StretchedWebImageView : WebImageView {

    constructor(context: Context) : super(context) {
        imageMatrix = Matrix()
        scaleType = ScaleType.FIT_CENTER
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        imageMatrix = Matrix()
        scaleType = ScaleType.FIT_CENTER
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        imageMatrix = Matrix()
        scaleType = ScaleType.FIT_CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawable = drawable
        if (drawable != null) {
            // Only the spec sizes are used here; the measure modes are ignored.
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = MeasureSpec.getSize(heightMeasureSpec)

            val initialScale = getInitialScale(width, drawable.intrinsicWidth,
                    height, drawable.intrinsicHeight)
            imageMatrix.setScale(initialScale, initialScale)

            setMeasuredDimension((drawable.intrinsicWidth * initialScale).toInt(),
                    (drawable.intrinsicHeight * initialScale).toInt())
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Picks the smaller ratio so the image fits both bounds, and ignores a bound of zero. Example:
     * bounds 1080x1920 with a 540x540 drawable give 2.0 and about 3.56, so 2.0 and a 1080x1080
     * view; with a height of 0 it still returns 2.0. A negative ratio, as from an intrinsic size
     * of -1, falls through to 0.
     */
    protected open fun getInitialScale(widthSize: Int, intrinsicWidth: Int, heightSize: Int,
                                       intrinsicHeight: Int): Float {
        val xScale = widthSize / intrinsicWidth.toFloat()
        val yScale = heightSize / intrinsicHeight.toFloat()

        if (xScale > 0 && yScale > 0) {
            return Math.min(xScale, yScale)
        } else if (xScale > 0 && yScale == 0f) {
            return xScale
        } else if (xScale == 0f && yScale > 0) {
            return yScale
        }
        return 0f
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        invalidate()
    }
}
