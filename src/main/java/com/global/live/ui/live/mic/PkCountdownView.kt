/*
 * Shows a PK countdown as formatted text, using NumberUtils.getCountdownString2, and ticks it down
 * once per second with a runnable that reposts itself on this view. setData seeds the remaining
 * seconds and restarts the tick chain. From 15 seconds down, the text pulses in an endlessly
 * repeating scale animation. removeCallbacks stops the ticks and, by default, the pulse; detaching
 * calls it, so the countdown never resumes by itself after reattach.
 */
package com.global.live.ui.live.mic

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.live.room.R
import com.global.live.utils.NumberUtils
import kotlinx.android.synthetic.main.layout_pk_countdown.view.*

class PkCountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {

    private var broadcastTime: Long = 0
    val broadcastTimeRunnable by lazy {
        object : Runnable {
            override fun run() {
                // For example, setData(20) shows 20, then each tick shows 19 down to 0, and the
                // pulse starts on the tick that shows 15; the tick after 0 lands in the else
                // branch and stops everything.
                if (broadcastTime > 0) {
                    broadcastTime--
                    tv_pk_countdown.text = NumberUtils.getCountdownString2(broadcastTime)
                    postDelayed(this, 1000)
                    // Start pulsing once the last 15 seconds are reached
                    if (!isAnim && broadcastTime <= 15) {
                        isAnim = true
                        animScaleX.start()
                        animScaleY.start()
                    }
                } else {
                    removeCallbacks()
                }
            }
        }
    }

    var animScaleX: ObjectAnimator
    var animScaleY: ObjectAnimator

    var isAnim = false

    init {
        View.inflate(context, R.layout.layout_pk_countdown, this)
        animScaleX = ObjectAnimator.ofFloat(tv_pk_countdown, "scaleX", 1.0f, 1.3f, 0.7f, 1.0f)
        animScaleY = ObjectAnimator.ofFloat(tv_pk_countdown, "scaleY", 1.0f, 1.3f, 0.7f, 1.0f)
        animScaleX.duration = 1000
        animScaleX.repeatCount = ValueAnimator.INFINITE
        animScaleY.duration = 1000
        animScaleY.repeatCount = ValueAnimator.INFINITE
        // Only the X animator has a listener; cancel() also ends an animator, so this resets both
        // scales when removeCallbacks stops the pulse.
        animScaleX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                isAnim = true
            }

            override fun onAnimationEnd(animation: Animator) {
                tv_pk_countdown.scaleX = 1.0f
                tv_pk_countdown.scaleY = 1.0f
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    fun setData(countdown: Long) {
        broadcastTime = countdown
        // Clears any pending tick so two chains never run at once. The pulse is stopped only when
        // the new value is above 15, so a running pulse carries on through a reset to 15 or less.
        removeCallbacks(countdown > 15)
        tv_pk_countdown.text = NumberUtils.getCountdownString2(broadcastTime)
        postDelayed(broadcastTimeRunnable, 1000)
    }

    fun removeCallbacks(isStop: Boolean = true) {
        removeCallbacks(broadcastTimeRunnable)
        if (isStop) {
            isAnim = false
            animScaleX.cancel()
            animScaleY.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks()
        super.onDetachedFromWindow()
    }
}
