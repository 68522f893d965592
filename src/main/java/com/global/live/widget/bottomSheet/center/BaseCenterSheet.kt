/*
 * Fades a centered sheet in and out. showOptionAnimation plays the alpha-in animation on
 * mSheetDialog. An animated dismiss plays one alpha-out animation on both mDimView and
 * mSheetDialog, and calls performDismiss only when that animation ends.
 */
package com.global.live.widget.bottomSheet.center

import android.app.Activity
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.global.base.R
import com.global.live.widget.bottomSheet.BaseParentSheet

abstract class BaseCenterSheet(activity: Activity) : BaseParentSheet(activity) {
    var mAlphaInAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.alpha_in2)

    var mAlphaOutAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.alpha_out2)

    override fun showOptionAnimation() {
        mSheetDialog?.startAnimation(mAlphaInAnimation)
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        isDismiss = true
        if (animate && mSheetDialog != null) {
            // isDismiss is set above even when this early return fires, because
            // animationPerforming is still true from a fade that started and has not yet ended.
            if (animationPerforming) return
            onSheetDismissListener?.startDismiss()
            mAlphaOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    animationPerforming = true
                    listener?.onAnimationStart(animation)
                }

                // State is updated before the caller's listener is told, so performDismiss has
                // already run when the caller's onAnimationEnd fires.
                override fun onAnimationEnd(animation: Animation) {
                    animationPerforming = false
                    performDismiss()
                    listener?.onAnimationEnd(animation)
                }

                override fun onAnimationRepeat(animation: Animation) {
                    listener?.onAnimationRepeat(animation)
                }
            })
            mDimView?.startAnimation(mAlphaOutAnimation)
            mSheetDialog?.startAnimation(mAlphaOutAnimation)
        } else {
            performDismiss()
        }
    }
}
