package com.global.live.widget.common

import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView for text with links and inline images: taps on a [ClickableSpan] go to the movement
 * method, taps on an [ImageTextSpan] with a click listener run it, and touches elsewhere are left
 * to the view's own listeners or, without any, to the parent (so list rows stay clickable).
 */
open class UrlSpanTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var hasLongClickListener = false

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        (getText() as? Spanned)?.let { spanned ->
            spanned.getSpans(0, spanned.length, ImageTextSpan::class.java).forEach { it.attach(this) }
        }
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        super.setOnLongClickListener(l)
        hasLongClickListener = l != null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val spanned = text as? Spanned
        val offset = if (spanned != null && layout != null) offsetAt(event) else -1
        if (spanned != null && offset >= 0) {
            val image = spanned.getSpans(offset, offset, ImageTextSpan::class.java).firstOrNull { it.clickListener != null }
            if (image != null) {
                if (event.action == MotionEvent.ACTION_UP) image.clickListener?.invoke()
                return true
            }
            if (spanned.getSpans(offset, offset, ClickableSpan::class.java).isNotEmpty()) {
                return super.onTouchEvent(event)
            }
        }
        if (!hasOnClickListeners() && !hasLongClickListener) return false
        return super.onTouchEvent(event)
    }

    /** Text offset under the touch, or -1 when it is outside the text. */
    private fun offsetAt(event: MotionEvent): Int {
        val x = event.x.toInt() - totalPaddingLeft + scrollX
        val y = event.y.toInt() - totalPaddingTop + scrollY
        val line = layout.getLineForVertical(y)
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return -1
        return layout.getOffsetForHorizontal(line, x.toFloat())
    }
}
