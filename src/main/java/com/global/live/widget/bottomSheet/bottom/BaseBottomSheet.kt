/*
 * Base for sheets that slide up from the bottom over a fading dim view. The constructor loads four
 * animations once, showOptionAnimation plays the two in-animations, and an animated dismiss plays
 * the two out-animations, calling performDismiss only when the slide-out ends. The
 * animationPerforming flag is set when the slide-out starts and cleared when it ends, so a second
 * animated dismiss made during that window returns at once.
 */
package com.global.live.widget.bottomSheet.bottom

import android.app.Activity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.global.base.R
import com.global.base.view.BaseParentActivity
import com.global.live.widget.bottomSheet.BaseParentSheet

abstract class BaseBottomSheet : BaseParentSheet {
    /**
     * The bottom pair moves the sheet panel and the alpha pair fades the dim view, and each pair
     * starts together, so both run in parallel.
     */
    var mBottomInAnimation: Animation
    private var mBottomOutAnimation: Animation
    private var mAlphaInAnimation: Animation
    var mAlphaOutAnimation: Animation

    constructor(activity: Activity) : super(activity) {
        mBottomInAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in)
        mBottomOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_out)
        mAlphaInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in)
        mAlphaOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out)
        // keep the sheet above the navigation bar
        if (activity is BaseParentActivity) {
            // The bottom margin changes only when the activity reports a positive navigation
            // height and the params support margins; otherwise the layout is left as it is.
            if (activity.getNavigationHeight() > 0 && layoutParams is ViewGroup.MarginLayoutParams) {
                val layoutParams = layoutParams
                (layoutParams as ViewGroup.MarginLayoutParams).also {
                    // Changes the existing params object in place rather than assigning a new one.
                    it.bottomMargin = activity.getNavigationHeight()
                }
            }
        }
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        // Runs even when the animated dismiss below is skipped because one is already running.
        setDismiss(true)
        if (animate) {
            // The early return also means this caller's listener is never called back.
            if (animationPerforming) {
                return
            }
            // startDismiss is sent before the animation starts, while the sheet is still fully
            // visible.
            val mOnSheetDismissListener = onSheetDismissListener
            if (mOnSheetDismissListener != null) {
                mOnSheetDismissListener.startDismiss()
            }
            // The same Animation object is reused, so this replaces the listener set by any
            // earlier dismiss call.
            mBottomOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    animationPerforming = true
                    if (listener != null) {
                        listener.onAnimationStart(animation)
                    }
                }

                override fun onAnimationEnd(animation: Animation) {
                    animationPerforming = false
                    // performDismiss runs before the caller's onAnimationEnd, so the caller's
                    // callback comes after the sheet has already been dismissed.
                    performDismiss()
                    if (listener != null) {
                        listener.onAnimationEnd(animation)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation)
                    }
                }
            })
            // Only the slide-out carries the listener, so the end of the dismissal follows the
            // slide and not the fade.
            mDimView?.startAnimation(mAlphaOutAnimation)
            mSheetDialog?.startAnimation(mBottomOutAnimation)
        } else {
            // Without animation, the sheet is dismissed at once, and the listener is never called.
            performDismiss()
        }
    }

    /**
     * Repeats dismiss step for step but does not override it, so calling it skips any subclass
     * override of dismiss.
     */
    fun dismiss1(animate: Boolean, listener: Animation.AnimationListener?) {
        setDismiss(true)
        if (animate) {
            if (animationPerforming) {
                return
            }
            val mOnSheetDismissListener = onSheetDismissListener
            if (mOnSheetDismissListener != null) {
                mOnSheetDismissListener.startDismiss()
            }
            mBottomOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    animationPerforming = true
                    if (listener != null) {
                        listener.onAnimationStart(animation)
                    }
                }

                override fun onAnimationEnd(animation: Animation) {
                    animationPerforming = false
                    performDismiss()
                    if (listener != null) {
                        listener.onAnimationEnd(animation)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation)
                    }
                }
            })
            mDimView?.startAnimation(mAlphaOutAnimation)
            mSheetDialog?.startAnimation(mBottomOutAnimation)
        } else {
            performDismiss()
        }
    }

    /**
     * Starts the fade-in and slide-in together, mirroring the pair used on dismiss.
     */
    override fun showOptionAnimation() {
        mDimView?.startAnimation(mAlphaInAnimation)
        mSheetDialog?.startAnimation(mBottomInAnimation)
    }

    private var touchSlop = 0

}
