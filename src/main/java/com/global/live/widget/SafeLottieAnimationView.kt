package com.global.live.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/**
 * LottieAnimationView that skips a frame instead of crashing when drawing fails (for example on a
 * recycled image asset or a broken composition).
 */
open class SafeLottieAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    override fun draw(canvas: Canvas) {
        try {
            super.draw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
