/*
 * Plays a full-screen gift effect for one GiftMsgJson through the child LiveAnimView and overlays
 * a coin-count message beneath the player. anim stores the message and calls animFull, which sizes
 * the player, starts the effect and builds the text. The listener callbacks then drive the rest.
 * onDownload sets isStart, onAnimStart reveals the message after a second, and onAnimEnd hides it
 * and clears curMsgJson. curMsgJson is the state shared across these calls, and checkNeedPlay uses
 * it to replay while play_cnt is below cnt.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.global.base.json.live.GiftMsgJson
import com.global.base.utils.UIUtils
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.widget.common.UrlImageSpan

class LiveOtherAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), LiveAnimView.OnAnimListener {
    /**
     * True from the download callback until the animation ends or fails.
     */
    var isStart = false
    var curMsgJson: GiftMsgJson? = null

    init {
        inflate(context, R.layout.view_gift_other_anim, this)
    }

    fun anim(giftMsgJson: GiftMsgJson) {
        // When effects are globally stopped, the message is dropped without being stored.
        if (HiyaConstants.IS_STOP_EFFECT)
            return
        curMsgJson = giftMsgJson
        animFull()
    }

    private fun animFull(isRepeat: Boolean = false) {
        if (curMsgJson == null) {
            return
        }
        findViewById<LiveAnimView>(R.id.live_anim_view).onAnimListener = this
        // setPlayerSize returns the value used as the message's top margin, placing the text
        // relative to the player.
        val setPlayerSize = findViewById<LiveAnimView>(R.id.live_anim_view).setPlayerSize(750, 1000)
        val params = findViewById<TextView>(R.id.tv_message).layoutParams as FrameLayout.LayoutParams
        params.topMargin = setPlayerSize
        findViewById<TextView>(R.id.tv_message).layoutParams = params
        findViewById<LiveAnimView>(R.id.live_anim_view).anim(
            2,
            curMsgJson?.to_mid_show_url
        )
        setFirstChargeGiftText()
    }

    fun release() {
        findViewById<LiveAnimView>(R.id.live_anim_view).release()
    }

    override fun onAnimStart() {
        // The message appears one second after the animation starts and plays the chip entrance
        // animation.
        postDelayed({
            findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
            val animation: Animation =
                AnimationUtils.loadAnimation(context, R.anim.get_first_charge_chip)
            findViewById<TextView>(R.id.tv_message).startAnimation(animation)
        }, 1000)

    }

    fun checkNeedPlay() {
        if (curMsgJson != null) {
            // Replays only while the current message still has plays left. After onAnimEnd clears
            // curMsgJson, nothing is replayed.
            if (curMsgJson!!.play_cnt < curMsgJson!!.cnt) {
                animFull(true)
            }
        }
    }

    /**
     * Builds "* x" plus the coin count. For 100 coins that is "* x100": index 0 ('*') becomes the
     * chip image, index 2 ('x') is set to 17dp, and indices 3..6 ("100") are set to 25dp.
     */
    fun setFirstChargeGiftText() {
        findViewById<TextView>(R.id.tv_message).text = "* x" + curMsgJson?.get_coins
        val spannableString = SpannableStringBuilder(findViewById<TextView>(R.id.tv_message).text)

        val span = UrlImageSpan(
            "res:///" + R.drawable.ic_first_charge_gift_chip,
            480,
            R.drawable.ic_first_charge_gift_chip
        )
            .scaleMode(11)
            .fontMetricScaleMode(21)
            .scaleImg(1f)
        span.imgSize(UIUtils.dpToPx(29f), UIUtils.dpToPx(32f))
        spannableString.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(
            AbsoluteSizeSpan(UIUtils.dpToPx(17f)),
            2,
            3,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        findViewById<TextView>(R.id.tv_message).text = spannableString
        spannableString.setSpan(
            AbsoluteSizeSpan(UIUtils.dpToPx(25f)),
            3,
            ("* x" + curMsgJson?.get_coins).length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.tv_message).text = spannableString
    }


    override fun onDownload() {
        isStart = true
    }

    override fun onDownloadEnd() {
    }

    override fun onAnimEnd() {
        isStart = false
        findViewById<TextView>(R.id.tv_message).visibility = View.GONE
        // Clearing the message stops checkNeedPlay from replaying it.
        curMsgJson = null

    }

    /**
     * Unlike onAnimEnd, an error keeps curMsgJson, so checkNeedPlay can still play it again.
     */
    override fun onError() {
        isStart = false
        findViewById<TextView>(R.id.tv_message).visibility = View.GONE
    }

}
