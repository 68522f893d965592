/*
 * Wraps a ConstraintLayout so an upward fling anywhere over it calls the dismiss callback.
 * dispatchTouchEvent feeds every event to a pooled VelocityTracker, records the start point on
 * ACTION_DOWN and checks distance and speed on ACTION_UP before normal dispatch. Other actions
 * only feed the tracker. Setting isDismiss stops the detection and releases the tracker.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration

import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs

/**
 *@explain stroke up the page to close
 */
open class StrokeUpConstraintLayout : ConstraintLayout {

    var dismiss: (() -> Unit)? = null
    var isDismiss = false
    val scaledTouchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    }

    var mDownPosY = 0f
    var mActivePointerId = 0
    var mVelocityTracker: VelocityTracker? = null
    val mMaximumVelocity by lazy {
        ViewConfiguration.get(context).scaledMaximumFlingVelocity
    }
    val mMinimumVelocity by lazy {
        ViewConfiguration.get(context).scaledMinimumFlingVelocity
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (!isDismiss) {
            getVelocityTracker()
            mVelocityTracker?.addMovement(event)
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownPosY = event.y
                    mActivePointerId = event.getPointerId(0)
                }
                MotionEvent.ACTION_UP -> {
                    // Down y minus up y is positive for an upward move; for example, down at 600
                    // and up at 400 gives 200, which must exceed the touch slop.
                    if (mDownPosY - event.y > scaledTouchSlop) {
                        // Velocity is computed in pixels per second (1000 ms units) and capped at
                        // the maximum fling velocity; it falls back to 0 if no tracker exists.
                        mVelocityTracker?.computeCurrentVelocity(1000, mMaximumVelocity.toFloat())
                        var yVelocity = mVelocityTracker?.getYVelocity(mActivePointerId)?.toInt()
                                ?: 0
                        if (abs(yVelocity) > mMinimumVelocity) {
                            if (dismiss != null) {
                                dismiss!!()
                            }
                            // Returning true consumes the ACTION_UP so children never receive it,
                            // even when dismiss is null.
                            return true
                        }
                    }
                    recycleVelocityTracker()
                }
            }
        } else {
            recycleVelocityTracker()
        }

        return super.dispatchTouchEvent(event)
    }

    fun getVelocityTracker(): VelocityTracker? {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        return mVelocityTracker
    }

    /**
     * Clears the tracker, returns it to the pool and nulls the field, so getVelocityTracker
     * obtains a fresh one for the next gesture.
     */
    fun recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker?.clear()
            mVelocityTracker?.recycle()
            mVelocityTracker = null
        }
    }

}
