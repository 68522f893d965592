/*
 * Shows a first-recharge offer card. On creation it inflates its layout, starts a looping pulse on
 * the buy button and fetches the offer, then fills in the price, bonus text and three gift rows
 * once the response arrives. Tapping the buy image asks the server for a purchasable product and
 * starts a PayHandler order, with this view acting as its PayCallback. A successful payment runs
 * the caller's function, notifies GameHandler when no game room is set, and switches off the
 * first-recharge flag in LiveConfig. Detaching cancels the animations and ends any open payment
 * handler.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.animation.PathInterpolatorCompat
import com.global.base.PayCallback
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FirstChargeGiftJson
import com.global.base.json.live.FirstChargeInfoJson
import com.global.base.utils.DrawTextUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.TypeFaceInstances
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.process.GameHandler
import com.global.live.process.IPCInstance
import com.global.live.ui.webview.PayHandler
import com.global.live.utils.LiveConfig
import com.global.live.widget.common.UrlImageSpan
import kotlinx.android.synthetic.main.view_frist_charge.view.*

class FristChargeView(
    context: Context,
    val from: String = "activity",
    val function: () -> Unit
) : LinearLayout(
    context
), View.OnClickListener, PayCallback {

    private val liveApi by lazy {
        LiveApi()
    }
    // Holds the latest offer from getData, which setData reads. It stays null if the response is
    // null.
    var mData: FirstChargeInfoJson? = null
    // Holds the current payment flow. Each new purchase marks the previous handler ended before
    // replacing it, and detaching or any pay result ends it too.
    var payHandler: PayHandler? = null
    var animScaleX: ObjectAnimator? = null
    var animScaleY: ObjectAnimator? = null

    // Inflation must come first because the synthetic view properties used by every later step
    // resolve into the inflated layout. getData returns before the response arrives, so the
    // animators start while the card still shows the layout's defaults.
    init {
        View.inflate(context, R.layout.view_frist_charge, this)
        setOnViewClick()
        getData()
        initBreathAni()
        animScaleX?.start()
        animScaleY?.start()
    }

    fun initBreathAni() {
        // Both animators scale from 1 to 0.9 and back over 3000 ms with the same curve, so X and Y
        // stay in step. A repeatCount of -1 makes them loop until onDetachedFromWindow cancels
        // them.
        animScaleX = ObjectAnimator.ofFloat(fl_bug_or_receive, "scaleX", 1f, 0.9f, 1f)
        animScaleY = ObjectAnimator.ofFloat(fl_bug_or_receive, "scaleY", 1f, 0.9f, 1f)

        animScaleX?.interpolator = PathInterpolatorCompat.create(0.48F, 0.04F, 0.52F, 0.96F)
        animScaleX?.duration = 3000
        animScaleX?.repeatCount = -1

        animScaleY?.interpolator = PathInterpolatorCompat.create(0.48F, 0.04F, 0.52F, 0.96F)
        animScaleY?.duration = 3000
        animScaleY?.repeatCount = -1

    }

    /*** 设置字体及加粗*/
    fun setTextView() {
        tv_money.typeface = TypeFaceInstances.getInstances().getTypeface(Typeface.BOLD_ITALIC)
        tv_before_money.typeface =
            TypeFaceInstances.getInstances().getTypeface(Typeface.BOLD_ITALIC)
        tv_before_money.paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
        // These calls run after setData because setBlodAndITALIC sizes each view from the text it
        // currently holds.
        setBlodAndITALIC(tv_message)
        setBlodAndITALIC(tv_swap_num)
        setBlodAndITALIC(tv_gift1_num)
        setBlodAndITALIC(tv_gift2_num)
        setBlodAndITALIC(tv_gift3_num)

    }

    // Sets the view's minimum width to the measured width of its current text plus 3 dp, so it
    // must be called after the text is set.
    fun setBlodAndITALIC(view: TextView) {
        view.setTypeface(null, Typeface.BOLD_ITALIC)
        view.minWidth =
            DrawTextUtils.getTextWidth(view.paint, view.text.toString()).toInt() + UIUtils.dpToPx(3f)
    }

    fun getData() {
        // The request is bound to the context's lifecycle, and its result is handled on the main
        // thread. A null result leaves mData and the views untouched.
        liveApi.rechargeGiftInfo.compose(RxLifecycleUtil.bindUntilEvent(context)).mainThread().progressSubscribe({ data ->
            data?.let {
                mData = data
                setData()
                setTextView()
            }
        }, context)
    }

    fun setData() {
        mData?.let {
            // Both amounts get a leading dollar sign; for example, money 4.99 becomes "$4.99". The
            // size span further down targets that first character.
            tv_money.text = "$${it.money}"
            tv_before_money.text = "$${it.price}"
            tv_message.text = it.super_bonus
            tv_swap_num.text = it.description
            // Gift rows are filled only when exactly three gifts arrive. Any other size leaves the
            // layout's own text and images in place.
            it.gift_list?.let { list ->
                if (list.size == 3) {
                    //数据不为空时,动态赋值
                    iv_gift1.setWebImage(list[0].icon, true)
                    // The leading "*" is a one-character placeholder that the image span below
                    // covers.
                    tv_gift1.text = "* ${list[0].price}"
                    tv_gift1_num.text = "${list[0].tag}"
                    iv_gift2.setImageURI(list[1].icon)
                    tv_gift2.text = "* ${list[1].price}"
                    tv_gift2_num.text = "${list[1].tag}"
                    iv_gift3.setImageURI(list[2].icon)
                    tv_gift3.text = "* ${list[2].price}"
                    tv_gift3_num.text = "${list[2].tag}"
                }
            }

            // A single UrlImageSpan instance is attached to the first character of all three gift
            // price texts. Each text then shows the chip icon, sized to 14 x 14 dp, in place of
            // the "*".
            var builder = SpannableStringBuilder(tv_gift1.text)
            val url = "res:///${R.drawable.ic_weekly_get_total_chip}"
            val urlImageSpan = UrlImageSpan(
                url, 480,
                R.drawable.ic_weekly_get_total_chip
            ).scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(0.9f)
            urlImageSpan.imgSize(UIUtils.dpToPx(14f), UIUtils.dpToPx(14f))
            builder.setSpan(urlImageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tv_gift1.text = builder
            builder = SpannableStringBuilder(tv_gift2.text)
            builder.setSpan(urlImageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tv_gift2.text = builder
            builder = SpannableStringBuilder(tv_gift3.text)
            builder.setSpan(urlImageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tv_gift3.text = builder
            // Enlarges only the first character of tv_money, the "$", to 32 dp.
            val sizeSpan1 = AbsoluteSizeSpan(UIUtils.dpToPx(32f))
            builder = SpannableStringBuilder(tv_money.text)
            builder.setSpan(sizeSpan1, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tv_money.text = builder
        }

    }

    fun setOnViewClick() {
        iv_bug_or_receive.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v === iv_bug_or_receive) {
            // The server check runs first. Only a successful response creates the order, using its
            // product_id, or an empty string when that is absent.
            liveApi.firstRechargeAllowedBuy().compose(RxLifecycleUtil.bindUntilEvent(context)).mainThread().progressSubscribe({
                // Ends any earlier handler before the reference is replaced by the new one.
                payHandler?.isEnd = true
                payHandler = PayHandler(context, it?.product_id ?: "", this, from)
                payHandler?.createOrder()
            }, context)
            // The click event is logged with the from tag right away, whether or not the purchase
            // check later succeeds.
            var map: HashMap<String, Any> = HashMap()
            map["from"] = from
            liveEvent(context, "click", "buy_first_recharge", map)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here stops the endlessly repeating pulse from running after the view is
        // detached.
        animScaleX?.cancel()
        animScaleY?.cancel()
        payHandler?.isEnd = true
        payHandler?.destroy()
    }

    override fun onPayResult(
        code: Int,
        gift_list: ArrayList<FirstChargeGiftJson?>?,
        order_id: String?,
        coin: Long?
    ) {
        // Every result ends the handler, but only code 0 is treated as a success.
        payHandler?.isEnd = true
        if (code == 0) {
            function.invoke()
            // GameHandler is told about the charge only when curGameRoomId is 0.
            if (IPCInstance.getInstance().curGameRoomId == 0L) {
                GameHandler.chargeSuccess()
            }
            // Clearing the flag in the shared LiveConfig marks the first-recharge offer as used
            // for other code that reads it. Nothing changes if func_config is null.
            LiveConfig.getLiveConfig().func_config?.first_recharge_enable = false
        }
    }
}
