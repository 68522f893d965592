/*
 * Shows a banner with a user's name and avatar, then shrinks it toward that user's mic seat and
 * hides it. setdata resets the banner's transform, stores the json and starts a Timer that ticks
 * once a second on this view's message queue. When the count runs out, the Timer records the
 * screen positions of the banner and of the target mic view in location and locationMore, and
 * startMyAnimation reads them.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.json.live.PkFristBloodJson
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

class PkFristBloodView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Reposts the current timer field rather than this. With Timer(3) posted at once, runs bring
     * time to 2, 1, then 0, so the animation starts about two seconds after setdata.
     */
    inner class Timer(var time: Int) : Runnable {
        override fun run() {
            time--;
            if (time > 0) {
                postDelayed(timer, 1000)
            } else {
                removeCallbacks(timer);
                // The transform was reset in setdata, so this reads the banner's resting position.
                findViewById<FrameLayout>(R.id.layout_sheet_dialog).getLocationOnScreen(location)
                // Assumes the hosting context is a LiveRoomActivity.
                val liveContentView = (context as LiveRoomActivity).liveContentView
                val pkRoomView = liveContentView?.pkRoomView
                // If there is no pkRoomView or mic view, locationMore keeps its previous values,
                // which are zeros at first.
                if (null != pkRoomView) {
                    val vipMicView = pkRoomView.getVipMicView(data?.first_user?.mid
                            ?: 0L)
                    vipMicView?.getLocationOnScreen(locationMore)
                }
                startMyAnimation()
            }
        }
    }

    var timer: Timer? = null

    init {
        inflate(context, R.layout.sheet_pk_frist_blood, this)
    }

    /**
     * Banner's top-left on screen; locationMore holds the mic view's top-left.
     */
    val location = IntArray(2)
    val locationMore = IntArray(2)

    /**
     * The background image is loaded only while the view is visible and released otherwise,
     * including when the animation ends with GONE.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            findViewById<ImageView>(R.id.iv_bg).setImageResource(R.drawable.ic_frist_blood)
        } else {
            findViewById<ImageView>(R.id.iv_bg).setImageDrawable(null)
        }
    }

    var data: PkFristBloodJson? = null
    fun setdata(json: PkFristBloodJson) {
        findViewById<FilletTextView>(R.id.user_name).text = json.first_user?.name
        findViewById<AvatarView>(R.id.user_icon).setAvatar(json.first_user?.avatar)
        // Cancels any pending countdown so a repeated call restarts it.
        removeCallbacks(timer)
        timer = Timer(3)
        postDelayed(timer, 0)
        // Clears the offset and scale left by the previous fly-out.
        findViewById<FrameLayout>(R.id.layout_sheet_dialog).translationX = 0f
        findViewById<FrameLayout>(R.id.layout_sheet_dialog).translationY = 0f
        findViewById<FrameLayout>(R.id.layout_sheet_dialog).scaleX = 1f
        findViewById<FrameLayout>(R.id.layout_sheet_dialog).scaleY = 1f
        data = json;
        liveEvent(context, "show", "first_success", hashMapOf())
    }

    private fun startMyAnimation() {
        //偏移的动画数值
        val valueXs = floatArrayOf(0f, locationMore[0] + UIUtils.dpToPxF(20f) - (findViewById<FrameLayout>(R.id.layout_sheet_dialog).width / 2 + location[0]))
        // Moves the banner's centre to the mic view's corner plus 20dp. For example, with
        // locationMore[0]=300, 20dp=60px, width 400 and location[0]=40, the move is
        // 300+60-(200+40)=120.
        val objectAnimatorX: ObjectAnimator = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.layout_sheet_dialog), "translationX", *valueXs)
        objectAnimatorX.setDuration(500)
        objectAnimatorX.start()
        // Only this X animator hides the view when it finishes; all four animations last 500ms.
        objectAnimatorX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                visibility = GONE;
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        //偏移的动画数值
        val valueYs = floatArrayOf(0f, locationMore[1] + UIUtils.dpToPxF(20f) - (findViewById<FrameLayout>(R.id.layout_sheet_dialog).height / 2 + location[1]))
        val objectAnimatorY: ObjectAnimator = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.layout_sheet_dialog), "translationY", *valueYs)
        objectAnimatorY.setDuration(500)
        objectAnimatorY.start()

        //缩放的动画数值
        val scaleXs = floatArrayOf(1f, 0.2f)
        // Shrinks the banner to 20% around its default centre pivot, so the centre stays on the
        // computed target.
        val objectAnimatorSX: ObjectAnimator = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.layout_sheet_dialog), "scaleX", *scaleXs)
        objectAnimatorSX.setDuration(500)
        objectAnimatorSX.start()
        //缩放的动画数值
        val scaleYs = floatArrayOf(1f, 0.2f)
        val objectAnimatorSY: ObjectAnimator = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.layout_sheet_dialog), "scaleY", *scaleYs)
        objectAnimatorSY.setDuration(500)
        objectAnimatorSY.start()
    }


}
