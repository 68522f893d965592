package com.global.live.widget.common

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import android.view.View
import java.lang.ref.WeakReference

/**
 * Draws [drawable] in place of its text range. The size is [imgSize] (or the drawable's own size)
 * times [scaleImg]. A [UrlSpanTextView] holding the span runs [clickListener] when it is tapped.
 */
open class ImageTextSpan : ReplacementSpan() {
    companion object {
        /** scaleMode: fit the image inside the size box, keeping its aspect ratio. */
        const val SCALE_FIT = 11

        /** fontMetricScaleMode: centre the image on the text line and keep the line height. */
        const val FONT_METRIC_KEEP = 21
    }

    var drawable: Drawable? = null
        set(value) {
            field = value
            view?.get()?.let { it.requestLayout(); it.invalidate() }
        }
    var clickListener: (() -> Unit)? = null
        private set
    private var width = 0
    private var height = 0
    private var scale = 1f
    private var scaleMode = 0
    private var fontMetricMode = 0
    private var view: WeakReference<View>? = null

    fun imgSize(width: Int, height: Int): ImageTextSpan {
        this.width = width
        this.height = height
        return this
    }

    fun scaleMode(mode: Int): ImageTextSpan {
        scaleMode = mode
        return this
    }

    fun fontMetricScaleMode(mode: Int): ImageTextSpan {
        fontMetricMode = mode
        return this
    }

    fun scaleImg(scale: Float): ImageTextSpan {
        this.scale = scale
        return this
    }

    fun clickListener(clickListener: () -> Unit): ImageTextSpan {
        this.clickListener = clickListener
        return this
    }

    /** The view showing this span; it is redrawn when the image changes. */
    fun attach(view: View) {
        this.view = WeakReference(view)
    }

    private fun boxWidth() = ((if (width > 0) width else drawable?.intrinsicWidth ?: 0) * scale).toInt()

    private fun boxHeight() = ((if (height > 0) height else drawable?.intrinsicHeight ?: 0) * scale).toInt()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null && fontMetricMode != FONT_METRIC_KEEP) {
            val h = boxHeight()
            val textFm = paint.fontMetricsInt
            if (h > textFm.descent - textFm.ascent) {
                fm.ascent = textFm.descent - h
                fm.top = fm.ascent
                fm.descent = textFm.descent
                fm.bottom = textFm.bottom
            }
        }
        return boxWidth()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable ?: return
        var w = boxWidth()
        var h = boxHeight()
        if (w <= 0 || h <= 0) return
        val boxW = w
        val boxH = h
        if (scaleMode == SCALE_FIT && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
            val s = Math.min(boxW / d.intrinsicWidth.toFloat(), boxH / d.intrinsicHeight.toFloat())
            w = (d.intrinsicWidth * s).toInt()
            h = (d.intrinsicHeight * s).toInt()
        }
        val fm = paint.fontMetricsInt
        val boxTop = if (fontMetricMode == FONT_METRIC_KEEP) y + (fm.ascent + fm.descent - boxH) / 2 else y + fm.descent - boxH
        val left = (x + (boxW - w) / 2).toInt()
        val dTop = boxTop + (boxH - h) / 2
        d.setBounds(left, dTop, left + w, dTop + h)
        d.draw(canvas)
    }
}
