/*
 * Draws a countdown ring over its children and turns touches into tap or hold callbacks.
 * startAnimator drives a ValueAnimator from 1 to 0 that writes remaining and invalidates the view.
 * onDraw then sweeps an arc of 360 × remaining degrees from the top, so the ring shrinks and
 * disappears at 0. Touch handling uses a delayed Runnable: if the finger stays down past the
 * system long-press timeout, the hold starts, and ACTION_UP or ACTION_CANCEL decides which
 * callback ends the gesture. Detaching stops both the animator and any pending long press.
 */
package com.global.live.ui.gift.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

/**
 * Round combo button of the gift sheet: a countdown ring around it empties over the time given to
 * [startAnimator] and reports [setOnDoubleHitEnd] when it runs out. A tap reports [setOnClick];
 * holding it reports [setOnClickLongStart] and, on release, [setOnClickLongStop]. The ring colour
 * follows the combo level (0..3) and [levelUp] gives the button a short pulse.
 */
class RoomGiftDoubleHitCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Ring colours for combo levels 0 to 3; levels outside that range are clamped to the nearest
     * end.
     */
    private val levelColors = intArrayOf(
        Color.parseColor("#FFD14F"), Color.parseColor("#FF9D2E"),
        Color.parseColor("#FF5C8A"), Color.parseColor("#B750FF")
    )
    /**
     * A 4dp ring width in pixels; it is also subtracted from the ring size in onDraw so the
     * stroke, which is centred on the oval, stays inside the view.
     */
    private val stroke = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()
    /**
     * Fraction of the ring left: 1 at the start and 0 when time is up; nothing is drawn at 0 or
     * below.
     */
    private var remaining = 0f
    private var countdown: ValueAnimator? = null
    private var onClick: (() -> Unit)? = null
    private var onClickLongStart: (() -> Unit)? = null
    private var onClickLongStop: (() -> Unit)? = null
    private var onDoubleHitEnd: (() -> Unit)? = null
    /**
     * Set only once the long-press Runnable has run, so ACTION_UP can tell a hold from a tap.
     */
    private var longPressing = false
    private val longPress = Runnable {
        longPressing = true
        onClickLongStart?.invoke()
    }

    init {
        // A FrameLayout skips onDraw by default; without this call the ring would never be drawn.
        setWillNotDraw(false)
    }

    fun setOnClick(listener: (() -> Unit)?) {
        onClick = listener
    }

    fun setOnClickLongStart(listener: (() -> Unit)?) {
        onClickLongStart = listener
    }

    fun setOnClickLongStop(listener: (() -> Unit)?) {
        onClickLongStop = listener
    }

    fun setOnDoubleHitEnd(listener: (() -> Unit)?) {
        onDoubleHitEnd = listener
    }

    /** Restarts the countdown ring: full at the start, empty after duration ms. */
    fun startAnimator(duration: Long, level: Int) {
        // For example, level 5 is clamped to 3, the last colour.
        paint.color = levelColors[level.coerceIn(0, levelColors.size - 1)]
        // Cancelling the running countdown first makes a new combo restart the ring from full,
        // instead of two animators both writing remaining.
        countdown?.cancel()
        countdown = ValueAnimator.ofFloat(1f, 0f).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener {
                remaining = it.animatedValue as Float
                invalidate()
                // The last frame delivers 0, so onDoubleHitEnd fires when the countdown ends
                // normally; a cancelled animator does not reach it.
                if (remaining <= 0f) onDoubleHitEnd?.invoke()
            }
            start()
        }
    }

    /** Pulses the button when the combo reaches a new level. */
    fun levelUp(level: Int) {
        paint.color = levelColors[level.coerceIn(0, levelColors.size - 1)]
        // Scales up to 115% over 120ms, then back to 100% over another 120ms from the end action.
        animate().scaleX(1.15f).scaleY(1.15f).setDuration(120).withEndAction {
            animate().scaleX(1f).scaleY(1f).setDuration(120).start()
        }.start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                longPressing = false
                // Schedules the hold; if the finger lifts before the system long-press timeout,
                // ACTION_UP removes it and the gesture counts as a tap.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_UP -> {
                removeCallbacks(longPress)
                // A released hold reports onClickLongStop and not onClick; a short press reports
                // onClick only.
                if (longPressing) onClickLongStop?.invoke() else onClick?.invoke()
                longPressing = false
            }
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPress)
                // A cancelled short press reports nothing; only a hold that had already started
                // gets its stop callback.
                if (longPressing) onClickLongStop?.invoke()
                longPressing = false
            }
        }
        // Consuming every event lets this view keep receiving ACTION_UP and ACTION_CANCEL after
        // ACTION_DOWN.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (remaining <= 0f) return
        // For example, a 100×80 view with a 12px stroke gives a size of 68 and an oval from (16,6)
        // to (84,74), centred in the view.
        val size = Math.min(width, height) - stroke
        oval.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        // The arc starts at -90 degrees, the top, and sweeps clockwise; remaining 0.25 draws a
        // quarter arc.
        canvas.drawArc(oval, -90f, 360f * remaining, false, paint)
    }

    override fun onDetachedFromWindow() {
        // Stops the animator so it no longer invalidates a detached view, and drops any pending
        // long press.
        countdown?.cancel()
        removeCallbacks(longPress)
        super.onDetachedFromWindow()
    }
}
