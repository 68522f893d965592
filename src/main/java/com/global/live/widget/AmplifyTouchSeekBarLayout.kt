package com.global.live.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import android.widget.SeekBar

/**
 * Container that widens a thin SeekBar's touch area to its own bounds: touches anywhere in it
 * are passed to the seek bar, moved to the bar's vertical centre.
 */
class AmplifyTouchSeekBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var seekBar: SeekBar? = null
    private val barRect = Rect()

    fun setSeekBar(seekBar: SeekBar) {
        this.seekBar = seekBar
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bar = seekBar ?: return super.onTouchEvent(event)
        bar.getHitRect(barRect)
        val x = (event.x - barRect.left).coerceIn(0f, barRect.width().toFloat())
        val forwarded = MotionEvent.obtain(event.downTime, event.eventTime, event.action, x, barRect.height() / 2f, event.metaState)
        val handled = bar.onTouchEvent(forwarded)
        forwarded.recycle()
        return handled
    }
}
