package com.global.live.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * Single-line TextView whose marquee runs without focus (it always reports focused), with an
 * adjustable scrolling speed.
 */
class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Pixels per 16ms frame; 0 keeps the platform speed. */
    private var marqueeSpeed = 0f
    private var appliedTo: Any? = null

    init {
        isSingleLine = true
        marqueeRepeatLimit = -1
    }

    override fun isFocused(): Boolean = true

    fun setMarqueeSpeed(speed: Float) {
        marqueeSpeed = speed
        appliedTo = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (marqueeSpeed > 0) applySpeed()
        super.onDraw(canvas)
    }

    /** The platform marquee has no speed setter; its pixels-per-ms field is set once per marquee. */
    private fun applySpeed() {
        try {
            val marquee = TextView::class.java.getDeclaredField("mMarquee").apply { isAccessible = true }.get(this) ?: return
            if (marquee === appliedTo) return
            marquee.javaClass.getDeclaredField("mPixelsPerMs").apply { isAccessible = true }.setFloat(marquee, marqueeSpeed / 16f)
            appliedTo = marquee
        } catch (e: Exception) {
            // Field not reachable on this platform version: the default speed stays.
            appliedTo = null
            marqueeSpeed = 0f
        }
    }
}
