/*
 * Shows the result of a PK cure task: a text line and an avatar from a PkRoomMedicalBoxResJson,
 * then, after a short countdown, flies one or two cure icons onto the left or right VIP mic of the
 * PK room and hides itself. setData is the entry point: it fills the views, resets the icon
 * transforms and starts the Timer runnable. When the Timer reaches zero it measures screen
 * positions and picks targets by res. startMyAnimation turns the stored source and target
 * positions into move-and-shrink animations. location, locationMore and the atView size fields are
 * shared scratch state, written just before each animation.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.json.live.PkRoomMedicalBoxResJson
import com.global.base.utils.Language2Util
import com.global.live.room.R
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

class PkCureTaskFinishView(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

    /**
     * Screen position of the icon being flown, written by Timer right before each startMyAnimation
     * call.
     */
    val location = IntArray(2)
    /**
     * Screen position of the target mic's top-left corner; atViewHigh and atViewWidth hold that
     * target's size, or 0 when the mic view is null.
     */
    val locationMore = IntArray(2)
    var atViewHigh = 0
    var atViewWidth = 0
    var pkRoomMedicalBoxResJson: PkRoomMedicalBoxResJson? = null
    /**
     * Set to the same object as pkRoomMedicalBoxResJson; this is the copy Timer reads to choose
     * the target.
     */
    var mdata: PkRoomMedicalBoxResJson? = null
    /**
     * Pending countdown, kept so setData can cancel it before starting a new one.
     */
    var timer: Timer? = null
    fun setImage() {
        findViewById<ImageView>(R.id.iv_cure_task).setImageResource(R.drawable.ic_pk_cure_over)
        findViewById<ImageView>(R.id.iv_cure_task1).setImageResource(R.drawable.ic_pk_cure_over)
    }

    fun setData(data: PkRoomMedicalBoxResJson) {
        this.pkRoomMedicalBoxResJson = data
        findViewById<FilletTextView>(R.id.tv_get_cure_task).text = Language2Util.getStrByLanguage(this.pkRoomMedicalBoxResJson?.res_content)
                ?: ""
        findViewById<AvatarView>(R.id.ic_get_cure_task).setAvatar(this.pkRoomMedicalBoxResJson?.medical_user?.avatar)
        // Cancels any countdown from an earlier setData, so only the newest Timer reaches zero and
        // animates.
        removeCallbacks(timer)
        // With 3 and an immediate post, run fires at 0 ms (3 to 2), 1000 ms (2 to 1) and 2000 ms
        // (1 to 0), so the icons start flying about two seconds after setData.
        timer = Timer(3)
        this.postDelayed(timer, 0)
        // Clears the offset and the 0.2 scale left by a previous fly-out.
        resetView()
        mdata = data
        setImage()
    }

    fun resetView() {
        findViewById<ImageView>(R.id.iv_cure_task).translationX = 0f
        findViewById<ImageView>(R.id.iv_cure_task).translationY = 0f
        findViewById<ImageView>(R.id.iv_cure_task).scaleX = 1f
        findViewById<ImageView>(R.id.iv_cure_task).scaleY = 1f
        findViewById<ImageView>(R.id.iv_cure_task1).translationX = 0f
        findViewById<ImageView>(R.id.iv_cure_task1).translationY = 0f
        findViewById<ImageView>(R.id.iv_cure_task1).scaleX = 1f
        findViewById<ImageView>(R.id.iv_cure_task1).scaleY = 1f
    }

    /**
     * Moves the icon so its center lands on the target's center while it shrinks to 0.2, all over
     * 500 ms. End values are computed now, so callers may overwrite the shared location fields
     * afterward. Example: target left 100 and width 60, icon left 300 and width 40 give
     * translationX 100 + 30 - (300 + 20) = -190. The size halves use integer division.
     */
    private fun startMyAnimation(view: ImageView) {
        val translationX = ObjectAnimator.ofFloat(
                view, "translationX", 0f,
                locationMore[0].toFloat() + atViewWidth / 2 - (location[0].toFloat() + view.width / 2)
        )
        translationX.duration = 500
        translationX.start()
        // When the horizontal move ends, the whole view is hidden, not just the icon.
        translationX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                this@PkCureTaskFinishView.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

        val translationY = ObjectAnimator.ofFloat(
                view, "translationY", 0f,
                locationMore[1].toFloat() + atViewHigh / 2 - (location[1] + view.height / 2)
        )
        translationY.duration = 500
        translationY.start()

        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.2f)
        scaleX.duration = 500
        scaleX.start()

        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.2f)
        scaleY.duration = 500
        scaleY.start()
    }

    inner class Timer(var time: Int) : Runnable {
        override fun run() {
            time--
            if (time > 0) {
                // Reposts the outer timer field rather than this, so the countdown continues
                // through whichever Timer setData stored last.
                postDelayed(timer, 1000)
            } else {
                this@PkCureTaskFinishView.removeCallbacks(this@PkCureTaskFinishView.timer)
                // The source position is measured here, after layout, rather than in setData.
                this@PkCureTaskFinishView.findViewById<ImageView>(R.id.iv_cure_task).getLocationOnScreen(location)
                // The second icon stays hidden unless case 3 shows it again.
                this@PkCureTaskFinishView.findViewById<ImageView>(R.id.iv_cure_task1).visibility = View.INVISIBLE
                // The view's context must be a LiveRoomActivity; any other context throws here.
                val liveContentView = (this@PkCureTaskFinishView.context as LiveRoomActivity).liveContentView
                liveContentView?.run {
                    // Fly the icon to the left mic (1), the right mic (2) or both (3)
                    when (mdata?.res) {
                        1 -> {
                            pkRoomView?.vipMicLeft?.getLocationOnScreen(locationMore)
                            atViewHigh = pkRoomView?.vipMicLeft?.height ?: 0
                            atViewWidth = pkRoomView?.vipMicLeft?.width ?: 0
                            val view = this@PkCureTaskFinishView.findViewById<ImageView>(R.id.iv_cure_task)
                            this@PkCureTaskFinishView.startMyAnimation(view)
                        }
                        2 -> {
                            pkRoomView?.vipMicRight?.getLocationOnScreen(locationMore)
                            atViewHigh = pkRoomView?.vipMicRight?.height ?: 0
                            atViewWidth = pkRoomView?.vipMicRight?.width ?: 0
                            val view = this@PkCureTaskFinishView.findViewById<ImageView>(R.id.iv_cure_task)
                            this@PkCureTaskFinishView.startMyAnimation(view)
                        }
                        // Animates the first icon to the left mic, then reuses location,
                        // locationMore and the size fields for the second icon and the right mic.
                        // This works because the first startMyAnimation call already captured its
                        // end values.
                        3 -> {
                            pkRoomView?.vipMicLeft?.getLocationOnScreen(locationMore)
                            atViewHigh = pkRoomView?.vipMicLeft?.height ?: 0
                            atViewWidth = pkRoomView?.vipMicLeft?.width ?: 0
                            val view = this@PkCureTaskFinishView.findViewById<ImageView>(R.id.iv_cure_task)
                            this@PkCureTaskFinishView.startMyAnimation(view)
                            this@PkCureTaskFinishView.findViewById<ImageView>(R.id.iv_cure_task1).visibility = View.VISIBLE
                            this@PkCureTaskFinishView.findViewById<ImageView>(R.id.iv_cure_task1).getLocationOnScreen(location)
                            pkRoomView?.vipMicRight?.getLocationOnScreen(locationMore)
                            atViewHigh = pkRoomView?.vipMicRight?.height ?: 0
                            atViewWidth = pkRoomView?.vipMicRight?.width ?: 0
                            val view1 = this@PkCureTaskFinishView.findViewById<ImageView>(R.id.iv_cure_task1)
                            this@PkCureTaskFinishView.startMyAnimation(view1)
                        }
                    }
                }
            }
        }

    }

    init {
        // Inflates the layout whose iv_cure_task, iv_cure_task1, text and avatar views every other
        // method looks up by id.
        inflate(context, R.layout.sheet_pk_cure_task_finish, this)
    }
}
