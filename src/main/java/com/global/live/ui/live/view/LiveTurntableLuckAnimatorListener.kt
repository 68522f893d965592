/*
 * Animator listener that, when the animation ends, sets the push view's isEnd flag and hides its
 * lucky-gift floating screen.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.view.View
import com.global.live.room.R

class LiveTurntableLuckAnimatorListener(private val pushView: LiveTurntablePushView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        pushView.isEnd = true
        pushView.findViewById<LiveLuckyGiftFloatingScreenView>(R.id.view_lucky_gift_floating_screen).visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
