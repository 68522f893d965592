/*
 * Inflates a guide bubble whose label, a FilletLabelTriangLayout, gets a three-colour gradient
 * mirrored for right-to-left layouts and passes taps to sendGift. startAnim runs three endless
 * 1600 ms animators: the whole view bobs down 10dp and back while the tv_guide_xin image pulses
 * its scale. outAnim fades the view out over 200 ms and then sets it GONE. hide cancels the fade
 * and the three animators, and can also remove the view from its parent. Detaching from the window
 * calls hide(false), so the animators stop without touching the parent.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import com.global.base.utils.ColorUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RtlImageView
import com.global.live.widget.fillet.FilletLabelTriangLayout

class GuideGiftSendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var animatorStop: AlphaAnimation
    var animY: ObjectAnimator
    val animScaleXinX: ObjectAnimator
    val animScaleXinY: ObjectAnimator
    /**
     * Called when the label is tapped; while null, taps do nothing.
     */
    var sendGift :(()->Unit)?=null
    var triangleOffset :Int =0
        set(value) {
            field=value
            findViewById<FilletLabelTriangLayout>(R.id.ftl_guide_mic_title).filletViewModel.triangleOffset=value
        }
    init {
        // Must run first, because the animators and label lookups below find their views in this
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_user_guide_gift_send, this)
        // Keyframes 0 → 10dp → 0 make each cycle start and end at rest, so infinite repeats loop
        // without a jump.
        animY = ObjectAnimator.ofFloat(this, "translationY", 0f, UIUtils.dpToPxF(10f), 0f)
        animY.duration = 1600
        animY.repeatCount = ObjectAnimator.INFINITE
        animatorStop = AlphaAnimation(1f, 0f);
        animatorStop.duration = 200;
        animatorStop.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // GONE frees the view's space and stops its touches, but the view stays in its
                // parent.
                visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        });
        // Scales from 1.2 down to 0.9 and back, with the same 1600 ms period as the bob, so cycles
        // started together stay in step.
        animScaleXinX = ObjectAnimator.ofFloat(findViewById<RtlImageView>(R.id.tv_guide_xin), "scaleX", 1.2f, 0.9f, 1.2f);
        animScaleXinY = ObjectAnimator.ofFloat(findViewById<RtlImageView>(R.id.tv_guide_xin), "scaleY", 1.2f, 0.9f, 1.2f);
        animScaleXinX.duration = 1600;
        animScaleXinX.repeatCount = ObjectAnimator.INFINITE;
        animScaleXinY.duration = 1600;
        animScaleXinY.repeatCount = ObjectAnimator.INFINITE;

        findViewById<FilletLabelTriangLayout>(R.id.ftl_guide_mic_title).filletViewModel.triangleMatch = 3
        val colors = intArrayOf(
            ColorUtils.parseColor("#898BFF"),
            ColorUtils.parseColor("#F356FF"),
            ColorUtils.parseColor("#FF5D5D"),
        )
        // gradient stops mirror for right-to-left layouts
        val positions =
            if (Language2Util.isRtl()) {
                // reverse() works in place on colors. In left-to-right layouts the middle stop
                // sits at 0.6. Reversed, it sits at 0.4, which is 1 − 0.6, so the gradient is an
                // exact mirror.
                colors.reverse()
                floatArrayOf(0f, 0.4f, 1f)
            } else {
                floatArrayOf(0f, 0.6f, 1f)
            }
        findViewById<FilletLabelTriangLayout>(R.id.ftl_guide_mic_title).filletViewModel.positions =
                    positions
        findViewById<FilletLabelTriangLayout>(R.id.ftl_guide_mic_title).filletViewModel.colors =
                    colors
        findViewById<FilletLabelTriangLayout>(R.id.ftl_guide_mic_title).setOnClickListener {
            sendGift?.invoke()
        }
    }


    fun setTitle(text:String){
        findViewById<FakeBoldTextView>(R.id.tv_guide_mic_title).text=text

    }

    fun startAnim() {
        animY.start()
        animScaleXinX.start()
        animScaleXinY.start()
    }


    fun outAnim() {
        // This is a view Animation, separate from the ObjectAnimators. Its end is handled by the
        // listener set in init.
        startAnimation(animatorStop);
    }

    fun hide(isRemove: Boolean) {
        // Cancelling an ObjectAnimator leaves its property at its current value, so translationY
        // and scale may stay partway through a cycle.
        animatorStop.cancel()
        animY.cancel()
        animScaleXinX.cancel()
        animScaleXinY.cancel()
        if (isRemove) (parent as ViewGroup).removeView(this)
    }

    override fun onDetachedFromWindow() {
        // false, because the view is already leaving its parent here.
        hide(false)
        super.onDetachedFromWindow()
    }

}
