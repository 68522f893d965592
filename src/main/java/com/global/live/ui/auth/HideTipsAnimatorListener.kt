/*
 * Hides the top feedback bar of HiyaLoginActivity when an animation ends. HiyaLoginActivity
 * attaches it to the animator that shrinks that bar.
 */
package com.global.live.ui.auth

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout
import com.global.live.app.R

class HideTipsAnimatorListener(private val activity: HiyaLoginActivity) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        // Runs after the shrink to 1 dp finishes, so the bar is taken out of the layout instead of
        // leaving a thin strip.
        activity.findViewById<LinearLayout>(R.id.ll_top_feedback).visibility = View.GONE;
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {

    }

}
