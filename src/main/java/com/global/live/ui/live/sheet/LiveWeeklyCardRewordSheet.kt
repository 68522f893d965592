/*
 * Center sheet that shows a weekly card reward count as "×count" next to a spinning light image.
 * The close button dismisses the sheet, and detaching it from the window stops the spin.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.global.live.app.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class LiveWeeklyCardRewordSheet (
    activity: Activity,
    count: Int
) : BaseCenterSheet(activity), View.OnClickListener {

    var rotateAnimation: RotateAnimation? = null

    override fun getLayoutResId(): Int {
        return R.layout.sheet_get_weekly_card_reward
    }

    init {
        setViewClick()
        findViewById<FilletTextView>(R.id.reward_count).text = "×" + count
        setmAnimation()
    }

    private fun setViewClick() {
        findViewById<ImageView>(R.id.iv_weekly_card_close).setOnClickListener(this)
     }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.iv_weekly_card_close)) {
            dismiss()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the animation from the view and cancels it, so the endless rotation does not keep
        // running after the sheet leaves the window.
        findViewById<ImageView>(R.id.iv_light).clearAnimation()
        rotateAnimation?.cancel()
    }

    fun setmAnimation() {
        rotateAnimation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply { duration = 3000L }
        // -1 is Animation.INFINITE: the image makes one full turn around its centre every 3000 ms,
        // at constant speed from the linear interpolator, until cancelled.
        rotateAnimation?.repeatCount = -1
        rotateAnimation?.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.iv_light).setAnimation(rotateAnimation)
        findViewById<ImageView>(R.id.iv_light).startAnimation(rotateAnimation)
    }

}
