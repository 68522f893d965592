/*
 * Shows a PK score as text through NumberUtils.getTwoStepStr and gives it a single one-second
 * scale pulse when a changed score is positive. setData compares against the last stored score, so
 * repeating the same score neither rewrites the text nor replays the pulse. Detaching cancels the
 * pulse.
 */
package com.global.live.ui.live.mic

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView

class PkProgressBarTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FakeBoldTextView(context, attrs, defStyleAttr) {

    var animScaleX: ObjectAnimator
    var animScaleY: ObjectAnimator

    var isAnim = false
    var score: Long? = null

    init {
        animScaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.3f, 0.7f, 1.0f)
        animScaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.3f, 0.7f, 1.0f)
        // -1 differs from null and from 0, so a first setData of either of them still writes the
        // text.
        score = -1
        animScaleX.duration = 1000
        animScaleX.repeatCount = 0
        animScaleY.duration = 1000
        animScaleY.repeatCount = 0
        animScaleX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                isAnim = true
            }

            // Fires after the single run or after a cancel, and puts isAnim and both scales back.
            override fun onAnimationEnd(animation: Animator) {
                isAnim = false
                this@PkProgressBarTextView.scaleX = 1.0f
                this@PkProgressBarTextView.scaleY = 1.0f
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    fun setData(score: Long?) {
        // null and 0 both display as 0 and cancel the pulse, but they are stored as given, so
        // switching between them rewrites the text again.
        if (this.score != score) {
            this.text = NumberUtils.getTwoStepStr((score ?: 0).toDouble())
            if ((score ?: 0) > 0) {
                startAnimation()
            } else {
                cancelAnimation()
            }
            this.score = score
        }
    }

    fun startAnimation() {
        animScaleX.start()
        animScaleY.start()
    }

    fun cancelAnimation() {
        animScaleX.cancel()
        animScaleY.cancel()
    }

    override fun onDetachedFromWindow() {
        cancelAnimation()
        super.onDetachedFromWindow()
    }
}
