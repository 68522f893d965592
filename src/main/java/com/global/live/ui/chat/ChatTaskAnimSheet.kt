/*
 * Shows a full-width overlay that pops the count text in with a fade and an overshooting scale,
 * calls play() on iv_lottie_anim, then fades the text out and hides itself. showAnim is the entry
 * point: it cancels the previous run and its pending fade-out, then playAnim starts the three
 * entry animators. The end of the scale-Y animator posts runnable one second later. With the
 * durations used, one run lasts about 550 + 1000 + 250 = 1800 ms.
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
import kotlinx.android.synthetic.main.sheet_task_get_anim.view.*

class ChatTaskAnimSheet @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var animAlphaIn: ObjectAnimator? = null
    var animScaleXIn: ObjectAnimator? = null
    var animScaleYIn: ObjectAnimator? = null
    var animAlphaOut: ObjectAnimator? = null

    init {
        inflate(context, R.layout.sheet_task_get_anim, this)
        val layoutParams = iv_lottie_anim.layoutParams
        // For a 1080 px wide screen, the height set below becomes (1080 * 2.1653333).toInt() =
        // 2338.
        layoutParams.width = UIUtils.getScreenWidth()
        // keeps the animation's aspect ratio at full screen width
        layoutParams.height = (layoutParams.width * 2.1653333f).toInt()
        iv_lottie_anim.layoutParams = layoutParams
    }

    val runnable = Runnable {
        animAlphaOut = ObjectAnimator.ofFloat(tv_count, "alpha", 1f, 0f).apply { duration = 250 }
        animAlphaOut?.start()
        animAlphaOut?.addListener(object : Animator.AnimatorListener {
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

    fun showAnim(text: String?) {
        visibility = View.VISIBLE
        animAlphaIn?.cancel()
        animScaleXIn?.cancel()
        animScaleYIn?.cancel()
        animAlphaOut?.cancel()
        // This runs after the cancels because cancelling a running animScaleYIn fires its end
        // listener, which would post runnable again.
        removeCallbacks(runnable)

        playAnim()
        iv_lottie_anim.play()
        tv_count.text = " $text "
    }

    fun playAnim() {
        animAlphaIn = ObjectAnimator.ofFloat(tv_count, "alpha", 0f, 1f).apply { duration = 300 }
        animAlphaIn?.start()
        animScaleXIn = ObjectAnimator.ofFloat(tv_count, "scaleX", 0f, 1.3f, 1f).apply { duration = 550 }
        animScaleXIn?.start()
        animScaleYIn = ObjectAnimator.ofFloat(tv_count, "scaleY", 0f, 1.3f, 1f).apply { duration = 550 }
        animScaleYIn?.start()
        // Only the scale-Y animator gets a listener; its 550 ms run ends last, so its end marks
        // the finish of the pop-in.
        animScaleYIn?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                postDelayed(runnable, 1000)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
    }
}
