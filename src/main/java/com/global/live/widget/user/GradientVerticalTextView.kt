/*
 * Paints the text of a bold-style TextView with a vertical colour gradient from the top to the
 * bottom of the view. Setting colors and each height change both rebuild the shader, so a gradient
 * built before layout spans zero pixels until onSizeChanged supplies the height.
 */
package com.global.live.widget.user

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import com.global.live.widget.FakeBoldTextView

open class GradientVerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FakeBoldTextView(context, attrs, defStyleAttr) {

    var colors: IntArray? = null
        set(value) {
            field = value
            initLinearGradient()
        }
    private var mLinearGradient: LinearGradient? = null
    private var mViewHeight: Int = 0

    private fun setMViewHeight(mViewHeight: Int) {
        if (this.mViewHeight != mViewHeight) {
            this.mViewHeight = mViewHeight
            initLinearGradient()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setMViewHeight(h)
    }

    fun initLinearGradient() {
        if (colors != null) {
            mLinearGradient =
                LinearGradient(0f, 0f, 0f, mViewHeight.toFloat(), colors!!, null, Shader.TileMode.CLAMP)
            paint.shader = mLinearGradient
        } else {
            paint.shader = null
        }
    }
}
