/*
 * Draws a band of light that sweeps across the text repeatedly. Each onDraw moves mTranslate
 * forward by one step and builds a horizontal LinearGradient from colors at that position. It sets
 * this gradient as the paint shader and posts the next redraw after invalidateDelayedMilliseconds.
 * initSweepWidth runs whenever the view width or the sweep width changes, scaling the band, step
 * and delay to fit narrow views. Under RTL, positions are measured from the right edge.
 */
package com.global.live.widget.user

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.global.base.R
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.widget.FakeBoldTextView

open class SweepLightTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FakeBoldTextView(context, attrs, defStyleAttr) {
    /**
     * Lazy, so the colour is resolved from context on first use, when the colors field is
     * initialised.
     */
    val live_white_0: Int by lazy { ContextCompat.getColor(context, R.color.live_white_0) }
    val live_white_80: Int by lazy { ContextCompat.getColor(context, R.color.live_white_80) }

    /**
     * 即将绘制区域
     */
    var mTranslate: Int = 0

    /**
     * 文字View宽
     */
    private var mViewWidth = 0

    private var realfakeBoldText = 0

    /**
     * 光泽效果颜色
     */
    var colors = intArrayOf(live_white_0, live_white_80, live_white_0)

    /**
     * 闪光宽
     */
    private var sweepWidth = 0F
    /**
     * The band width actually drawn: sweepWidth, shrunk for narrow views.
     */
    private var sweepWidthNew = 0F

    /**
     * 闪光移动速度
     */
    private var kTranslateDx = 0
    /**
     * The per-frame step actually applied: kTranslateDx, capped relative to the view width.
     */
    private var kTranslateDxNew = 0

    /**
     * 延时刷新毫秒
     */
    var invalidateDelayedMilliseconds = 20L

    /**
     * 设置文本
     */
    fun setNick(
        nickName: String?,
        sweepWidth1: Float,
        kTranslateDx1: Int = UIUtils.dpToPx(5.0f)
    ) {
        text = nickName ?: ""
        // Set before setSweepWidth so that initSweepWidth caps the new step rather than the old
        // one.
        kTranslateDx = kTranslateDx1
        setSweepWidth(sweepWidth1)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setMViewWidth(w)
    }

    fun initSweepWidth() {
        // Example: width 300 and sweep 100 give a multiple of 0.6, a 60px band and a 33 ms delay.
        // Width 100 gives 0.2, clamped to 0.3, so the band is 30px and the delay 66 ms. A narrower
        // band redraws less often, and a sweep width of 0 takes the else branch.
        if (mViewWidth > 0 && mViewWidth < sweepWidth * 5) {
            var multiple = mViewWidth / (sweepWidth * 5)
            if (multiple < 0.3) {
                multiple = 0.3f
            }
            invalidateDelayedMilliseconds = (20 / multiple).toLong()
            sweepWidthNew = sweepWidth * multiple
        } else {
            invalidateDelayedMilliseconds = 20L
            sweepWidthNew = sweepWidth
        }
        // The step is capped at 1/50 of the width (at least 1px), so a 300px view moves at most 6px per step.
        kTranslateDxNew = if (kTranslateDx > mViewWidth / 50) maxOf(mViewWidth / 50, 1) else kTranslateDx
    }

    private fun setMViewWidth(mViewWidth: Int) {
        this.mViewWidth = mViewWidth
        initSweepWidth()
    }

    private fun setSweepWidth(sweepWidth: Float) {
        this.sweepWidth = sweepWidth
        initSweepWidth()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Covers a draw before onSizeChanged has run. If width is still 0, the step cap stays at
        // 1px.
        if (mViewWidth == 0) {
            setMViewWidth(width)
        }
        mTranslate += kTranslateDxNew
        // After passing the right edge, the band restarts half its width before the start. A 60px
        // band restarts at -30, so it slides back in.
        if (mTranslate > mViewWidth) {
            mTranslate = -(sweepWidthNew / 2).toInt()
        }
        /**
         * x0：渐变区x的起始坐标；y0：渐变区y的起始坐标；
         * x1：渐变区x的终止坐标；y1：渐变区y的终止坐标；
         * color0：起始颜色；color1：终了颜色；tile：
         * 用于指定控件区域大于指定的渐变区域时，空白区域的颜色填充方法。
         */
        val x0 = if (Language2Util.isRtl) mViewWidth - mTranslate.toFloat() else mTranslate.toFloat()
        // Example: width 300, mTranslate 50 and band 60 give 50 to 110 in LTR, and 250 to 190
        // under RTL.
        val x1 =
            if (Language2Util.isRtl) mViewWidth - mTranslate - sweepWidthNew else mTranslate + sweepWidthNew
        // With CLAMP, the end colours of the array fill all text outside the band.
        val mLinearGradient = LinearGradient(
            x0, 0f, x1, 0f,
            colors, null, Shader.TileMode.CLAMP
        )
        //把渐变作用到画笔上，配合延时重绘，看起来就像在动一样
        paint.shader = mLinearGradient
        // Reposted on every draw, so the sweep keeps animating for as long as the view is drawn.
        postInvalidateDelayed(invalidateDelayedMilliseconds)
    }
}
