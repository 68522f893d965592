package com.global.base.utils

import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint

object DrawTextUtils {

    @JvmStatic
    fun getTextWidth(paint: Paint?, text: CharSequence?): Float {
        if (paint == null || text.isNullOrEmpty()) return 0f
        return paint.measureText(text, 0, text.length)
    }

    /**
     * Width of text drawn at textSizeSp.
     */
    @JvmStatic
    fun getTextWidth(text: CharSequence?, textSizeSp: Float): Float {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = UIUtils.spToPxF(textSizeSp)
        return getTextWidth(paint, text)
    }

    /**
     * Height of the ink of text (its bounds), not of the whole line.
     */
    @JvmStatic
    fun getTextHeight(paint: Paint, text: String): Float {
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.height().toFloat()
    }
}
