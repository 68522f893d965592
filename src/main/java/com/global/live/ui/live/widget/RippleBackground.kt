/*
 * One endless, linear 3-second animator moves progress from 0 to 1 and invalidates on every frame,
 * and onDraw paints the rings from that progress. The rings show only while the animator runs, so
 * stopRippleAnimation or detaching from the window makes them vanish on the next draw. The ring
 * colour is read once when the view is built.
 */
package com.global.live.ui.live.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.global.live.app.R

/**
 * Draws rings that grow from the centre and fade out behind its children (e.g. around the record
 * button) while the ripple animation runs. The ring colour is rb_color.
 */
class RippleBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val ringCount = 3
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 3000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    init {
        // FrameLayout skips onDraw by default, so without this call the rings would never be
        // painted.
        setWillNotDraw(false)
        val a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground)
        // Falls back to 0x33FFFFFF when rb_color is not set in the layout.
        paint.color = a.getColor(R.styleable.RippleBackground_rb_color, 0x33FFFFFF)
        a.recycle()
    }

    fun startRippleAnimation() {
        // ValueAnimator.start() on a running animator restarts it, so this check keeps repeated
        // calls from jumping the rings back to the centre.
        if (!animator.isRunning) animator.start()
    }

    fun stopRippleAnimation() {
        animator.cancel()
        // Resets progress so the next start begins from the centre; the invalidate redraws with no
        // rings because the animator is no longer running.
        progress = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!animator.isRunning) return
        // The outermost ring reaches the shorter side's edge; a 200x100 view gives rings up to
        // radius 50.
        val maxRadius = Math.min(width, height) / 2f
        val baseAlpha = paint.alpha
        for (i in 0 until ringCount) {
            // Rings are spread evenly over one cycle.
            val p = (progress + i.toFloat() / ringCount) % 1f
            // At progress 0.5 the three rings sit at p 0.5, 0.83 and 0.17, each with alpha
            // baseAlpha*(1-p) and radius maxRadius*p, so larger rings are fainter.
            paint.alpha = (baseAlpha * (1 - p)).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * p, paint)
        }
        // The loop overwrites the paint's alpha, so it is restored here; otherwise the next frame
        // would read a faded baseAlpha and the rings would dim frame after frame.
        paint.alpha = baseAlpha
    }

    override fun onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled here to stop it invalidating a view
        // that is no longer on screen.
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
