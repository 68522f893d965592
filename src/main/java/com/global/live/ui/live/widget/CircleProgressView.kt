/*
 * Draws a circular progress ring whose foreground arc sweeps percent × 360 degrees from
 * startAngle, with an optional background arc filling the remaining part of the circle. The init
 * block reads the colours, stroke sizes, start angle, starting percent and duration from XML
 * attributes, then configures both paints once. A linear ValueAnimator from 0 to 1 feeds each
 * frame into setPercentValue, which stores the value and invalidates so onDraw repaints. Because
 * of this, startAni always sweeps the ring from empty to full.
 */
package com.global.live.ui.live.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.global.base.utils.UIUtils
import com.global.live.app.R

class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context, attrs, defStyleAttr
) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var paintColor = -1
    private var startAngle = -90f
    private var backgroundPaintColor = -1
    /**
     * Runs from 0 to 1. The update listener added in init turns each animated value directly into
     * percent.
     */
    var anim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    var strokeWidth = 0f
    var backgroundStrokeWidth = 0f
    /**
     * Fraction of the circle covered by the foreground arc. It is not clamped, so values outside
     * 0..1 give sweeps beyond a full turn or negative sweeps.
     */
    var percent = 0f
    /**
     * Milliseconds, stored as a float. Assigning it in init runs this setter, so the XML attribute
     * also sets the animator's duration.
     */
    var animDuration = 1000f
        set(value) {
            field = value
            anim.duration = value.toLong()
        }

    fun startAni() {
        // Shows the view before starting, so a ring hidden by the caller reappears when the sweep
        // begins.
        visibility = VISIBLE
        anim.start()
    }

    fun stopAni() {
        anim.cancel()
    }

    fun setPercentValue(percent: Float) {
        this.percent = percent
        invalidate()
    }


    init {
        paint.style = Paint.Style.STROKE
        backgroundPaint.style = Paint.Style.STROKE
        val array =
            getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressView)
        paintColor = array.getColor(
            R.styleable.CircleProgressView_strokeColor,
            context.resources.getColor(R.color.live_white_30)
        )
        backgroundPaintColor = array.getColor(
            R.styleable.CircleProgressView_backgroundStrokeColor,
            context.resources.getColor(R.color.live_white_30)
        )
        strokeWidth =
            array.getDimension(R.styleable.CircleProgressView_strokeSize, UIUtils.dpToPxF(2f))
        backgroundStrokeWidth = array.getDimension(
            R.styleable.CircleProgressView_backgroundStrokeSize,
            UIUtils.dpToPxF(2f)
        )
        startAngle = array.getFloat(R.styleable.CircleProgressView_startAngle, -90f)
        percent = array.getFloat(R.styleable.CircleProgressView_startPercent, 1f)
        animDuration = array.getFloat(R.styleable.CircleProgressView_animDuration, 1000f)
        // ofFloat produces Float animated values, which makes the cast hold on every frame.
        anim.addUpdateListener { value -> setPercentValue(value.animatedValue as Float) }
        array.recycle()
        anim.interpolator = LinearInterpolator()
        paint.strokeCap = Paint.Cap.ROUND
        // Stroke width and colour are copied into the paints only here. A later change to
        // strokeWidth shifts the arc inset in onDraw but not the drawn thickness.
        paint.strokeWidth = strokeWidth
        paint.color = paintColor
        backgroundPaint.strokeCap = Paint.Cap.ROUND
        backgroundPaint.strokeWidth = backgroundStrokeWidth
        backgroundPaint.color = backgroundPaintColor
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.style = Paint.Style.STROKE
        // The background is skipped when its width is zero or its colour int is -1, the ARGB value
        // of opaque white.
        if (backgroundStrokeWidth != 0f && backgroundPaintColor != -1) {
            backgroundPaint.style = Paint.Style.STROKE
            // background arc covers the part of the circle not yet filled by progress
            canvas.drawArc(
                (strokeWidth + backgroundStrokeWidth) / 2f + paddingStart,
                (strokeWidth + backgroundStrokeWidth) / 2f + paddingTop,
                height - (strokeWidth + backgroundStrokeWidth) / 2f - paddingEnd,
                height - (strokeWidth + backgroundStrokeWidth) / 2f - paddingBottom,
                (startAngle + percent * 360),
                ((1 - percent) * 360),
                false, backgroundPaint
            )
        }
        // The oval is a square sized by the view height, inset by half the stroke so the stroke
        // isn't clipped. With startAngle -90 (twelve o'clock) and percent 0.25, it sweeps 90°
        // clockwise to three o'clock. The background then starts at 0° and sweeps 270°.
        canvas.drawArc(
            strokeWidth / 2f + paddingStart,
            strokeWidth / 2f + paddingTop,
            height - strokeWidth / 2f - paddingEnd,
            height - strokeWidth / 2f - paddingBottom,
            startAngle,
            percent * 360,
            false,
            paint
        )
    }

}
