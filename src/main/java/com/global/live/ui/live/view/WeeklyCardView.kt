/*
 * Shows a weekly-card panel with seven daily reward chips and handles its purchase and daily
 * sign-in. The constructor inflates the layout and requests the card info. When exactly seven
 * cards come back, the panel lays itself out as bought or not bought, fills the chips, rules and
 * labels, and wires the main button. When not bought, a tap asks whether purchase is allowed, then
 * hands a product id to a PayHandler, which reports back through onPayResult. When bought, a tap
 * signs in for the current day. Success on either path runs chargesuccessfun or
 * closeClick/closeItemClick to show the received state.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.animation.PathInterpolatorCompat

import com.global.base.PayCallback
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FirstChargeGiftJson
import com.global.base.json.live.WeeksCardInfoJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.DrawTextUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.ui.live.sheet.LiveWeeklyCardDetainSheet
import com.global.live.ui.live.sheet.LiveWeeklyCardRewordSheet
import com.global.live.ui.live.sheet.LiveWeeklyCardSevenSheet
import com.global.live.ui.webview.PayHandler
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.common.ImageTextSpan
import com.global.live.widget.common.UrlImageSpan
import com.global.live.widget.fillet.FilletTextView

import java.util.ArrayList
import java.util.HashMap

class WeeklyCardView : FrameLayout, View.OnClickListener, PayCallback {
    /**
     * Stays null until loadData receives a response with exactly seven weeks_cards. Every method
     * that forces weeks_cards with !! relies on that check.
     */
    var data: WeeksCardInfoJson? = null
    /**
     * Created on first use, so building the view allocates no API object until loadData runs.
     */
    private val liveApi by lazy { LiveApi() }
    /**
     * Both animators stay null until initBreathAni runs, which happens only in the not-bought
     * branch of loadData. Every use therefore goes through ?.
     */
    var animScaleX: ObjectAnimator? = null
    var animScaleY: ObjectAnimator? = null

    /**
     * Replaced on each buy tap. The previous handler is marked ended first, so at most one handler
     * is current. It is also the handler ended and destroyed on detach.
     */
    var payHandler: PayHandler? = null

    /**
     * Only this constructor is declared. It inflates the layout and starts the request at once, so
     * callers never need to call loadData themselves.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_weekly_card, this)
        loadData()
    }

    /**
     * Puts the main button into its received state. The empty listener makes further taps do
     * nothing, and selected=true lets the button's drawable show its selected look.
     */
    fun closeClick() {
        findViewById<ImageView>(R.id.iv_bug_or_receive).setOnClickListener { }
        findViewById<ImageView>(R.id.iv_bug_or_receive).setSelected(true)
        findViewById<FakeBoldTextView>(R.id.tv_bug_or_receive)
            .setTextColor(ColorUtils.parseColor("#363636"))
        findViewById<FakeBoldTextView>(R.id.tv_bug_or_receive).text =
            resources.getText(R.string.Weekly_recieved)
    }

    /**
     * Marks the chip for data.sign_day as received. Values outside 1..7, or null data, change
     * nothing. chargesuccessfun also calls it while data still holds the pre-purchase sign_day.
     */
    fun closeItemClick() {
        when (data?.sign_day) {
            1 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day1).setIsRecevie()
            }

            2 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day2).setIsRecevie()
            }

            3 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day3).setIsRecevie()
            }

            4 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day4).setIsRecevie()
            }

            5 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day5).setIsRecevie()
            }

            6 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day6).setIsRecevie()
            }

            7 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day7).setIsRecevie()
            }
        }
    }

    /**
     * The response is ignored unless it has exactly seven cards. Otherwise the view keeps its
     * inflated defaults and no button listener is set.
     */
    fun loadData() {
        liveApi.weeksCardInfo()
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .mainThread()
            .progressSubscribe({
                if (it != null && it.weeks_cards != null && it.weeks_cards!!.size == 7) {
                    data = it
                    // Only a not-bought card gets the pulsing button. The layout switch runs
                    // before the chips and labels are filled, because both branches change margins
                    // and visibility that those views sit in.
                    if (data?.is_buy == false) {
                        doNoBuy()
                        initBreathAni()
                        animScaleX?.start()
                        animScaleY?.start()
                    } else {
                        doIsBuy()
                    }
                    findViewById<FilletTextView>(R.id.percent_num).setText(data?.percent)
                    findViewById<FilletTextView>(R.id.percent_num1).setText(data?.percent)
                    setItemData()
                    setClick()
                    setCardInfo()
                    findViewById<FakeBoldTextView>(R.id.tv_get_day).setText(
                        resources.getString(
                            R.string.Weekly_day, data?.sign_day.toString()
                        )
                    )
                    // Each badge's minimum width is its measured text width plus 2dp. For example,
                    // text measuring 40px at a density where 2dp is 6px gives a minimum of 46px.
                    findViewById<FakeBoldTextView>(R.id.tv_get_day).setMinWidth(
                        DrawTextUtils.getTextWidth(
                            findViewById<FakeBoldTextView>(R.id.tv_get_day).paint,
                            findViewById<FakeBoldTextView>(R.id.tv_get_day).text.toString()
                        )
                            .toInt() + UIUtils.dpToPx(2F)
                    )

                    findViewById<FilletTextView>(R.id.percent_num).setMinWidth(
                        DrawTextUtils.getTextWidth(
                            findViewById<FilletTextView>(R.id.percent_num).paint,
                            findViewById<FilletTextView>(R.id.percent_num).text.toString()
                        )
                            .toInt() + UIUtils.dpToPx(2F)
                    )

                    findViewById<FilletTextView>(R.id.percent_num1).setMinWidth(
                        DrawTextUtils.getTextWidth(
                            findViewById<FilletTextView>(R.id.percent_num1).paint,
                            findViewById<FilletTextView>(R.id.percent_num1).text.toString()
                        )
                            .toInt() + UIUtils.dpToPx(2F)
                    )
                    initTextViewType()
                    // The sheet can only be shown from an attached view. If the response wins the
                    // race against attachment, onAttachedToWindow shows it instead.
                    if (isAttachedToWindow) {
                        showDay7PopWindow()
                    }

                }
            }, context)
    }

    /**
     * Relies on loadData's size check: indexes 0..6 map to item_day1..item_day7.
     */
    fun setItemData() {
        findViewById<WeeklyCardItemView>(R.id.item_day1).setChipData(data?.weeks_cards!![0])
        findViewById<WeeklyCardItemView>(R.id.item_day2).setChipData(data?.weeks_cards!![1])
        findViewById<WeeklyCardItemView>(R.id.item_day3).setChipData(data?.weeks_cards!![2])
        findViewById<WeeklyCardItemView>(R.id.item_day4).setChipData(data?.weeks_cards!![3])
        findViewById<WeeklyCardItemView>(R.id.item_day5).setChipData(data?.weeks_cards!![4])
        findViewById<WeeklyCardItemView>(R.id.item_day6).setChipData(data?.weeks_cards!![5])
        findViewById<WeeklyCardItemView>(R.id.item_day7).setChipData(data?.weeks_cards!![6])

        // Only the chip for sign_day is flagged as today. It receives the show_sheet view and
        // closeClick as its callback, so when the chip invokes the callback the main button
        // switches to received.
        when (data?.sign_day) {
            1 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day1).setIsToday(
                    true,
                    findViewById(R.id.show_sheet)
                ) {
                    closeClick()
                }
            }

            2 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day2).setIsToday(
                    true,
                    findViewById(R.id.show_sheet)
                ) {
                    closeClick()
                }
            }

            3 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day3).setIsToday(
                    true,
                    findViewById(R.id.show_sheet)
                ) {
                    closeClick()
                }
            }

            4 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day4).setIsToday(
                    true,
                    findViewById(R.id.show_sheet)
                ) {
                    closeClick()
                }
            }

            5 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day5).setIsToday(
                    true,
                    findViewById(R.id.show_sheet)
                ) {
                    closeClick()
                }
            }

            6 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day6).setIsToday(
                    true,
                    findViewById(R.id.show_sheet)
                ) {
                    closeClick()
                }
            }

            7 -> {
                findViewById<WeeklyCardItemView>(R.id.item_day7).setIsToday(
                    true,
                    findViewById(R.id.show_sheet)
                ) {
                    closeClick()
                }
            }
        }
    }

    /**
     * Picks the main button's behaviour: sign-in when bought and today is unclaimed, received
     * state when bought and claimed, purchase otherwise.
     */
    fun setClick() {
        if (data?.is_buy == true) {
            // Today's card is found by sign_day minus one, defaulting to day 1. For example,
            // sign_day 3 reads weeks_cards[2]. A null is_sign_in counts as 0, so the day is
            // treated as unclaimed.
            if ((data?.weeks_cards?.get((data?.sign_day ?: 1) - 1)?.is_sign_in ?: 0) < 1) {
                findViewById<ImageView>(R.id.iv_bug_or_receive).setOnClickListener {
                    liveApi.weeksCardSignIn(data?.sign_day?.toLong())
                        .compose(RxLifecycleUtil.bindUntilEvent(context))
                        .mainThread()
                        .progressSubscribe({
                            // A failed sign-in only shows the server message and leaves the button
                            // active, so the user can tap again.
                            if (it?.success == false) {
                                ToastUtil.showLENGTH_SHORT(it.err_msg)
                                return@progressSubscribe
                            }
                            // A seventh-day result with a positive percent (for example "30" gives
                            // 30) opens the seven-day sheet instead of the plain reward sheet.
                            // That sheet's callback runs the same path as a successful purchase.
                            if (it?.is_day7 == true && (it.percent?.toInt() ?: 0) > 0) {
                                LiveWeeklyCardSevenSheet(
                                    context as Activity,
                                    it.total?.toInt() ?: 0,
                                    it.percent ?: "",
                                    data?.total?.toInt() ?: 0,
                                    data?.percent ?: ""
                                ) { chargesuccessfun() }.showOption()
                                closeClick()
                                closeItemClick()
                                return@progressSubscribe
                            }
                            // Ordinary days show the coins returned by the sign-in. Both branches
                            // then lock the button and mark today's chip received.
                            LiveWeeklyCardRewordSheet(
                                context as Activity,
                                it!!.coins?.toInt() ?: 0
                            ).showOption()
                            closeClick()
                            closeItemClick()
                        }, context)
                }
            } else {
                // 表示用户已经领取过 本周卡
                closeClick()
            }
        } else {
            // Purchase path. Each tap asks the server whether buying is allowed and uses the
            // product id it returns. A missing id becomes an empty string.
            findViewById<ImageView>(R.id.iv_bug_or_receive).setOnClickListener {
                liveApi.weeksCardAllowedBuy()
                    .compose(RxLifecycleUtil.bindUntilEvent(context))
                    .mainThread()
                    .progressSubscribe({
                        // Ends the previous handler before replacing it, so a stale payment flow
                        // is marked ended rather than left current. This view is passed as the
                        // PayCallback, so results arrive in onPayResult.
                        payHandler?.isEnd = true
                        payHandler = PayHandler(
                            context,
                            it?.product_id ?: "",
                            this,
                            "buynow"
                        )
                        payHandler?.createOrder()
                    }, context)
                // The analytics event fires on every tap immediately, without waiting for the
                // allowed-buy response.
                val map = HashMap<String, Any>()
                map["from"] = "buynow"
                liveEvent(
                    context,
                    "click",
                    "buy_weeklycard",
                    map
                )
            }
            findViewById<FakeBoldTextView>(R.id.tv_bug_or_receive).setText(
                resources.getString(
                    R.string.Weekly_buy_now
                )
            )
        }
    }

    /**
     * Not-bought layout. It hides the day row, pulls the body up by 12dp, uses the shorter 262dp
     * body image, shows the info line and places the chips 24dp down. doIsBuy sets the same
     * properties to their bought values, so the two can be applied in either order and repeatedly.
     */
    fun doNoBuy() {
        findViewById<LinearLayout>(R.id.ll_day).setVisibility(View.GONE)

        // The cast requires ll_day_body's parent to be a LinearLayout, and the ll_item_view cast
        // below requires a FrameLayout parent. Moving either view in the layout breaks these
        // casts.
        var params: LinearLayout.LayoutParams =
            findViewById<FrameLayout>(R.id.ll_day_body).layoutParams as (LinearLayout.LayoutParams)
        params.topMargin = UIUtils.dpToPx(-12F)
        findViewById<FrameLayout>(R.id.ll_day_body).setLayoutParams(params)

        findViewById<ImageView>(R.id.iv_day_body).setImageResource(R.drawable.ic_weekly_no_day_body)
        var params1: ViewGroup.LayoutParams =
            findViewById<ImageView>(R.id.iv_day_body).layoutParams
        params1.height = UIUtils.dpToPx(262F)
        findViewById<ImageView>(R.id.iv_day_body).setLayoutParams(params1)
        findViewById<TextView>(R.id.tv_show_info).setVisibility(View.VISIBLE)
        setShowInfo()
        var params2: FrameLayout.LayoutParams =
            findViewById<LinearLayout>(R.id.ll_item_view).layoutParams as (FrameLayout.LayoutParams)
        params2.topMargin = UIUtils.dpToPx(24F)
        findViewById<LinearLayout>(R.id.ll_item_view).setLayoutParams(params2)
        findViewById<FrameLayout>(R.id.percent_ball1).setVisibility(View.GONE)
        findViewById<FrameLayout>(R.id.percent_ball).setVisibility(View.VISIBLE)

    }

    /**
     * Bought layout: day row visible, body 38dp down, 304dp body image, info line hidden, chips
     * 74dp down, and the other percent badge shown. chargesuccessfun also calls it to switch the
     * layout in place after a purchase.
     */
    fun doIsBuy() {
        findViewById<LinearLayout>(R.id.ll_day).setVisibility(View.VISIBLE)

        var params: LinearLayout.LayoutParams =
            findViewById<FrameLayout>(R.id.ll_day_body).layoutParams as LinearLayout.LayoutParams
        params.topMargin = UIUtils.dpToPx(38F)
        findViewById<FrameLayout>(R.id.ll_day_body).setLayoutParams(params)

        findViewById<ImageView>(R.id.iv_day_body).setImageResource(R.drawable.ic_weekly_day_body)
        var params1: ViewGroup.LayoutParams =
            findViewById<ImageView>(R.id.iv_day_body).layoutParams
        params1.height = UIUtils.dpToPx(304F)
        findViewById<ImageView>(R.id.iv_day_body).setLayoutParams(params1)

        findViewById<TextView>(R.id.tv_show_info).setVisibility(View.GONE)

        var params2: FrameLayout.LayoutParams =
            findViewById<LinearLayout>(R.id.ll_item_view).layoutParams as (FrameLayout.LayoutParams)
        params2.topMargin = UIUtils.dpToPx(74F)
        findViewById<LinearLayout>(R.id.ll_item_view).setLayoutParams(params2)

        findViewById<FrameLayout>(R.id.percent_ball1).setVisibility(View.VISIBLE)
        findViewById<FrameLayout>(R.id.percent_ball).setVisibility(View.GONE)

    }

    /**
     * Builds the info line from the Weekly_card_info format. The total and the dollar price are
     * coloured, bolded and sized to 16dp, and the "*" argument is swapped for an image.
     */
    fun setShowInfo() {
        data?.let {
            val text = resources.getString(
                R.string.Weekly_card_info,
                it.total.toString(),
                "$" + it.dollar,
                "*"
            )
            val spannableSpring = SpannableStringBuilder(text)
            // Spans are placed at the first occurrence of each value. For example, with total 700
            // and dollar 4.99 the spans cover "700" (3 chars) and "$4.99" (5 chars), wherever
            // those strings first appear in the formatted text.
            spannableSpring.setSpan(
                ForegroundColorSpan(ColorUtils.parseColor("#FFE769")),
                text.indexOf(it.total.toString()),
                text.indexOf(it.total.toString()) + it.total.toString().length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableSpring.setSpan(
                ForegroundColorSpan(ColorUtils.parseColor("#FFE769")),
                text.indexOf("$" + it.dollar),
                text.indexOf("$" + it.dollar) + ("$" + it.dollar).length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableSpring.setSpan(
                StyleSpan(Typeface.BOLD),
                text.indexOf(it.total.toString()),
                text.indexOf(it.total.toString()) + it.total.toString().length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableSpring.setSpan(
                StyleSpan(Typeface.BOLD),
                text.indexOf("$" + it.dollar),
                text.indexOf("$" + it.dollar) + ("$" + it.dollar).length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            spannableSpring.setSpan(
                AbsoluteSizeSpan(UIUtils.dpToPx(16F)),
                text.indexOf(it.total.toString()),
                text.indexOf(it.total.toString()) + it.total.toString().length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableSpring.setSpan(
                AbsoluteSizeSpan(UIUtils.dpToPx(16F)),
                text.indexOf("$" + it.dollar),
                text.indexOf("$" + it.dollar) + ("$" + it.dollar).length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // the "*" placeholder in the text is replaced by the chip icon
            val uri = "res:///${R.drawable.ic_weekly_get_total_chip}"
            val span: ImageTextSpan = UrlImageSpan(uri, 480, R.drawable.ic_weekly_get_total_chip)
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(0.9f)
            // Fixes the icon at 12.6dp square, matching it to the text rather than the drawable's
            // own size.
            span.imgSize(UIUtils.dpToPx(12.6F), UIUtils.dpToPx(12.6F))
            // Only the first "*" in the formatted text becomes the icon, and the span covers that
            // single character.
            val index = text.indexOf("*")
            spannableSpring.setSpan(
                span,
                index,
                index + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.tv_show_info).setText(spannableSpring)
        }
    }

    /**
     * Rule texts are filled only when there are exactly three rules. Any other count leaves the
     * layout's own texts in place.
     */
    fun setCardInfo() {
        if (data?.rules_list?.size == 3) {
            data?.let {
                if (it.rules_list != null) {
                    findViewById<FakeBoldTextView>(R.id.title_one).setText(it.rules_list!![0].title)
                    findViewById<FakeBoldTextView>(R.id.content_one).setText(
                        it.rules_list!![0].content
                    )
                    findViewById<FakeBoldTextView>(R.id.title_two).setText(it.rules_list!![1].title)
                    findViewById<FakeBoldTextView>(R.id.content_two).setText(
                        it.rules_list!![1].content
                    )
                    findViewById<FakeBoldTextView>(R.id.title_three).setText(
                        it.rules_list!![2].title
                    )
                    findViewById<FakeBoldTextView>(R.id.content_three).setText(
                        it.rules_list!![2].content
                    )

                }
            }
        }

    }

    override fun onClick(v: View?) {

    }


    /**
     * The button pulses from 1 down to 0.9 and back over 3000ms, forever. The curve is symmetric
     * about its midpoint, so at 1500ms the scale is 0.9. Both axes use identical settings so the
     * button shrinks evenly.
     */
    fun initBreathAni() {

        animScaleX = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.fl_bug_or_receive),
            "scaleX",
            1f,
            0.9f,
            1f
        )

        animScaleY = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.fl_bug_or_receive),
            "scaleY",
            1f,
            0.9f,
            1f
        )

        animScaleX?.interpolator =
            PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f)
        animScaleX?.duration = 3000
        animScaleX?.repeatCount = ValueAnimator.INFINITE

        animScaleY?.interpolator =
            PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f)
        animScaleY?.duration = 3000
        animScaleY?.repeatCount = ValueAnimator.INFINITE
    }


    /**
     * A null family with BOLD_ITALIC applies the style to the default typeface. It runs after all
     * texts are set in loadData.
     */
    fun initTextViewType() {

        findViewById<FilletTextView>(R.id.percent_num1).setTypeface(null, Typeface.BOLD_ITALIC);
        findViewById<FakeBoldTextView>(R.id.tv_percent_addtional1).setTypeface(
            null,
            Typeface.BOLD_ITALIC
        );

        findViewById<FilletTextView>(R.id.percent_num).setTypeface(null, Typeface.BOLD_ITALIC);
        findViewById<FakeBoldTextView>(R.id.tv_percent_addtional).setTypeface(
            null,
            Typeface.BOLD_ITALIC
        );

        findViewById<FakeBoldTextView>(R.id.tv_weelky_ruler).setTypeface(null, Typeface.BOLD_ITALIC);
        findViewById<FakeBoldTextView>(R.id.tv_get_day).setTypeface(null, Typeface.BOLD_ITALIC);

    }

    /**
     * Switches the panel to the bought state in place. It shows day 1's coins, marks day 1
     * received and sets the day label to 1. data itself is not updated, so closeItemClick still
     * uses the old sign_day.
     */
    fun chargesuccessfun() {
        doIsBuy()
        LiveWeeklyCardRewordSheet(
            context as Activity,
            data?.weeks_cards?.get(0)?.coins?.toInt() ?: 0
        ).showOption()
        closeClick()
        closeItemClick()

        findViewById<FakeBoldTextView>(R.id.tv_get_day).text =
            resources.getString(R.string.Weekly_day, "1")
        findViewById<WeeklyCardItemView>(R.id.item_day1).setIsRecevie()

        // Cancelling leaves the button at whatever scale it had mid-pulse, so the scale is reset
        // to 1 explicitly.
        animScaleX?.cancel()
        animScaleY?.cancel()
        findViewById<FrameLayout>(R.id.fl_bug_or_receive).scaleX = 1f
        findViewById<FrameLayout>(R.id.fl_bug_or_receive).scaleY = 1f

    }

    /**
     * data is filled by loadData's asynchronous request; if that response arrives after
     * attachment, loadData shows this sheet instead.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showDay7PopWindow()
    }

    private fun showDay7PopWindow() {
        if (data?.pop_window?.is_day7 == true) {
            data?.let {
                if (it.pop_window != null) {
                    LiveWeeklyCardSevenSheet(
                        context as Activity,
                        it.pop_window?.total?.toInt() ?: 0,
                        it.pop_window?.percent ?: "",
                        data?.total?.toInt() ?: 0,
                        data?.percent ?: ""
                    ) { chargesuccessfun() }.showOption()
                }
            }
        }
    }

    /**
     * The animators repeat infinitely, so they are cancelled here. The current payment handler is
     * ended and destroyed before the view goes away.
     */
    override fun onDetachedFromWindow() {
        animScaleX?.cancel()
        animScaleY?.cancel()
        payHandler?.isEnd = true
        payHandler?.destroy()
        super.onDetachedFromWindow()
    }

    /**
     * A code of 0 counts as success and runs chargesuccessfun. Any other code shows the detain
     * sheet, whose callback leads to the same success path.
     */
    override fun onPayResult(
        code: Int,
        gift_list: ArrayList<FirstChargeGiftJson>?,
        order_id: String?,
        coin: Long?,
    ) {
        // Marks the handler ended before acting on the result.
        payHandler?.isEnd = true
        val sheet = BaseParentSheet.getSheetView(context as Activity, R.id.id_weekly_retain_card)
        if(code == 0){
            chargesuccessfun()
        }else{
            // The detain sheet is opened only when BaseParentSheet.getSheetView returns null for
            // the retain-card id, so a sheet already found under that id is not opened a second
            // time.
            if(sheet == null){
                LiveWeeklyCardDetainSheet(
                    context as Activity,
                    data?.total?.toInt() ?: 0,
                    data?.percent ?: "",
                ) { chargesuccessfun() }.showOption()
            }
        }
    }

}
