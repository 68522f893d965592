/*
 * Plays a non-cancelable countdown sheet showing 3, 2, 1 at one-second steps, then a downloaded
 * picture, and closes itself. Showing the sheet posts animRunnable, which reposts itself each
 * second while the shared counter time steps down. Each digit gets its own grow-and-fade cycle
 * from animTime and two delayed runnables. After the last digit the timer image is hidden, the
 * picture is shown, and animEndRunnable dismisses one second later.
 */
package com.global.live.ui.sheet

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.download.DownloaderAssets
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class RoomPkAnimSheet(activity: Activity) : BaseCenterSheet(activity), View.OnClickListener {
    init {
        // Back press and outside taps do nothing, so the timed dismiss is the only way the sheet
        // closes.
        setCancelable(false)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_room_pk_anim
    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        post(animRunnable)
        return super.showOption(rootView, isTop, isShowNav)
    }

    /**
     * Read before the decrement: 3, 2 and 1 pick a digit, and any other value runs the finishing
     * branch.
     */
    var time = 3
    val animRunnable = object : Runnable {
        override fun run() {
            when(time){
                3->{
                    animTime(R.drawable.ic_pk_anim_3)
                    postDelayed(this,1000)
                }
                2->{
                    animTime(R.drawable.ic_pk_anim_2)
                    postDelayed(this,1000)
                }
                1->{
                    animTime(R.drawable.ic_pk_anim_1)
                    postDelayed(this,1000)
                }
                else->{
                    findViewById<ImageView>(R.id.iv_time).visibility = View.INVISIBLE
                    DownloaderAssets.setPicInView(findViewById(R.id.iv_anim),10019L)
                    postDelayed(animEndRunnable, 1000)
                }
            }
            time--
        }
    }
    val animEndRunnable = Runnable {
        dismiss()
    }

    /**
     * One digit's timeline: it grows from half size over 0–500 ms and fades in over 0–150 ms, then
     * shrinks over 500–1000 ms and fades out over 850–1000 ms. It is fully hidden just as the next
     * one-second tick starts.
     */
    fun animTime(resId: Int) {
        findViewById<ImageView>(R.id.iv_time).setImageResource(resId)
        var oa = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_time), "scaleX", 0.5f, 1f)
        oa.setDuration(500)
        oa.start()
        var oa1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_time), "scaleY", 0.5f, 1f)
        oa1.setDuration(500)
        oa1.start()
        var oa2 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_time), "alpha", 0f, 1f)
        oa2.setDuration(150)
        oa2.start()
        postDelayed(animOutScaleRunnable,500)
        postDelayed(animOutAlphaRunnable,850)
    }
    val animOutScaleRunnable = Runnable {
        var oa = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_time), "scaleX", 1f, 0.5f)
        oa.setDuration(500)
        oa.start()
        var oa1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_time), "scaleY", 1f, 0.5f)
        oa1.setDuration(500)
        oa1.start()
    }
    val animOutAlphaRunnable = Runnable {
        var oa2 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_time), "alpha", 1f, 0f)
        oa2.setDuration(150)
        oa2.start()
    }

    override fun performDismiss() {
        super.performDismiss()
    }

    override fun onClick(v: View?) {

    }
}
