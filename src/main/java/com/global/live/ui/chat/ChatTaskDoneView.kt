/*
 * Plays a coin animation: iv_big_gold scales up from nothing, holds, then shrinks while sliding
 * toward a target view, and the overlay hides. showAnim measures the slide offset, resets the
 * image's translation, cancels every animator and the pending runnable, and starts playAnim. The
 * end of the scale-Y entry posts runnable 1200 ms later; runnable starts four 400 ms exit
 * animators and sets GONE when the Y translation ends. transX and transY persist across calls and
 * are shared by showAnim and runnable.
 */
package com.global.live.ui.chat

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.global.base.utils.UIUtils
import com.global.live.app.R
import kotlinx.android.synthetic.main.sheet_task_done_anim.view.*

class ChatTaskDoneView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var animScaleXIn: ObjectAnimator? = null
    var animScaleYIn: ObjectAnimator? = null
    var animScaleXOut: ObjectAnimator? = null
    var animScaleYOut: ObjectAnimator? = null
    var animTranXOut: ObjectAnimator? = null
    var animTranYOut: ObjectAnimator? = null
    // These buffers are reused for getLocationOnScreen, which writes x at index 0 and y at index
    // 1.
    val locationStart = IntArray(2)
    val locationEnd = IntArray(2)
    // A value of exactly 0 counts as unmeasured, so an offset that works out to 0 is measured
    // again on the next call.
    var transX = 0f
    var transY = 0f

    init {
        inflate(context, R.layout.sheet_task_done_anim, this)
    }

    val runnable = Runnable {
        animScaleXOut = ObjectAnimator.ofFloat(iv_big_gold, "scaleX", 1f, 0f).apply { duration = 400 }
        animScaleXOut?.start()
        animScaleYOut = ObjectAnimator.ofFloat(iv_big_gold, "scaleY", 1f, 0f).apply { duration = 400 }
        animScaleYOut?.start()
        animTranXOut = ObjectAnimator.ofFloat(iv_big_gold, "translationX", 0f, transX).apply { duration = 400 }
        animTranXOut?.start()
        animTranYOut = ObjectAnimator.ofFloat(iv_big_gold, "translationY", 1f, transY).apply { duration = 400 }
        animTranYOut?.start()
        animTranYOut?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
    }

    fun showAnim(targetView: View) {
        // the flight offset to the target is measured only once
        if (transX == 0f) {
            iv_big_gold.getLocationOnScreen(locationStart)
            targetView.getLocationOnScreen(locationEnd)
            // Example: with the image at x 100, the target at x 700 and dpToPx(102f) giving 306
            // px, transX = 700 - 100 - 306 = 294.
            transX = (locationEnd[0] - locationStart[0] - UIUtils.dpToPx(102f)).toFloat()
            transY = (locationEnd[1] - locationStart[1] - UIUtils.dpToPx(70f)).toFloat()
        }
        // Clears the previous flight so the image scales in at its layout position.
        iv_big_gold.translationX = 0f
        iv_big_gold.translationY = 0f
        visibility = View.VISIBLE
        animScaleXIn?.cancel()
        animScaleYIn?.cancel()
        animScaleXOut?.cancel()
        animScaleYOut?.cancel()
        animTranXOut?.cancel()
        animTranYOut?.cancel()
        // This comes after the cancels because cancelling a running animScaleYIn calls its end
        // listener, which posts runnable.
        removeCallbacks(runnable)
        playAnim()
    }

    fun playAnim() {
        animScaleXIn = ObjectAnimator.ofFloat(iv_big_gold, "scaleX", 0f, 1f).apply { duration = 400 }
        animScaleXIn?.start()
        animScaleYIn = ObjectAnimator.ofFloat(iv_big_gold, "scaleY", 0f, 1f).apply { duration = 400 }
        animScaleYIn?.start()
        animScaleYIn?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                postDelayed(runnable, 1200)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
    }
}
