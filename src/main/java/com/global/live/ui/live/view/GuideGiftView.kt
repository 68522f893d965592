/*
 * Shows a bobbing guide bubble with a gradient label. When tapped, it calls showGift and then
 * dismisses itself: it fades out over 200 ms, becomes GONE, cancels its animators and removes
 * itself from its parent. Its animations, gradient and triangle setup match a bubble that only
 * forwards taps. It adds needTop, which flips the label and title around the X axis. Detaching
 * from the window calls hide(false), so the animators stop even when the view is removed some
 * other way.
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

class GuideGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var animatorStop: AlphaAnimation
    var animY: ObjectAnimator
    val animScaleXinX: ObjectAnimator
    val animScaleXinY: ObjectAnimator
    var needTop=false
    set(value) {
        field=value
        if (value){
            findViewById<FilletLabelTriangLayout>(R.id.ftl_guide_mic_title).rotationX=180f
            findViewById<FakeBoldTextView>(R.id.tv_guide_mic_title).rotationX=180f

        }
    }
    var triangleOffset :Int =0
    set(value) {
        // The initializer bypasses this setter, so the label view model is updated only on later
        // assignments.
        field=value
        findViewById<FilletLabelTriangLayout>(R.id.ftl_guide_mic_title).filletViewModel.triangleOffset=value
    }
    var showGift :(()->Unit)?=null
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_guide_gift, this)
        // Bobs the whole view 0 → 10dp → 0 every 1600 ms, endlessly, until hide cancels it.
        animY = ObjectAnimator.ofFloat(this, "translationY", 0f, UIUtils.dpToPxF(10f), 0f)
        animY.duration = 1600
        animY.repeatCount = ObjectAnimator.INFINITE
        animatorStop = AlphaAnimation(1f, 0f);
        animatorStop.duration = 200;
        animatorStop.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // GONE first, then hide() with its default of true cancels the animators and
                // removes the view. Removal detaches it, which runs hide(false) a second time.
                visibility = GONE
                hide()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        });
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
                    // Reverses colors in place and moves the middle stop from 0.6 to 0.4 (1 −
                    // 0.6), which mirrors the gradient exactly.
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
            // The callback runs first, while the bubble is still fully visible; the fade-out then
            // starts the dismissal chain.
            showGift?.invoke()
            outAnim()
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
        startAnimation(animatorStop);
    }

    /**
     * The default true lets the fade-end listener call hide() to both stop the animations and
     * detach the view.
     */
    fun hide(isRemove: Boolean = true) {
        animatorStop.cancel()
        animY.cancel()
        animScaleXinX.cancel()
        animScaleXinY.cancel()
        // The null check lets hide run without throwing when the view has no parent, for example
        // after it was already removed.
        if (isRemove && (parent!=null)) (parent as ViewGroup).removeView(this)
    }

    override fun onDetachedFromWindow() {
        hide(false)
        super.onDetachedFromWindow()
    }

}
