/*
 * Loads the image the first time the text is measured: getSize calls load, and when Glide delivers
 * the drawable the TextView is invalidated so draw, which paints nothing until then, can show it.
 * The room in the line comes only from the size set with setDrawableSize, so the text does not
 * move when the image arrives. The setters return the span for chaining and must be called before
 * the text is laid out, since getSize and draw read their values.
 */
package com.global.base.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Inline image loaded with Glide into a TextView's text. The space is reserved at the set size
 * and the image is drawn once loaded.
 */
class GlideImageSpan(private val view: TextView, private val url: Any?) : ReplacementSpan() {

    enum class Align { BASELINE, CENTER, BOTTOM }

    /**
     * With BOTTOM, the image's lower edge sits on the line's bottom.
     */
    private var align = Align.BOTTOM
    private var requestOptions: RequestOptions? = null
    /**
     * Zero until setDrawableSize, which reserves no width and draws a zero-sized image.
     */
    private var drawableWidth = 0
    private var drawableHeight = 0
    private var drawable: Drawable? = null
    /**
     * Layout calls getSize many times; this flag lets only the first call start a request.
     */
    private var requested = false

    fun setAlign(align: Align) = apply { this.align = align }

    fun setRequestOption(options: RequestOptions) = apply { requestOptions = options }

    fun setDrawableSize(width: Int, height: Int = width) = apply {
        drawableWidth = width
        drawableHeight = height
    }

    private fun load() {
        if (requested) return
        requested = true
        var request = Glide.with(view).load(url)
        requestOptions?.let { request = request.apply(it) }
        request.into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                drawable = resource
                // The size was reserved up front, so a redraw is enough.
                view.invalidate()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                // After a clear, draw returns early and paints nothing; no new request follows
                // because requested stays true.
                drawable = null
            }
        })
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        load()
        // Grows the line so a tall image fits around the text's middle, e.g. ascent -30, descent
        // 10 gives center -10; with height 60, ascent becomes -40 and descent 20.
        if (fm != null && align == Align.CENTER) {
            val font = paint.fontMetricsInt
            val center = (font.descent + font.ascent) / 2
            fm.ascent = minOf(font.ascent, center - drawableHeight / 2)
            fm.descent = maxOf(font.descent, center + drawableHeight / 2)
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        return drawableWidth
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable ?: return
        d.setBounds(0, 0, drawableWidth, drawableHeight)
        val dy = when (align) {
            Align.BASELINE -> y - drawableHeight
            // Centers the image on the same line as getSize, measured from the baseline y.
            Align.CENTER -> y + (paint.fontMetricsInt.descent + paint.fontMetricsInt.ascent) / 2 - drawableHeight / 2
            Align.BOTTOM -> bottom - drawableHeight
        }
        // save/restore keeps the translate from moving whatever is drawn after this span.
        canvas.save()
        canvas.translate(x, dy.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
