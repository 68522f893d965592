/*
 * Shows a game reward dialog with the reward count, a welcome line naming the room's current game
 * tag, and two Lottie animations. Opening it logs a show event. The content and the next button
 * wait for the background animation to pass 80%, or appear at once when there is no background
 * URL. The light animation hides itself when it ends, so only the background stays on screen.
 */
package com.global.live.ui.live.sheet

import android.animation.Animator
import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.global.base.utils.LottieUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import android.widget.TextView

/**
 * bgUrl and lightUrl feed the two Lottie views; count is shown both on its own and inside the
 * welcome text.
 */
class LudoSendGiftV2Sheet(val activity: Activity, val bgUrl: String?, val lightUrl: String?, count: Int) :
    BaseCenterSheet(activity!!) {

    init {

        findViewById<FakeBoldTextView>(R.id.iv_next).setOnClickListener {
            dismiss()
        }
        findViewById<FakeBoldTextView>(R.id.tv_count).text = count.toString()
        // The welcome string takes the room's game tag and the count as format arguments, in that
        // order.
        findViewById<TextView>(R.id.tv_welcome).text = resources.getString(R.string.Welcom_game_chip, RoomInstance.getInstance().gameTag, count.toString())

        // The event property "from" is 2 only when the game tag is exactly "domino", and 1 for any
        // other tag, including null.
        context.liveEvent("show", "show_game_reward", hashMapOf<String, Any>().apply {
            put("from", if (RoomInstance.getInstance().gameTag != "domino") 1 else 2)
        })

        LottieUtils.startLottieAnimation(findViewById<LottieAnimationView>(R.id.lav_bg), bgUrl)
        LottieUtils.startLottieAnimation(findViewById<LottieAnimationView>(R.id.lav_light), lightUrl)

        // Reveal the content near the end of the background animation, or at once when there is none
        if (bgUrl == null) {
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.iv_next).visibility = View.VISIBLE
        }
        findViewById<LottieAnimationView>(R.id.lav_bg).addAnimatorUpdateListener {
            // Content is revealed by any frame whose fraction is above 0.80.
            // Later frames keep it visible.
            if (it.animatedFraction > 0.8f) {
                findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                findViewById<FakeBoldTextView>(R.id.iv_next).visibility = View.VISIBLE

            }
        }
        // Only onAnimationEnd acts: it stops the light view and removes it from layout, so it does
        // not cover the content after one play.
        findViewById<LottieAnimationView>(R.id.lav_light).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<LottieAnimationView>(R.id.lav_light).cancelAnimation()
                findViewById<LottieAnimationView>(R.id.lav_light).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_ludo_gift_v2
    }

    /**
     * Parses a local Lottie JSON file and plays it once the composition is ready; a null path
     * returns at once. The FileInputStream is opened synchronously, so a missing file throws
     * FileNotFoundException to the caller before any listener runs.
     */
    @Throws(FileNotFoundException::class)
    fun startLottieAnimation(
        lottieAnimationView: LottieAnimationView,
        pathJson: String?,
    ) {
        pathJson ?: return
        LottieCompositionFactory.fromJsonInputStream(
            FileInputStream(
                File(
                    pathJson
                )
            ), null
        ).addListener { result ->
            lottieAnimationView.setComposition(result)
            lottieAnimationView.playAnimation()
        }
    }

}
