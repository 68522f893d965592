/*
 * Plays a short singer level-up show in a centered sheet: the previous level icon pops in and
 * fades out, then the new icon bounces, with an optional Lottie layer and sound. Showing the sheet
 * first fetches the sound, then starts a chain of Runnables, each posting the next after 200 ms
 * and reusing the shared animator fields. When the last scale finishes, the sheet closes and opens
 * KtvRoomSingerUpSheet with the same JSON. Dismissing earlier cancels the animators currently held
 * and removes any pending steps.
 */
package com.global.live.ui.sheet

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.KtvSingerUpOrDownJson
import com.global.base.utils.FileUtil
import com.global.base.utils.SVGAUtil
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.sheet.KtvRoomSingerUpSheet
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.RatioLayout
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 歌手升级动画
 */
class SingerUpAnimSheet(val activity: Activity, val levelUpJson: KtvSingerUpOrDownJson?) : BaseCenterSheet(activity) {
    /**
     * Shared by every step; each step overwrites it with a new animator, so only the latest one
     * stays reachable for cancel in performDismiss.
     */
    var animScaleX: ObjectAnimator? = null
    var animScaleY: ObjectAnimator? = null
    var animAlphaTop: ObjectAnimator? = null
    /**
     * Holds the fade of the old icon started in runnableTwo.
     */
    var animAlphaImg: ObjectAnimator? = null
    var animAlphaText: ObjectAnimator? = null
    /**
     * Set once the final bounce ends; until then taps on the card are ignored.
     */
    var isAnimEnd = false
    override fun getLayoutResId(): Int? {
        return R.layout.dialog_singer_up_anim
    }

