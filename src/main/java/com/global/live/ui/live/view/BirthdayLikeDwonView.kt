/*
 * Press feedback for a PAG view: touch down shrinks it to 70% scale, and release or cancel grows
 * it back to full size, each over 100 ms. Both animators are built lazily once and then reused.
 * Every start first cancels both animators, so they never run against each other. Detaching also
 * cancels them.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.global.live.widget.pag.MyPAGView

class BirthdayLikeDwonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MyPAGView(context, attrs, defStyleAttr) {

    var scaleDwonAnimator: ObjectAnimator? = null
    var scaleUpAnimator: ObjectAnimator? = null
    var onClick: (() -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                destroyDown()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                destroyUp()
            }
        }
        // The event still goes to MyPAGView, so its handling and return value decide whether the
        // later UP or CANCEL arrives here.
        return super.onTouchEvent(event)
    }

    fun destroyDown() {
        destroy()
        if (scaleDwonAnimator == null) {
            // The animation starts from a fixed 1.0 rather than the current scale, so a press
            // during the grow-back first jumps to full size.
            scaleDwonAnimator = ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.7f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.7f)
            )
            scaleDwonAnimator?.duration = 100L
        }
        scaleDwonAnimator?.start()
    }

    fun destroyUp() {
        destroy()
        if (scaleUpAnimator == null) {
            scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1.0f)
            )
            scaleUpAnimator?.duration = 100L
        }
        scaleUpAnimator?.start()
    }

    fun destroy() {
        scaleDwonAnimator?.cancel()
        scaleUpAnimator?.cancel()
    }

    override fun onDetachedFromWindow() {
        destroy()
        super.onDetachedFromWindow()
    }
}
