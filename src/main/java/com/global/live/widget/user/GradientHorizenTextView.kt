/*
 * Paints the text of a bold-style TextView with a horizontal colour gradient that spans the view's
 * width. The gradient is rebuilt whenever colors is set or the width changes, so a gradient set
 * before layout has zero width until onSizeChanged reports the real size.
 */
package com.global.live.widget.user

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import com.global.live.widget.FakeBoldTextView

open class GradientHorizenTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FakeBoldTextView(context, attrs, defStyleAttr) {

    var colors: IntArray? = null
        set(value) {
            field = value
            initLinearGradient()
        }
    private var mLinearGradient: LinearGradient? = null
    private var mViewweight: Int = 0

    private fun setMViewweight(mViewweight: Int) {
        // Skipping equal widths avoids allocating a new shader on a size change that keeps the
        // width.
        if (this.mViewweight != mViewweight) {
            this.mViewweight = mViewweight
            initLinearGradient()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setMViewweight(w)
    }

    fun initLinearGradient() {
        if (colors != null) {
            mLinearGradient =
                LinearGradient(0f, 0f, mViewweight.toFloat(), 0f, colors!!, null, Shader.TileMode.CLAMP)
            paint.shader = mLinearGradient
        } else {
            paint.shader = null
        }
    }
}
