/*
 * Shows a hold-hands avatar (image and name) that fades in and out through two alpha animators,
 * each built on first use and then reused. The view starts fully transparent. inStart fades it to
 * opaque over 400 ms only when it is not already fully shown, and outStart fades it to transparent
 * over 200 ms. setImageURI fills the avatar and name, and detaching from the window cancels both
 * animations.
 */
package com.global.live.ui.live.mic.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.global.live.room.R
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView

class DatingHoldHandsAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0) : FrameLayout(context, attrs, style) {

    var alphaInObjectAnimator: ObjectAnimator? = null;
    var alphaOutObjectAnimator: ObjectAnimator? = null;

    init {
        inflate(context, R.layout.layout_dating_hold_hands_avatar, this)
        // Starting hidden gives the first inStart call something to fade in.
        alpha = 0f
    }

    fun inStart() {
        // 如果没有完全显示，那就淡入
        if (alpha < 1) {
            if (alphaInObjectAnimator == null) {
                alphaInObjectAnimator =
                    ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
                        duration = 400
                    }
            }
            alphaInObjectAnimator?.start()
        }

    }

    fun outStart() {
                if (alphaOutObjectAnimator == null) {
                    alphaOutObjectAnimator =
                        ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
                            duration = 200
                        }
                }
                // Cancelling the fade-in first keeps the two animators from driving alpha at the
                // same time.
                alphaInObjectAnimator?.cancel()
                alphaOutObjectAnimator?.start()
    }





    fun setImageURI(uriString: String?, name: String?) {
        findViewById<WebImageView>(R.id.win_dating_hold_hands_avatar).setImageURI(uriString)
        findViewById<FilletTextView>(R.id.tv_dating_hold_hands_name).setText(name)
    }

    fun cancel() {
        alphaInObjectAnimator?.cancel();
        alphaOutObjectAnimator?.cancel();
    }


    override fun onDetachedFromWindow() {
        cancel()
        super.onDetachedFromWindow()
    }








}
