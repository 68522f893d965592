/*
 * Shows a mic guide bubble that pops in and then fades out on its own. animatorSet1 scales it from
 * 0.7 to 1.1 and fades it in over 260 ms, decelerating. When animatorSet1 ends, animatorSet2
 * settles the scale to 1.0 over 240 ms. Its end posts outGuideViewRun 3 s later, which fades the
 * view out over 200 ms and then sets it to GONE. hide cancels every stage and can detach the view
 * from its parent.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import com.global.live.room.R
import kotlinx.android.synthetic.main.layout_user_mic_guide_child.view.*

class UserMicGuideChildView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseUserMicGuideChildView(context, attrs, defStyleAttr) {
    private var animatorSet1: AnimatorSet
    private var animatorSet2: AnimatorSet
    private var animatorStop: AlphaAnimation

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_mic_guide_child, this)
        val scaleXAnimator1 = ObjectAnimator.ofFloat(this, "scaleX", 0.7f, 1.1f)
        val scaleYAnimator1 = ObjectAnimator.ofFloat(this, "scaleY", 0.7f, 1.1f)
        val alphaAnimator1 = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
        animatorSet1 = AnimatorSet()
        animatorSet1.duration = 260
        animatorSet1.interpolator = DecelerateInterpolator()
        animatorSet1.playTogether(scaleXAnimator1, scaleYAnimator1, alphaAnimator1)
        val scaleXAnimator2 = ObjectAnimator.ofFloat(this, "scaleX", 1.1f, 1.0f)
        val scaleYAnimator2 = ObjectAnimator.ofFloat(this, "scaleY", 1.1f, 1.0f)
        animatorSet2 = AnimatorSet()
        animatorSet2.duration = 240
        animatorSet2.playTogether(scaleXAnimator2, scaleYAnimator2)
        animatorSet1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                animatorSet2.start()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                postDelayed(outGuideViewRun, 3000)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorStop = AlphaAnimation(1.0f, 0f)
        animatorStop.duration = 200
        animatorStop.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // The view starts fully transparent, so nothing shows until startAnim runs the fade-in.
        alpha = 0f
    }

    fun setTitle(text: String) {
        tv_guide_mic_title.text = text
    }

    override fun startAnim() {
        animatorSet1.start()
    }

    fun outAnim() {
        // Clears the pending 3 s timer, so a manual call followed by the timer does not start the
        // fade twice.
        removeCallbacks(outGuideViewRun)
        startAnimation(animatorStop)
    }

    override fun hide(isRemove: Boolean) {
        animatorSet1.cancel()
        animatorSet2.cancel()
        animatorStop.cancel()
        removeCallbacks(outGuideViewRun)
        // A view with no parent has nothing to remove it from.
        parent ?: return
        if (isRemove) {
            (parent as ViewGroup).removeView(this)
        }
    }

    // This is declared after init, but it is only read from animation callbacks, which run after
    // construction.
    var outGuideViewRun = Runnable { outAnim() }
}
