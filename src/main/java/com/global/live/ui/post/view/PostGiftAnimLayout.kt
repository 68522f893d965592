/*
 * Plays a short pop-in and fade-out animation of a gift image on a square view centred in this
 * layout. show loads the image from a URL and show1 from a resource. Both cancel any running
 * animators and pending steps, then start animScale, which posts runnableOne, runnableTwo and
 * runnableThree in turn. The three animator fields always hold the most recent animator of each
 * kind, so cancel and destroy can stop whichever step is currently running.
 */
package com.global.live.ui.post.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.global.base.utils.UIUtils
import com.global.live.widget.WebImageView

class PostGiftAnimLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * The constructor casts the context to Activity, so creating this view with any other kind of
     * context throws ClassCastException.
     */
    var rootView: ViewGroup = getActivityRootView(context as Activity) // 背景目标view
    var wivGift: WebImageView // gift动画view
    var animScaleX: ObjectAnimator? = null
    var animScaleY: ObjectAnimator? = null
    var animAlpha: ObjectAnimator? = null

    init {
        wivGift = WebImageView(context)
        // The gift image is a fixed 140dp square, centred whatever size this layout has.
        val params = LayoutParams(UIUtils.dpToPx(140f), UIUtils.dpToPx(140f))
        params.gravity = Gravity.CENTER
        addView(wivGift, params)
    }

    /**
     * 显示动画
     */
    fun show(url: String) {
        // An empty URL returns before the cleanup below, so a gift animation that is already
        // running keeps playing.
        if (url.isEmpty()) return
        //提前清理
        animScaleX?.cancel()
        animScaleY?.cancel()
        animAlpha?.cancel()
        removeCallbacks(runnableOne)
        removeCallbacks(runnableTwo)
        removeCallbacks(runnableThree)
        animScale()

        wivGift.setImageURI(url)
    }
    /**
     * 显示动画
     */
    fun show1(resourceId:Int) {

        //提前清理
        animScaleX?.cancel()
        animScaleY?.cancel()
        animAlpha?.cancel()
        removeCallbacks(runnableOne)
        removeCallbacks(runnableTwo)
        removeCallbacks(runnableThree)
        animScale()
        wivGift.setActualImageResource(resourceId)
    }

    /**
     * Scale
     */
    private fun animScale() {
        animScaleX = ObjectAnimator.ofFloat(wivGift, "scaleX", 0.5f, 1.2f)
        animScaleX?.setDuration(200)
        animScaleX?.start()
        animScaleY = ObjectAnimator.ofFloat(wivGift, "scaleY", 0.5f, 1.2f)
        animScaleY?.setDuration(200)
        animScaleY?.start()
        animAlpha = ObjectAnimator.ofFloat(wivGift, "alpha", 0.5f, 1.2f)
        animAlpha?.setDuration(200)
        animAlpha?.start()
        // Timeline from a call at 0ms: grow to 1.2 until 200ms, shrink to 0.9 until 400ms, settle
        // to 1 until 440ms, then fade from 600ms to 800ms.
        this.postDelayed(runnableOne, 200)
    }

    /**
     * 动画一
     */

    val runnableOne = Runnable {
        animScaleX = ObjectAnimator.ofFloat(wivGift, "scaleX", 1.2f, 0.9f)
        animScaleX?.setDuration(200)
        animScaleX?.start()
        animScaleY = ObjectAnimator.ofFloat(wivGift, "scaleY", 1.2f, 0.9f)
        animScaleY?.setDuration(200)
        animScaleY?.start()
        this.postDelayed(runnableTwo, 200)
    }

    /**
     * 动画二
     */
    val runnableTwo = Runnable {
        animScaleX = ObjectAnimator.ofFloat(wivGift, "scaleX", 0.9f, 1f)
        animScaleX?.setDuration(40)
        animScaleX?.start()
        animScaleY = ObjectAnimator.ofFloat(wivGift, "scaleY", 0.9f, 1f)
        animScaleY?.setDuration(40)
        animScaleY?.start()
        // This delay is 200ms although this step's animation lasts only 40ms, so the image stays
        // at full size for about 160ms before it fades.
        this.postDelayed(runnableThree, 200)
    }

    /**
     * 动画三
     */
    val runnableThree = Runnable {
        // The fade ends at alpha 0, so the image stays invisible until the next show or show1
        // call.
        animAlpha = ObjectAnimator.ofFloat(wivGift, "alpha", 1f, 0F)
        animAlpha?.setDuration(200)
        animAlpha?.start()
    }

    /**
     * Call this when the view goes away so that no posted step runs and starts new animators
     * afterwards.
     */
    fun destroy() {
        // Remove pending callbacks and cancel animations
        removeCallbacks(runnableOne)
        removeCallbacks(runnableTwo)
        removeCallbacks(runnableThree)
        animScaleX?.cancel()
        animScaleY?.cancel()
        animAlpha?.cancel()
    }

    /**
     * 获取Activity的内容根View
     */
    private fun getActivityRootView(activity: Activity): ViewGroup {
        return activity.findViewById(android.R.id.content) as ViewGroup
    }
}
