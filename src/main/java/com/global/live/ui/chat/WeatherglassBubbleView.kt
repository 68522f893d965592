/*
 * A bubble that fades in with a title, fades out after a delay, and then takes itself out of its
 * parent. startAnim posts outGuideViewRun, which calls outAnim. The fade-out's end listener calls
 * hide, and hide cancels both animations and any pending runnable. Detaching calls hide(false), so
 * pending work stops without removing the view from its parent.
 */
package com.global.live.ui.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView

class WeatherglassBubbleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    val mAlphaInAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(
            context,
            R.anim.alpha_in2
        )
    }
    /**
     * Fades from fully opaque to transparent over the 200 ms set in init.
     */
    private val animatorStop: AlphaAnimation = AlphaAnimation(1f,0f)
    var outGuideViewRun = Runnable { outAnim() }

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_weatherglass_bubble, this)
        animatorStop.duration = 200
        animatorStop.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                hide()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }


    fun setTitle(text:String){
        findViewById<FakeBoldTextView>(R.id.tv_weatherglass_bubble).text = text
    }
    fun startAnim() {
        startAnimation(mAlphaInAnimation)
        // The fade-out starts 2150 ms after the fade-in begins.
        postDelayed(outGuideViewRun, 2150)
    }

    fun outAnim() {
        // Drops the pending run so that an early manual call does not trigger a second fade-out.
        removeCallbacks(outGuideViewRun)
        startAnimation(animatorStop)
    }
    fun hide(isRemove: Boolean = true) {
        try {
            visibility = View.GONE
            mAlphaInAnimation.cancel()
            animatorStop.cancel()
            removeCallbacks(outGuideViewRun)
            // If parent is null the cast throws, and the empty catch ignores it.
            if (isRemove) {
                (parent as ViewGroup).removeView(this)
            }
        } catch (e:Exception){}
    }

    override fun onDetachedFromWindow() {
        // Removal is skipped because the view is already leaving its window.
        hide(false)
        super.onDetachedFromWindow()
    }
}
