/*
 * Draws a round progress ring: a full translucent-white track with a white arc on top that grows
 * clockwise from the top. setProgress and setMaxProgress store their values and invalidate. onDraw
 * turns the ratio of the two into the arc's sweep inside the oval computed in onSizeChanged.
 */
package com.global.live.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.global.base.utils.UIUtils
import com.global.live.app.R

@SuppressLint("DrawAllocation")
class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    private lateinit var oval: RectF
    private var progress: Int = 0;
    private val strokeWidth = UIUtils.dpToPxF(2f)
    private val paint = Paint();
    private val progressColor: Int
    private val unprogressColor: Int
    private var maxProgress: Int = 0;

    init {
        progressColor = Color.WHITE
        unprogressColor = resources.getColor(R.color.live_white_20)
        maxProgress = 100
        paint.isAntiAlias = true;
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Inset by half the stroke width so that the stroke stays inside the view bounds.
        oval = RectF(strokeWidth / 2f, strokeWidth / 2f, width - strokeWidth / 2f, height - strokeWidth / 2f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = unprogressColor
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = progressColor
        // Starts at -90 degrees, the top; progress 25 of 100 sweeps 90 degrees. The float division
        // avoids integer truncation, and the values are not clamped to the range.
        canvas.drawArc(oval, -90f, ((progress / maxProgress.toFloat()) * 360), false, paint)
    }

    fun setProgress(progress: Int) {
        this.progress = progress;
        invalidate()
    }

    fun setMaxProgress(maxProgress: Int) {
        this.maxProgress = maxProgress;
        invalidate()
    }

}
