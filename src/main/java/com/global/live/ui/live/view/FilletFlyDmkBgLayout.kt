/*
 * Paints a two-part backdrop behind the layout's children. The first part is a block filled with
 * leftColor, with its outer corners rounded to half the height. The second is a 32dp strip shaded
 * with the colors gradient, and the two together span rectWidth from the start edge. In
 * right-to-left layouts both parts are mirrored so they start from the right edge. The rectangles
 * are rebuilt on each rectWidth change and each size change, and nothing is painted until
 * leftColor is set.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.LinearLayout

import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

open class FilletFlyDmkBgLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    val dpf32 by lazy { UIUtils.dpToPxF(32f) }
    private var leftPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        isAntiAlias = true
    }
    /**
     * Setting null keeps the paint's last color. onDraw then paints nothing, because it checks
     * leftColor.
     */
    var leftColor: Int? by object : ObservableProperty<Int?>(null) {
        override fun afterChange(property: KProperty<*>, oldValue: Int?, newValue: Int?) {
            if (null == leftColor) return
            leftPaint.color = leftColor!!
            invalidate()
        }
    }
    private var rightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
    }
    private var colors = intArrayOf(0, 0)
    private var rectLeft: RectF? = null

    private var rectRight: RectF? = null
    /**
     * Example with dpf32 = 96px, rectWidth = 200 and height 60. Left-to-right gives rectLeft
     * 0..104 and rectRight 104..200. Right-to-left with width 500 gives rectLeft 396..500 and
     * rectRight 300..396. The current width and height are used, so a value set before layout is
     * recomputed in onSizeChanged.
     */
    var rectWidth: Float by object : ObservableProperty<Float>(0F) {
        override fun afterChange(property: KProperty<*>, oldValue: Float, newValue: Float) {
            if (Language2Util.isRtl()) {
                rectLeft = RectF(width - rectWidth + dpf32, 0F, width.toFloat(), height.toFloat())
                rectRight = RectF(width - rectWidth, 0F, width - rectWidth + dpf32, height.toFloat())
            } else {
                rectLeft = RectF(0F, 0F, rectWidth - dpf32, height.toFloat())
                rectRight = RectF(rectWidth - dpf32, 0F, rectWidth, height.toFloat())
            }
            setRadii()
            invalidate()
        }
    }
    var radius = 0f

    var radii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (Language2Util.isRtl()) {
            rectLeft = RectF(w - rectWidth + dpf32, 0F, w.toFloat(), h.toFloat())
            rectRight = RectF(w - rectWidth, 0F, w - rectWidth + dpf32, h.toFloat())
        } else {
            rectLeft = RectF(0F, 0F, rectWidth - dpf32, h.toFloat())
            rectRight = RectF(rectWidth - dpf32, 0F, rectWidth, h.toFloat())
        }
        // radius is only assigned here, so setRadii keeps all-zero corners until the first size
        // change.
        radius = rectLeft!!.height() / 2
        setRadii()
    }

    /**
     * colors needs at least two entries, since LinearGradient requires that.
     */
    fun setRightColors(colors: IntArray) {
        this.colors = colors
        invalidate()
    }

    fun setRadii() {
        if (radius > 0F) {
            radii = if (Language2Util.isRtl()) {
                floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
            } else {
                // Radii pairs run top-left, top-right, bottom-right, bottom-left. This rounds the
                // two corners on the start edge and leaves the edge touching the strip square.
                floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
            }
        }
    }

    init {
        // Without this, a ViewGroup skips onDraw and no backdrop would appear.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        if (rectLeft != null && rectRight != null && leftColor != null) {
            if (Language2Util.isRtl()) {
                // In both directions the gradient runs away from the left block, so colors[0]
                // always sits next to it.
                val linearGradient = LinearGradient(
                    rectRight!!.right, 0f, rectRight!!.left, 0f,
                    colors, null,
                    Shader.TileMode.CLAMP
                )
                rightPaint.shader = linearGradient
            } else {
                val linearGradient = LinearGradient(
                    rectRight!!.left, 0f, rectRight!!.right, 0f,
                    colors, null,
                    Shader.TileMode.CLAMP
                )
                rightPaint.shader = linearGradient
            }
            canvas.drawRoundRect(rectRight!!, 0f, 0f, rightPaint)
            val path = Path()
            path.addRoundRect(rectLeft!!, radii, Path.Direction.CCW)
            canvas.drawPath(path, leftPaint)
        }
        // The backdrop is painted in onDraw, before the children are drawn, so the children appear
        // on top of it.
        super.onDraw(canvas)
    }
}
