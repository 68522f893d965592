/*
 * When a name-gift exit animation ends, this listener reveals the backpack gift container if the
 * current gift has backPackJson, and the name text otherwise. It then asks the owning LiveGiftView
 * to reset its name-gift state. Start, repeat and cancel events are ignored.
 */
package com.global.live.ui.live.width

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.global.live.room.R

class NameGiftOutAnimatorListener(private val liveGiftView: LiveGiftView) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        if (liveGiftView.getMGiftJson()?.backPackJson != null) liveGiftView.findViewById<FrameLayout>(R.id.ll_backpack_gift).visibility = View.VISIBLE
        else liveGiftView.findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
        liveGiftView.resetNameGift()
    }

    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}

}
