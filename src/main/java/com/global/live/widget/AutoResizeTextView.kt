package com.global.live.widget

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * Single-line TextView that shrinks its text size, 1px at a time down to a minimum (8sp unless
 * [setMinTextSize] says otherwise), until the text fits its width and, unless turned off with
 * [setNeedThinkHeight], its height. [resetTextSize] goes back to the size it was created with.
 */
open class AutoResizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val defaultTextSize = textSize
    private var minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics)
    private var needThinkHeight = true
    private val measurePaint = TextPaint()

    init {
        maxLines = 1
    }

    /** Smallest text size in sp the text may shrink to. */
    fun setMinTextSize(sp: Float) {
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
        fit(width)
    }

    /** False fits the text to the width only. */
    fun setNeedThinkHeight(needThinkHeight: Boolean) {
        this.needThinkHeight = needThinkHeight
        fit(width)
    }

    fun resetTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        fit(width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) fit(w)
    }

    private fun fit(viewWidth: Int) {
        // Also reached from the TextView constructor, before this class's fields exist.
        @Suppress("SENSELESS_COMPARISON")
        if (measurePaint == null) return
        val available = viewWidth - compoundPaddingLeft - compoundPaddingRight
        val availableHeight = if (needThinkHeight && height > 0) height - compoundPaddingTop - compoundPaddingBottom else Int.MAX_VALUE
        val content = text?.toString()
        if (available <= 0 || content.isNullOrEmpty()) return
        measurePaint.set(paint)
        var size = textSize
        measurePaint.textSize = size
        while (size > minTextSize && (measurePaint.measureText(content) > available ||
                    measurePaint.fontMetrics.let { it.descent - it.ascent } > availableHeight)) {
            size -= 1f
            measurePaint.textSize = size
        }
        if (size != textSize) setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
