/*
 * Center sheet that offers a weekly card purchase. On construction it fills in the reward count
 * and percent texts, starts an endless rotation on the light image and logs a show event. Tapping
 * buy fetches the allowed product, then replaces any earlier PayHandler with a new one that
 * creates an order and reports back through onPayResult. The click path, the pay callback and
 * detach all share the payHandler field, and each of them marks it ended.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.global.base.PayCallback
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FirstChargeGiftJson
import com.global.base.json.live.ShopInfomation
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.ui.webview.PayHandler
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class LiveWeeklyCardDetainSheet (
    activity: Activity,
    count: Int,
    percent: String,
    val isSevenDay: Boolean = false,
    val payresult: (() -> Unit),
) : BaseCenterSheet(activity), View.OnClickListener, PayCallback {
    /**
     * Created on the first buy tap and reused for every later tap.
     */
    private val liveApi: LiveApi by lazy {
        LiveApi()
    }
    var rotateAnimation: RotateAnimation? = null
    /**
     * Holds the most recent purchase: each buy tap replaces it, and onDetachedFromWindow destroys
     * it.
     */
    var payHandler: PayHandler? = null
    override fun getLayoutResId(): Int {
        return R.layout.sheet_weekly_card_detain
    }

    init {
        setViewClick()
        // A count of 3 is shown as "×3".
        findViewById<FilletTextView>(R.id.reward_count).text = "×" + count
        setmAnimation()
        findViewById<FilletTextView>(R.id.percent_num).text = percent
        setId(R.id.id_weekly_retain_card)
        // highlight the "percent%" part of the text
        findViewById<FilletTextView>(R.id.tv_second_topic).text = SpannableString(
            resources.getString(R.string.Weekly_detain_content,"$percent%")
        ).apply {
            // Both spans run from the first occurrence of percent through its trailing %; with
            // percent "20", that covers the 3 characters of "20%".
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.live_yellow)),
                indexOf(percent),
                indexOf(percent) + "$percent%".length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Uses the same range as the colour span, so the highlighted text is also bold.
            setSpan(
                StyleSpan(Typeface.BOLD),
                indexOf(percent),
                indexOf(percent) + "$percent%".length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        findViewById<FilletTextView>(R.id.tv_percent_addtional).setTypeface(null, Typeface.BOLD_ITALIC)
        val map = hashMapOf<String, Any?>()
        // Logged once each time the sheet is constructed, with an empty parameter map.
        liveEvent(context, "show", "weeklycard_second", map)
    }

    private fun setViewClick() {
        findViewById<ImageView>(R.id.iv_weekly_card_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.bt_buy_now).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.iv_weekly_card_close)) {
            dismiss()
        } else if (v == findViewById<ImageView>(R.id.bt_buy_now)) {
            // The request is bound to the context's lifecycle and delivered on the main thread,
            // with a progress indicator tied to that context.
            liveApi.weeksCardAllowedBuy()
                .compose<ShopInfomation>(RxLifecycleUtil.bindUntilEvent(context))
                .mainThread()
                .progressSubscribe({
                    // Ends the previous handler, if there is one, before the new handler takes the
                    // field, so only the newest handler is treated as live.
                    payHandler?.isEnd = true
                    payHandler = PayHandler(
                        context, it?.product_id.orEmpty(), this@LiveWeeklyCardDetainSheet, "buynow_second"
                    )
                    payHandler?.createOrder()
                }, context)
            // Logged as soon as the request is issued, whether or not it later succeeds.
            val map = hashMapOf<String, Any?>("from" to "buynow_second")
            liveEvent(context, "click", "buy_weeklycard", map)
        }
    }

    fun setmAnimation() {
        rotateAnimation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply { duration = 3000L }
        // -1 is Animation.INFINITE, so the light turns 360 degrees around its centre every 3000 ms
        // until cancelled; the linear interpolator keeps the speed constant.
        rotateAnimation?.repeatCount = -1
        rotateAnimation?.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.iv_light).setAnimation(rotateAnimation)
        findViewById<ImageView>(R.id.iv_light).startAnimation(rotateAnimation)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends and destroys the handler and cancels the rotation, so neither carries on after the
        // sheet leaves the window.
        payHandler?.isEnd = true
        rotateAnimation?.cancel()
        payHandler?.destroy()
    }

    override fun onPayResult(code: Int, gift_list: ArrayList<FirstChargeGiftJson>?, order_id: String?, coin: Long?) {
        payHandler?.isEnd = true
        // Only code 0 counts as success; any other code just ends the handler and leaves the sheet
        // open.
        if (code == 0) {
            dismiss()
            // For the seven-day variant, a toast takes the place of the payresult callback, so the
            // caller is notified only when isSevenDay is false.
            if (isSevenDay) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Weekly_buy_again_success))
            } else {
                payresult.invoke()
            }
        }
    }
}
