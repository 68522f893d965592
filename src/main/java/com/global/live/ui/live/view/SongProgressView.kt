/*
 * Draws a round-capped stroke ring that shrinks as progress rises from 0 to 100, showing only the
 * part still remaining. Progress comes either from startAnimator, which animates 0 to 100 over a
 * given duration and then calls back, or directly from changPregross. The arc bounds are inset by
 * half the stroke width plus 1 px, which keeps the thick stroke inside the view.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.global.base.utils.UIUtils

/**
 * @Description 自定义弧形进度条
 */

class SongProgressView(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    private var mPaint: Paint = Paint()
    private val MaxProgress = 100f
    private var mProgress = 0f
    /**
     * Resolved once on first use, so later changes to the display density are not picked up.
     */
    private val strokeWidth by lazy { UIUtils.dpToPxF(15f) }
    private val valueStartAnimator: ValueAnimator by lazy {
        ValueAnimator.ofFloat(0f, 100f)
    }

    init {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = strokeWidth
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.color = Color.parseColor("#F2DAFF")
    }


    fun startAnimator(duration: Long, overAnimation: () -> Unit) {
        // Cancelling a running animator also fires onAnimationEnd, so the previous overAnimation
        // callback runs before the listeners are cleared. Clearing them stops repeated calls from
        // stacking callbacks.
        valueStartAnimator.cancel()
        valueStartAnimator.removeAllUpdateListeners()
        valueStartAnimator.removeAllListeners()
        valueStartAnimator.addUpdateListener {
            mProgress = it.animatedValue as Float
            invalidate()
        }
        valueStartAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                overAnimation.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        valueStartAnimator.duration = duration
        valueStartAnimator.start()
    }

    private var oval: RectF? = null

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        // With a 30 px stroke, each edge is inset by 16 px.
        oval = RectF(
            1f + strokeWidth / 2,
            1f + strokeWidth / 2,
            width.toFloat() - strokeWidth / 2 - 1f,
            height - strokeWidth / 2 - 1f
        )
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Canvas angles start at 3 o'clock and run clockwise, so adding 270 starts the ring at the
        // top. At progress 25 the start is (90 + 270) % 360 = 0 and the sweep is 75 * 360 / 100 =
        // 270. At 100 the sweep is 0.
        val i: Float = (mProgress / MaxProgress * 360 + 270) % 360
        // This fallback covers a draw that happens before onSizeChanged has set the bounds.
        if (oval == null) {
            oval = RectF(
                1f + strokeWidth / 2,
                1f + strokeWidth / 2,
                width.toFloat() - strokeWidth / 2 - 1f,
                height - strokeWidth / 2 - 1f
            )
        }
        canvas.drawArc(oval!!, i, (100 - mProgress) * 360 / MaxProgress, false, mPaint)
    }

    /**
     * Uses the same 0 to 100 scale as MaxProgress and does no clamping. It also does not stop a
     * running animator, which will overwrite the value on its next frame.
     */
    fun changPregross(progress: Float) {
        mProgress = progress
        this.invalidate()
    }
}