    // Downloads and plays the level-up sound first, the animation starts once it is available or
    // its download has failed
    private fun playMusic() {
        // Sound is fetched only if a URL is given and room effect audio is on; otherwise the
        // animation starts at once without waiting.
        if (!TextUtils.isEmpty(levelUpJson?.sound) && RoomInstance.instance.isEffectOpenAudio()) {
            Observable.unsafeCreate<String> { subscriber ->
                SVGAUtil.loadAssetSongEffortFromURL(levelUpJson?.sound, null, object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String?) {
                        subscriber.onNext(path)
                    }

                    // A failed download emits null, so the animation still starts, without the
                    // sound.
                    override fun onError() {
                        subscriber.onNext(null)
                    }
                })
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(

                    { path ->
                        if (FileUtil.exists(path)) {
                            RoomInstance.instance.playEffect(path)
                        }
                        // Runs for every emitted path, null included, so a missing file only drops
                        // the audio and never the animation.
                        startAnim()
                    },
                    {}
            )
        } else {
            startAnim()
        }

    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        // playMusic runs before the sheet is shown; when a sound is fetched, the animation begins
        // later on the main thread once the download callback emits.
        playMusic()
        return super.showOption(rootView, isTop, isShowNav)
    }

    /**
     * Step at 0 ms: the old icon grows from 0 (set in init) to 1.2 over 200 ms, and runnableOne is
     * posted for the moment it ends.
     */
    private fun startAnim() {
        animScaleX = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_old), "scaleX", 0f, 1.2f)
        animScaleX?.duration = 200
        animScaleX?.start()
        animScaleY = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_old), "scaleY", 0f, 1.2f)
        animScaleY?.duration = 200
        animScaleY?.start()
        postDelayed(runnableOne, 200)
    }

    /**
     * At 200 ms the old icon shrinks from 1.2 to 0.8, then two steps are posted for the same 400
     * ms mark so the old icon fades while the new one appears.
     */
    private val runnableOne = Runnable {
        animScaleX = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_old), "scaleX", 1.2f, 0.8f)
        animScaleX?.duration = 200
        animScaleX?.start()
        animScaleY = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_old), "scaleY", 1.2f, 0.8f)
        animScaleY?.duration = 200
        animScaleY?.start()
        postDelayed(runnableTwo, 200)
        postDelayed(runnableThree, 200)
    }
    private val runnableTwo = Runnable {
        animAlphaImg = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_old), "alpha", 1f, 0f)
        animAlphaImg?.duration = 200
        animAlphaImg?.start()
    }
    /**
     * At 400 ms the new icon grows from 0 to 1.5.
     */
    private val runnableThree = Runnable {
        animScaleX = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 0f, 1.5f)
        animScaleX?.duration = 200
        animScaleX?.start()

        animScaleY = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 0f, 1.5f)
        animScaleY?.duration = 200
        animScaleY?.start()
        postDelayed(runnableFour, 200)
    }
    /**
     * From 600 ms to 1200 ms these steps bounce the new icon 1.5 to 1.1, 1.1 to 1.5, 1.5 to 0.8
     * and 0.8 to 1.5, each lasting 200 ms and posting the next.
     */
    private val runnableFour = Runnable {
        animScaleX = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 1.5f, 1.1f)
        animScaleX?.duration = 200
        animScaleX?.start()
        animScaleY = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 1.5f, 1.1f)
        animScaleY?.duration = 200
        animScaleY?.start()
        postDelayed(runnableFive, 200)
    }
    private val runnableFive = Runnable {
        animScaleX = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 1.1f, 1.5f)
        animScaleX?.duration = 200
        animScaleX?.start()
        animScaleY = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 1.1f, 1.5f)
        animScaleY?.duration = 200
        animScaleY?.start()
        postDelayed(runnableSix, 200)
    }
    private val runnableSix = Runnable {
        animScaleX = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 1.5f, 0.8f)
        animScaleX?.duration = 200
        animScaleX?.start()
        animScaleY = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 1.5f, 0.8f)
        animScaleY?.duration = 200
        animScaleY?.start()
        postDelayed(runnableSeven, 200)
    }
    /**
     * Last step, ending near 1400 ms; no further Runnable is posted, and the end listener on the Y
     * animator finishes the show.
     */
    private val runnableSeven = Runnable {
        animScaleX = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 0.8f, 1.5f)
        animScaleX?.duration = 200
        animScaleX?.start()
        animScaleY = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 0.8f, 1.5f)
        animScaleY?.duration = 200
        animScaleY?.start()
        animScaleY?.addListener(object : Animator.AnimatorListener {
            // Replaces this sheet with KtvRoomSingerUpSheet and only now allows cancelling and
            // card taps.
            override fun onAnimationEnd(animation: Animator) {
                dismiss()
                KtvRoomSingerUpSheet(context as Activity, levelUpJson).showOption()
                isAnimEnd = true
                isCancelable = true
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
    }

    init {
        // Cancelling stays off until the last animation ends, where it is switched back on.
        isCancelable = false
        liveEvent("show", "level_up_ani")
        findViewById<WebImageView>(R.id.wiv_anim_old).setImageURI(levelUpJson?.previous_icon)
        findViewById<WebImageView>(R.id.wiv_anim_new).setImageURI(levelUpJson?.icon)
        // The Lottie layer is loaded only when a URL is present and runs on its own, apart from
        // the Runnable chain.
        levelUpJson?.lottie_url?.let {
            DownloaderAssets.loadUrlAndStartLottie(context, findViewById<SafeLottieAnimationView>(R.id.lottie_view), it)
        }

        // Both icons start hidden at scale 0 so nothing shows before startAnim, which may wait for
        // the sound download.
        findViewById<WebImageView>(R.id.wiv_anim_old).scaleX = 0f
        findViewById<WebImageView>(R.id.wiv_anim_old).scaleY = 0f
        findViewById<WebImageView>(R.id.wiv_anim_new).scaleX = 0f
        findViewById<WebImageView>(R.id.wiv_anim_new).scaleY = 0f

        findViewById<RatioLayout>(R.id.layout_sheet_dialog).setOnClickListener {
            // Before the end, taps on the card do nothing; after it, a tap dismisses and opens
            // KtvRoomSingerUpSheet.
            if (isAnimEnd) {
                dismiss()
                KtvRoomSingerUpSheet(context as Activity, levelUpJson).showOption()
            }
        }
    }

    override fun performDismiss() {
        // Cancels the animators currently held and drops every queued step, so no Runnable starts
        // new animations or reaches the hand-off after dismissal.
        animScaleX?.cancel()
        animScaleY?.cancel()
        animAlphaTop?.cancel()
        animAlphaImg?.cancel()
        animAlphaText?.cancel()
        removeCallbacks(runnableOne)
        removeCallbacks(runnableTwo)
        removeCallbacks(runnableThree)
        removeCallbacks(runnableFour)
        removeCallbacks(runnableFive)
        removeCallbacks(runnableSix)
        removeCallbacks(runnableSeven)
        super.performDismiss()
    }
}
