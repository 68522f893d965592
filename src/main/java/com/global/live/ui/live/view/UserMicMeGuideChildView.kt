/*
 * Shows a guide bubble whose title sits on a three-colour gradient background, and animates it
 * until it is dismissed. During construction it inflates the layout, builds two endless 1600 ms
 * animators and sets the gradient, mirrored for right-to-left layouts. startAnim starts both
 * animators and schedules a fade-out after six seconds. outAnim runs that fade early.
 * hide(isRemove) cancels every animation and the pending timer, and can also detach the view.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.global.base.utils.ColorUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.RtlImageView
import kotlinx.android.synthetic.main.layout_user_mic_me_guide_child.view.*

class UserMicMeGuideChildView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseUserMicGuideChildView(context, attrs, defStyleAttr) {
    var hide: (() -> Unit)? = null

    // Ten dp converted to pixels, computed on first use; it is the travel distance of both
    // animators.
    val dpf10 by lazy {  UIUtils.dpToPxF(10f) }

    var animY:ObjectAnimator
    val animMusX:ObjectAnimator
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_mic_me_guide_child, this)
        // Over 1600 ms the whole view moves 10 dp down and back up, and this repeats until it is
        // cancelled.
        animY = ObjectAnimator.ofFloat(this@UserMicMeGuideChildView, "translationY", 0f,dpf10, 0f).apply {
            duration = 1600
            repeatCount = ValueAnimator.INFINITE
        }
        // The music icon moves 10 dp toward the start edge and back: -dpf10 (left) in
        // left-to-right layouts, +dpf10 (right) in right-to-left ones.
        animMusX = ObjectAnimator.ofFloat(findViewById<RtlImageView>(R.id.iv_guide_mus), "translationX", 0f,if (Language2Util.isRtl())dpf10 else -dpf10, 0f).apply {
            duration = 1600
            repeatCount = ValueAnimator.INFINITE
        }
        ftl_guide_mic_title.filletViewModel.setTriangleMatch(2)
        var colors = intArrayOf(
            ColorUtils.parseColor("#898BFF"),
            ColorUtils.parseColor("#F356FF"),
            ColorUtils.parseColor("#FF5D5D")
        )
        val position:FloatArray
        // Mirror the gradient for right-to-left layouts
        if (Language2Util.isRtl()) {
            colors.reverse()
            // The left-to-right stops 0, 0.6, 1 put the middle colour at 60 %; with the colours
            // reversed, 0.4 = 1 − 0.6 puts it at the mirrored point.
            position = floatArrayOf(0f,0.4f,1f)
        }else{
            position = floatArrayOf(0f,0.6f,1f)
        }

        ftl_guide_mic_title.filletViewModel.setPositions(position)

        ftl_guide_mic_title.filletViewModel.setColors(colors)
    }

    fun setTitle(text:String){
        tv_guide_mic_title.text = text
    }
    override fun startAnim() {
        // Fades the view out after 6000 ms unless outAnim or hide removes this callback first.
        postDelayed(outGuideViewRun,1000*6)
        animY?.start()
        animMusX?.start()
    }

    // A 200 ms fade; at its end the view is set GONE before hide() is called.
    private var animatorStop  = AlphaAnimation(1f,0f).apply {
        duration = 200
        setAnimationListener(object :Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                visibility = GONE
                hide()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

        })
    }
    var outGuideViewRun = Runnable {
        outAnim()
    }
    fun outAnim() {
        // Clears the pending timer so a manual dismissal and the six-second one do not both start
        // the fade.
        removeCallbacks(outGuideViewRun)
        startAnimation(animatorStop)
    }


    // With isRemove false the animations and timer stop but the view stays attached as it is; with
    // true the hide callback runs first, then the view leaves its parent if it has one.
    override fun hide(isRemove:Boolean) {
        animatorStop?.cancel()
        animY?.cancel()
        animMusX?.cancel()
        removeCallbacks(outGuideViewRun)
        if (isRemove){
            hide?.invoke()
            if (parent!=null){
                (parent as ViewGroup).removeView(this)
            }
        }
    }
}
