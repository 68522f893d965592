package com.global.live.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.global.base.utils.ActivityUtils

/**
 * description:
 *
 * you can set animation use animStyle in Dialog theme.
 * When you do not want to use system animation, you can use this
 * */
class AnimDialog(context: Context) : Dialog(context) {
    override fun show() {
        // Skip showing when ActivityUtils reports the context as destroyed, so the dialog is never
        // attached to a dead activity.
        if (!ActivityUtils.isDestroy(context)) {
            super.show()
            // ColorDrawable(0) is fully transparent, so the theme's window background does not
            // show around the content.
            window?.setBackgroundDrawable(ColorDrawable(0))
            animation()
        }
    }

    private fun animation() {
        // The decor view starts at zero scale so the springs grow it to full size. Both axes share
        // stiffness and damping so they stay in step, and a damping ratio below 1 gives a slight
        // overshoot.
        window?.decorView?.scaleX = 0f
        window?.decorView?.scaleY = 0f
        SpringAnimation(window?.decorView, DynamicAnimation.SCALE_X, 1f).apply {
            spring.stiffness = 320f
            spring.dampingRatio = 0.75f
            start()
        }
        SpringAnimation(window?.decorView, DynamicAnimation.SCALE_Y, 1f).apply {
            spring.stiffness = 320f
            spring.dampingRatio = 0.75f
            start()
        }


    }

}
