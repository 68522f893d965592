/*
 * Announces the start of a PK cure task: shows the task text from a PkMedicalBoxStartJson, then,
 * after a short countdown, flies the shrinking cure icon toward the pk_cure_task view of the
 * room's content view and hides itself. setdata fills the text, resets the icon and starts the
 * Timer. The Timer measures the icon and target screen positions into location and locationMore,
 * and startMyAnimation builds the animations from them. When the move ends, unless the room type
 * is 1001, it opens a PkCureTaskInfoSheet at the target's y and calls setCureStart on the content
 * view.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.json.live.PkMedicalBoxStartJson
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.sheet.PkCureTaskInfoSheet
import com.global.live.widget.fillet.FilletTextView

class PkCureTaskView(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

    val location = IntArray(2)
    val locationMore = IntArray(2)
    var pkMedicalBoxStartJson: PkMedicalBoxStartJson? = null
    var timer: Timer? = null
    /**
     * Sets the icon drawable when the view becomes visible and clears it otherwise, so the image
     * is held only while the view can be seen.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            findViewById<ImageView>(R.id.iv_cure_task).setImageResource(R.drawable.ic_pk_cure_over)
        } else {
            findViewById<ImageView>(R.id.iv_cure_task).setImageDrawable(null)
        }
    }

    fun setdata(data: PkMedicalBoxStartJson) {
        // Clears the offset and the 0.2 scale left by a previous fly-out before the view is
        // reused.
        this.findViewById<ImageView>(R.id.iv_cure_task).translationX = 0f
        this.findViewById<ImageView>(R.id.iv_cure_task).translationY = 0f
        this.findViewById<ImageView>(R.id.iv_cure_task).scaleX = 1f
        this.findViewById<ImageView>(R.id.iv_cure_task).scaleY = 1f
        this.pkMedicalBoxStartJson = data
        findViewById<FilletTextView>(R.id.tv_cure_task).text = Language2Util.getStrByLanguage(this.pkMedicalBoxStartJson?.content)
                ?: ""
        // A pending Timer from an earlier call is cancelled first. With 3, the animation then
        // starts about 2000 ms after setdata: runs at 0, 1000 and 2000 ms.
        this.removeCallbacks(timer)
        timer = Timer(3)
        this.postDelayed(timer, 0)
    }


    /**
     * Aims the icon's center at a point 20 dp right of and below the target's top-left corner.
     * Example with 20 dp as 60 px: target x 100, icon x 300 and icon width 40 give translationX
     * 100 + 60 - (300 + 20) = -160.
     */
    private fun startMyAnimation() {
        val translationX = ObjectAnimator.ofFloat(
                this.findViewById<ImageView>(R.id.iv_cure_task), "translationX", 0f,
                locationMore[0].toFloat() + UIUtils.dpToPx(20f) - (location[0].toFloat() + this.findViewById<ImageView>(R.id.iv_cure_task).width / 2)
        )
        translationX.duration = 500
        translationX.start()
        translationX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                this@PkCureTaskView.visibility = View.GONE
                if (RoomInstance.getInstance().type != 1001) {
                    // The sheet is built only when the description resolves to non-null text; the
                    // target's screen y is passed to it.
                    val pkCureTaskInfoSheet = Language2Util.getStrByLanguage(pkMedicalBoxStartJson?.medical_desc)?.let {
                        PkCureTaskInfoSheet(this@PkCureTaskView.context as Activity, locationMore[1], it)
                    }
                    pkCureTaskInfoSheet?.showOption()
                    // Requires a LiveRoomActivity context, as in Timer.
                    val liveContentView = (this@PkCureTaskView.context as LiveRoomActivity).liveContentView
                    liveContentView?.run {
                        this.setCureStart()
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

        val translationY = ObjectAnimator.ofFloat(
                this.findViewById<ImageView>(R.id.iv_cure_task), "translationY", 0f,
                locationMore[1].toFloat() + UIUtils.dpToPx(20f) - (location[1] + this.findViewById<ImageView>(R.id.iv_cure_task).height / 2)
        )
        translationY.duration = 500
        translationY.start()

        val scaleX = ObjectAnimator.ofFloat(this.findViewById<ImageView>(R.id.iv_cure_task), "scaleX", 1f, 0.2f)
        scaleX.duration = 500
        scaleX.start()

        val scaleY = ObjectAnimator.ofFloat(this.findViewById<ImageView>(R.id.iv_cure_task), "scaleY", 1f, 0.2f)
        scaleY.duration = 500
        scaleY.start()
    }

    inner class Timer(var time: Int) : Runnable {
        override fun run() {
            time--
            if (time > 0) {
                postDelayed(timer, 1000)
            } else {
                this@PkCureTaskView.removeCallbacks(this@PkCureTaskView.timer)
                this@PkCureTaskView.findViewById<ImageView>(R.id.iv_cure_task).getLocationOnScreen(location)
                // The view's context must be a LiveRoomActivity; any other context throws here.
                val liveContentView = (this@PkCureTaskView.context as LiveRoomActivity).liveContentView

                liveContentView?.run {
                    // If the content view or pk_cure_task is null, locationMore keeps its earlier
                    // values, or zeros on first use, and the icon flies there.
                    pk_cure_task?.getLocationOnScreen(locationMore)
                }
                this.run {
                    this@PkCureTaskView.startMyAnimation()
                }
            }
        }

    }

    init {
        // Inflates the layout whose iv_cure_task and tv_cure_task views the other methods look up
        // by id.
        inflate(context, R.layout.sheet_pk_cure_task, this)
    }
}
