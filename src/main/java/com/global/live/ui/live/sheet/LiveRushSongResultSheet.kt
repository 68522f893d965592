/*
 * Shows a non-cancelable centered sheet with a challenge result: a result of exactly 1 picks the
 * success Lottie, text and sound, and anything else, including null, picks the failure set.
 * Delayed runnables stagger the effects: the sound plays at 200 ms and the result text appears at
 * 400 ms. The sheet dismisses at 2000 ms, or earlier if the Lottie animation ends first. Detaching
 * from the window cancels the pending text and sound runnables.
 */
package com.global.live.ui.live.sheet

import android.animation.Animator
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.global.base.download.DownloaderAssets
import com.global.base.downloadData.UseLoadResource
import com.global.base.utils.SVGAUtil
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class LiveRushSongResultSheet(activity: Activity, result: Long? = 1L) : BaseCenterSheet(activity) {

    /**
     * Posted 400 ms after init, this makes the result text and its frame visible; until then they
     * keep the visibility set in the layout.
     */
    private val showMes = Runnable {
        val mTvResult = findViewById<AutoResizeTextView>(R.id.tv_result)
        val message = findViewById<FrameLayout>(R.id.fl_result)
        mTvResult.visibility = View.VISIBLE
        message.visibility = View.VISIBLE
    }
    /**
     * Loads the resource through UseLoadResource and passes the reported file path to
     * RoomInstance.playEffect with the same id; if loading fails, no sound plays.
     */
    private val playSoundSuccess = Runnable {
        UseLoadResource.loadResource1(
            10010L,
            object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String) {
                    RoomInstance.getInstance().playEffect(path, 10010)
                }

                override fun onError() {
                }
            })
    }
    /**
     * Failure counterpart of playSoundSuccess, using one id both for loading and for playEffect.
     */
    private val playSoundFail = Runnable {
        UseLoadResource.loadResource1(
            10011L,
            object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String) {
                    RoomInstance.getInstance().playEffect(path, 10011)
                }

                override fun onError() {}
            })
    }
    /**
     * Fallback dismissal posted at 2000 ms, which closes the sheet even if the Lottie end callback
     * never arrives.
     */
    private val closeSheet = Runnable { dismiss() }

    init {
        setCancelable(false)
        setInterceptTouchEvent(false)
        // Example: result = 1L takes the else branch as success, while null, 0L or 2L all land
        // here as failure.
        if (null == result || result != 1L) {
            val view = findViewById<LottieAnimationView>(R.id.lav_result)
            DownloaderAssets.loadAndStartLottie(context, view, 10065L)
            findViewById<AutoResizeTextView>(R.id.tv_result).text = resources.getString(R.string.Challenge_fail)
            postDelayed(playSoundFail, 200)
        } else {
            val view = findViewById<LottieAnimationView>(R.id.lav_result)
            DownloaderAssets.loadAndStartLottie(context, view, 10064L)
            findViewById<AutoResizeTextView>(R.id.tv_result).text = resources.getString(R.string.Challenge_success)
            postDelayed(playSoundSuccess, 200)
        }
        // The animation end and closeSheet both call dismiss, so the sheet closes at whichever
        // comes first.
        findViewById<LottieAnimationView>(R.id.lav_result).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        postDelayed(showMes, 400)
        postDelayed(closeSheet, 2000)
    }

    /**
     * Removes the pending text and sound runnables so they cannot run after the sheet leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(showMes)
        removeCallbacks(playSoundFail)
        removeCallbacks(playSoundSuccess)
    }

    override fun getLayoutResId() = R.layout.sheet_rush_song_result
}
