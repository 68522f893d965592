package com.global.live.widget

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Exposes a ConstraintLayout child's layout_constraintWidth_percent as a float property, so
 * ObjectAnimator ("matchConstraintPercentWidth") can animate it.
 */
class ViewConstraintWrapper(private val view: View) {

    fun getMatchConstraintPercentWidth(): Float =
        (view.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth

    fun setMatchConstraintPercentWidth(percent: Float) {
        (view.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = percent
        view.requestLayout()
    }
}
