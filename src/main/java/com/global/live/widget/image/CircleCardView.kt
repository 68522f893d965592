package com.global.live.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/** CardView whose corner radius is always half its shorter side, so it is a circle (avatar backgrounds). */
class CircleCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        radius = Math.min(w, h) / 2f
    }
}
