/*
 * Draws a countdown as a white outline that traces a pill-shaped track: straight top and bottom
 * edges joined by two semicircles, over a dim full-track background. onSizeChanged turns the view
 * size into segment lengths and cumulative fractions of the perimeter. setTime runs a linear
 * ValueAnimator that moves curPercent toward 1 and invalidates on each update. onDraw then picks
 * the segment curPercent falls in and calls drawOne to drawFour in order, and onFinishTick runs
 * when the animator ends.
 */
package com.global.live.ui.live.width

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.global.base.utils.UIUtils
import com.global.live.room.R

/**
 *  description : 秒杀红包倒计时动画
 */
class RushTimeAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stroke thickness in px; it is also the height of the filled rectangles used for the straight
     * edges and twice the inset of the arcs.
     */
    val strokeWidth = UIUtils.dpToPxF(2f)
    var animProgress: ValueAnimator? = null
    var lineLength = 0f
    var circleLength = 0f
    var totalLength = 0f
    var onFinishTick: (() -> Unit)? = null
    /**
     * Cumulative perimeter fractions at which the top-right half line, right cap, bottom line and
     * left cap end; the last stretch up to 1 is the top-left half line.
     */
    var onePercent = 0f
    var twoPercent = 0f
    var threePercent = 0f
    var fourPercent = 0f
    /**
     * Drawn progress from 0 to 1 along the perimeter, starting at the top centre and running
     * clockwise.
     */
    private var curPercent = 0f

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        paint.color = context.resources.getColor(R.color.live_white_30)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Each end cap is a semicircle of diameter height, so the straight edges are width minus
        // height; for a 200x40 px view this gives lineLength 160, circleLength about 62.8,
        // totalLength about 445.7 and fractions of about 0.18, 0.32, 0.68 and 0.82.
        lineLength = (width - height).toFloat()
        circleLength = (height.toDouble() * Math.PI / 2).toFloat()
        totalLength = lineLength * 2 + circleLength * 2
        onePercent = lineLength / 2 / totalLength
        twoPercent = (lineLength / 2 + circleLength) / totalLength
        threePercent = (lineLength / 2 + circleLength + lineLength) / totalLength
        fourPercent = (lineLength / 2 + circleLength + lineLength + circleLength) / totalLength
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //没有动画画出底
        paint.color = context.resources.getColor(R.color.live_white_30)
        paint.style = Paint.Style.FILL
        // Straight edges are filled rectangles strokeWidth high, spanning x from height/2 to
        // height/2 + lineLength along the top and the bottom.
        canvas.drawRect(height / 2f, 0f, height / 2f + lineLength, strokeWidth, paint)
        canvas.drawRect(
            height / 2f,
            (height - strokeWidth),
            height / 2f + lineLength,
            height.toFloat(),
            paint
        )
        paint.style = Paint.Style.STROKE
        // Arc ovals are inset by half a stroke so the stroke stays inside the view; the right cap
        // starts at -90 (top) and the left at 90 (bottom), each sweeping 180 degrees clockwise.
        canvas.drawArc(
            lineLength + strokeWidth / 2,
            0f + strokeWidth / 2,
            lineLength + height - strokeWidth / 2f,
            height - strokeWidth / 2f,
            (-90).toFloat(),
            180f,
            false,
            paint
        )
        canvas.drawArc(
            0f + strokeWidth / 2,
            0f + strokeWidth / 2,
            height - strokeWidth / 2f,
            height - strokeWidth / 2f,
            (+90).toFloat(),
            180f,
            false,
            paint
        )
        paint.color = Color.WHITE
        // Earlier segments are redrawn every frame, and their helpers clamp to 1, so finished
        // segments appear whole and only the current one is partial.
        if (curPercent < onePercent) {
            //画第一层
            drawOne(canvas)
        } else if (curPercent < twoPercent) {
            drawOne(canvas)
            drawTwo(canvas)
        } else if (curPercent < threePercent) {
            drawOne(canvas)
            drawTwo(canvas)
            drawThree(canvas)
        } else if (curPercent < fourPercent) {
            drawOne(canvas)
            drawTwo(canvas)
            drawThree(canvas)
            drawFour(canvas)
        } else {
            drawOne(canvas)
            drawTwo(canvas)
            drawThree(canvas)
            drawFour(canvas)
            paint.style = Paint.Style.FILL
            // The last stretch fills the top edge from its left end toward the centre; its
            // fraction is the length past fourPercent over lineLength/2, which reaches 1 when
            // curPercent is 1.
            val moveLength = curPercent * totalLength
            canvas.drawRect(
                height / 2f,
                0f,
                height / 2f + lineLength / 2 * ((moveLength - lineLength / 2 - circleLength - lineLength - circleLength) / (lineLength / 2)),
                strokeWidth,
                paint
            )
        }
    }

    //第一层长方形渐变出现
    fun drawOne(canvas: Canvas?) {
        paint.style = Paint.Style.FILL
        // Fraction of the half top line covered, growing from the centre rightward; with the
        // 200x40 sizes, curPercent 0.09 gives about 40/80 = 0.5.
        var value = curPercent * totalLength / (lineLength / 2)
        if (value > 1f) {
            value = 1f
        }
        canvas?.drawRect(
            height / 2f + lineLength / 2,
            0f,
            height / 2f + lineLength / 2 + lineLength / 2 * value,
            strokeWidth,
            paint
        )
    }

    //第一个半圆圆弧
    fun drawTwo(canvas: Canvas?) {
        paint.style = Paint.Style.STROKE
        // Length past the first half line, as a fraction of one cap, scales the 180-degree sweep.
        var value = curPercent * totalLength - lineLength / 2
        value /= circleLength
        if (value > 1f) {
            value = 1f
        }
        canvas?.drawArc(
            0f + strokeWidth / 2 + lineLength,
            0f + strokeWidth / 2,
            lineLength + height - strokeWidth / 2,
            height - strokeWidth / 2f,
            (-90).toFloat(),
            180f * value,
            false,
            paint
        )
    }

    //底部长矩形画出
    fun drawThree(canvas: Canvas?) {
        paint.style = Paint.Style.FILL
        var value = curPercent * totalLength
        value -= lineLength / 2
        value -= circleLength
        // The bottom edge grows from its right end leftward, so the rectangle's left side moves as
        // value rises.
        value /= lineLength
        if (value > 1f) {
            value = 1f
        }
        canvas?.drawRect(
            height / 2f + (lineLength - lineLength * value),
            height - strokeWidth,
            height / 2f + lineLength,
            height.toFloat(),
            paint
        )
    }

    //第二个半圆圆弧画出
    fun drawFour(canvas: Canvas?) {
        paint.style = Paint.Style.STROKE
        var value = curPercent * totalLength
        value -= lineLength / 2
        value -= circleLength
        value -= lineLength
        // Length past the right cap and bottom edge as a fraction of a cap; the sweep runs from
        // the bottom round the left side to the top.
        value /= circleLength
        if (value > 1f) {
            value = 1f
        }
        canvas?.drawArc(
            0f + strokeWidth / 2,
            0f + strokeWidth / 2,
            height - strokeWidth / 2,
            height - strokeWidth / 2,
            (+90).toFloat(),
            180f * value,
            false,
            paint
        )
    }

    /**
     * 用时间参数来控制动画显示
     *
     * @param totalTime
     */
    fun setTime(totalTime: Long, percent: Float) {
        // curPercent jumps to the given starting fraction, so the outline resumes part way round.
        curPercent = percent
        // The previous animator is cancelled so that two animators never drive curPercent
        // together.
        if (animProgress != null) {
            animProgress!!.cancel()
        }
        animProgress = ValueAnimator.ofFloat(percent, 1f)
        animProgress!!.interpolator = LinearInterpolator()
        // Only the unused share of totalTime is run: totalTime 10000 ms with percent 0.4 gives
        // 6000 ms.
        animProgress!!.duration = (totalTime * (1f - percent)).toLong()
        animProgress!!.start()
        // curPercent follows the animator's percent..1 value, so one full run draws the remaining
        // outline over the remaining part of totalTime ms.
        animProgress!!.addUpdateListener { animation ->
            curPercent = animation.animatedValue as Float
            invalidate()
        }
        animProgress!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // ValueAnimator also reports end after cancel on a started animator, so onFinishTick
            // can run when setTime restarts it or the view detaches.
            override fun onAnimationEnd(animation: Animator) {
                onFinishTick?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animator so it no longer updates and invalidates this view after it leaves the
        // window.
        if (animProgress != null) {
            animProgress!!.cancel()
        }
    }
}
