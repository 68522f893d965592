/*
 * Paints a horizontal bar background of fixed height barHeight (44dp), whatever the view's height.
 * The bar has a thin left half-circle outline, a rounded body fading from translucent black to
 * transparent, and top and bottom edge lines that fade out the same way. onSizeChanged builds the
 * gradients and rectangles from the current width, and onDraw only replays them with one shared,
 * reset paint.
 */
package com.global.live.ui.live.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.global.base.utils.UIUtils
import com.global.live.app.R

class GiftBgView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var linearGradient: LinearGradient? = null
    var lineGradient: LinearGradient? = null
    var rectLeftLine = RectF()
    var rectBlack = RectF()
    var rectLineTop = RectF()
    var rectLineBottom = RectF()
    var barHeight = UIUtils.dpToPx(44f).toFloat()
    var lineWidth = UIUtils.dpToPx(1f).toFloat()
    var colorBlack = resources.getColor(R.color.live_black_70)
    var colorLine = resources.getColor(R.color.live_white_20)
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Both gradients run from x = 0 to the full width. Anything drawn further right is
        // therefore more transparent.
        linearGradient = LinearGradient(
            0f, 0f, width.toFloat(), 0f,
            intArrayOf(resources.getColor(R.color.live_black_70), Color.TRANSPARENT),
            null,
            Shader.TileMode.CLAMP
        )
        lineGradient = LinearGradient(
            0f, 0f, width.toFloat(), 0f,
            intArrayOf(resources.getColor(R.color.live_white_20), Color.TRANSPARENT),
            null,
            Shader.TileMode.CLAMP
        )
        // A barHeight square inset by half the line width keeps the stroked arc inside the bar's
        // top and bottom.
        rectLeftLine = RectF(
            lineWidth / 2f,
            lineWidth / 2f,
            barHeight - lineWidth / 2f,
            barHeight - lineWidth / 2f
        )
        // Inset by lineWidth vertically, so the filled body sits between the top and bottom edge
        // lines.
        rectBlack = RectF(lineWidth, lineWidth, width.toFloat(), barHeight - lineWidth)
        // The edge lines start at the half-circle's centre (barHeight / 2), where the arc ends.
        rectLineTop = RectF(barHeight / 2f, 0f, width.toFloat(), lineWidth)
        rectLineBottom =
            RectF(barHeight / 2f, barHeight - lineWidth, width.toFloat(), barHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Resetting clears the lineGradient shader left from the previous frame. Otherwise it
        // would override colorLine on the arc.
        paint.reset()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.color = colorLine
        paint.strokeWidth = lineWidth
        // Sweeping 180° from 90° (bottom) through 180° (left) to 270° (top) draws only the left
        // half of the circle.
        canvas.drawArc(rectLeftLine, 90f, 180f, false, paint)

        // This second reset drops STROKE style, so the round rect below is filled rather than
        // outlined.
        paint.reset()
        paint.isAntiAlias = true
        paint.shader = linearGradient
        canvas.drawRoundRect(rectBlack, barHeight / 2f, barHeight / 2f, paint)

        paint.shader = lineGradient
        canvas.drawRect(rectLineTop, paint)

        canvas.drawRect(rectLineBottom, paint)
    }

}
