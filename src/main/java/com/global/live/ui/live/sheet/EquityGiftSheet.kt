/*
 * Runs a centered sheet that sells a privilege pack in stages: an opening box animation with an
 * auto-open countdown, a buy panel with a rule detail view, and a reward reveal after payment. The
 * init block wires clicks, fills the views from equityData, and then either plays the box stage or
 * jumps straight to the buy panel. Runnables posted on views chain the stages: the box animation
 * ends, checkOpenBox counts down once per second, and hideBoxAndShowBuy fades out the box before
 * the buy card enters. Payment goes through HiyaBase's pay handler, which reports back in
 * onPayResult. onDetachedFromWindow removes the pending runnables and cancels the animations.
 */
package com.global.live.ui.live.sheet

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.global.base.HiyaBase
import com.global.base.PayCallback
import com.global.base.json.live.EquityShowJson
import com.global.base.json.live.FirstChargeGiftJson
import com.global.base.utils.ColorUtils
import com.global.live.analytics.liveEvent
import com.global.live.event.WebSheetDismissEvent
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.ui.live.PagViewListenerAdapter
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.EquityRuleAdapter
import com.global.live.ui.live.event.EquityGiftChargeSucceedEvent
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

import kotlinx.android.synthetic.main.sheet_live_equity_gift.*

import org.greenrobot.eventbus.EventBus
import org.libpag.PAGView

class EquityGiftSheet(
    activity: Activity,
    var showAni: Boolean = true,
    var equityData: EquityShowJson? = null,
    var from: String? = null
) : BaseCenterSheet(activity), View.OnClickListener, PayCallback {

    /**
     * Posted by startShowAni 1120 ms after opening; fades in the box panel over 100 ms and starts
     * the pulse on the open button.
     */
    val showFlowEquity: Runnable = Runnable {
        cl_show.visibility = View.VISIBLE
        alphaAnimation.duration = 100L
        cl_show.startAnimation(alphaAnimation)
        breathAni()
    }

    /**
     * Shared with breathAni; hideBoxAndShowBuy cancels it so the open button stops pulsing once
     * the box fades out.
     */
    val animator: AnimatorSet = AnimatorSet()
    val alphaAnimation: AlphaAnimation = AlphaAnimation(0f, 1f)

    // Seconds left before the box opens by itself
    var openTime = 5

    /**
     * checkOpenBox posts this runnable again on each tick, so removing it from cl_show stops the
     * countdown.
     */
    val openRunnable: Runnable = Runnable {
        checkOpenBox()
    }

    val alphaBoxHideAnimation: AlphaAnimation = AlphaAnimation(1f, 0f)

    val alphaLightShow: AlphaAnimation = AlphaAnimation(0f, 1f)

    /**
     * Posted 80 ms after the box starts fading; fades in the light, scales in the buy card and
     * starts the buy button pulse.
     */
    val lightEnterRunnable: Runnable = Runnable {
        iv_buy_light.visibility = View.VISIBLE
        alphaLightShow.duration = 200L
        iv_buy_light.startAnimation(alphaLightShow)
        val scaleAnim =
            AnimationUtils.loadAnimation(context, R.anim.equity_box_mes_enter)
        cl_buy.visibility = View.VISIBLE
        cl_buy.startAnimation(scaleAnim)
        chargeBreathAni()
    }

    /**
     * Runs 1840 ms after a successful payment, once the reveal animation has started, and shows
     * the fireworks and the card with the received gifts.
     */
    val buyAfterRunnable = Runnable {
        fl_get_gift.visibility = View.VISIBLE
        pag_firework.visibility = View.VISIBLE
        pag_firework.play()
        val scaleAnim =
            AnimationUtils.loadAnimation(context, R.anim.equity_box_mes_enter)
        cl_show_get_gift.visibility = View.VISIBLE
        cl_show_get_gift.startAnimation(scaleAnim)
    }

    var equityRuleAdapter: EquityRuleAdapter? = null
    var chargeScaleX: ObjectAnimator? = null
    var chargeScaleY: ObjectAnimator? = null
    /**
     * Set on the first close of the buy panel so the retention sheet appears only once; a second
     * close dismisses.
     */
    var isShowDetentionSheet = false

    init {
        // With cancel disabled, the sheet's own close buttons are how it is closed.
        setCancelable(false)
        val params = HashMap<String, String?>()
        params["from"] = from
        liveEvent(
            context,
            "show",
            "privilege_pack_pop",
            params
        )
        iv_show_close.setOnClickListener(this)
        iv_detail.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_buy.setOnClickListener(this)
        iv_get_show_get.setOnClickListener(this)
        iv_buy_close.setOnClickListener(this)
        text_open.setOnClickListener(this)
        iv_show_get_close.setOnClickListener(this)
        iv_detail_close.setOnClickListener(this)
        pag_show.addListener(object : PagViewListenerAdapter() {
            override fun onAnimationEnd(p0: PAGView?) {
                super.onAnimationEnd(p0)
                // The countdown starts only after the box animation has finished.
                cl_show.post(openRunnable)
            }
        })
        equityRuleAdapter = EquityRuleAdapter(context)
        cy_detail_mes.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        cy_detail_mes.adapter = equityRuleAdapter
        gh_topic.colors =
            intArrayOf(
                ColorUtils.parseColor("#F08BED"),
                ColorUtils.parseColor("#77E2F9")
            )
        // Must follow the adapter setup, or equityRuleAdapter would still be null and rule_list
        // would be skipped.
        setEquityData()
        if (showAni) {
            pag_show.play()
            startShowAni()
        } else {
            fl_show.visibility = View.INVISIBLE
            fl_buy.visibility = View.VISIBLE
            iv_buy_light.visibility = View.VISIBLE
            cl_buy.visibility = View.VISIBLE
        }
    }

    /**
     * Each tick decrements openTime and posts itself again one second later. With openTime 5, the
     * label shows 4, 3, 2, 1 and then 0, and the sixth call, when openTime is 0, opens the box.
     */
    fun checkOpenBox() {
        if (openTime > 0) {
            openTime -= 1
            cl_show.postDelayed(openRunnable, 1000L)
            tv_auto_open.text =
                resources.getString(R.string.Hiya_firstrecharge_auto, openTime.toString())
        } else {
            hideBoxAndShowBuy()
        }
    }

    fun setEquityData() {
        equityData?.apply {
            tv_value.text = original_price
            tv_buy.text = "$ $price"
            // Only the first three gift_packs entries have slots. Extra entries are ignored, and a
            // shorter list leaves the remaining slots unchanged. Each gift fills its offer slot
            // and the matching slot on the reward card.
            gift_packs?.forEachIndexed { i, giftJson ->
                when (i) {
                    0 -> {
                        gift_one.setData(giftJson)
                        get_gift_one.setData(giftJson)
                    }
                    1 -> {
                        gift_two.setData(giftJson)
                        get_gift_two.setData(giftJson)
                    }
                    2 -> {
                        gift_three.setData(giftJson)
                        get_gift_three.setData(giftJson)
                    }
                }
            }
            equityRuleAdapter?.setData(rule_list)
        }
    }

    fun startShowAni() {
        gh_topic.postDelayed(showFlowEquity, 1120L)
    }

    /**
     * The buy panel appears at once under the fading box, and fl_show turns invisible when the 120
     * ms fade ends.
     */
    fun hideBoxAndShowBuy() {
        animator.cancel()
        alphaBoxHideAnimation.duration = 120L
        fl_show.startAnimation(alphaBoxHideAnimation)
        alphaBoxHideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                fl_show.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        fl_buy.visibility = View.VISIBLE
        iv_buy_light.postDelayed(lightEnterRunnable, 80L)
    }

    fun breathAni() {
        val scaleX = ObjectAnimator.ofFloat(text_open, "scaleX", 1f, 1.1f, 1f)
        scaleX.duration = 1080
        scaleX.repeatCount = ValueAnimator.INFINITE
        val scaleY = ObjectAnimator.ofFloat(text_open, "scaleY", 1f, 1.1f, 1f)
        scaleY.duration = 1080
        scaleY.repeatCount = ValueAnimator.INFINITE
        animator.playTogether(scaleX, scaleY)
        animator.start()
    }

    /**
     * Unlike breathAni, these animators are kept in fields so onDetachedFromWindow can cancel
     * them.
     */
    fun chargeBreathAni() {
        chargeScaleX = ObjectAnimator.ofFloat(tv_buy, "scaleX", 1f, 1.1f, 1f)
        chargeScaleX?.duration = 1200
        chargeScaleX?.repeatCount = ValueAnimator.INFINITE
        chargeScaleY = ObjectAnimator.ofFloat(tv_buy, "scaleY", 1f, 1.1f, 1f)
        chargeScaleY?.duration = 1200
        chargeScaleY?.repeatCount = ValueAnimator.INFINITE
        chargeScaleX?.start()
        chargeScaleY?.start()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_equity_gift
    }

    override fun onClick(v: View?) {
        // Dispatches by view identity against the synthetic view references.
        when (v) {
            iv_show_close, iv_show_get_close, iv_detail_close -> {
                dismiss()
            }
            iv_buy_close -> {
                if (isShowDetentionSheet) {
                    dismiss()
                } else {
                    isShowDetentionSheet = true
                    val detentionMesSheet =
                        DetentionMesSheet(context as Activity)
                    detentionMesSheet.giveUp = {
                        detentionMesSheet.dismiss()
                    }
                    // Retries the purchase with "right_pack_popup" as the source tag instead of
                    // from.
                    detentionMesSheet.right = {
                        detentionMesSheet.dismiss()
                        HiyaBase.createPayHandler(
                            context, equityData?.official_product_id ?: "",
                            this, "right_pack_popup"
                        )
                    }
                    detentionMesSheet.showOption()
                }
            }
            text_open -> {
                // Removes the pending tick first, so checkOpenBox cannot later call
                // hideBoxAndShowBuy a second time.
                cl_show.removeCallbacks(openRunnable)
                hideBoxAndShowBuy()
            }
            // Detail and back swap the buy panel and the rule list in place without leaving the
            // sheet.
            iv_detail -> {
                fl_buy.visibility = View.INVISIBLE
                cl_details.visibility = View.VISIBLE
            }
            iv_back -> {
                fl_buy.visibility = View.VISIBLE
                cl_details.visibility = View.INVISIBLE
            }
            // Logs the click with the same from value as the show event, then starts payment; the
            // result arrives in onPayResult.
            tv_buy -> {
                val params = HashMap<String, String?>()
                params["from"] = from
                liveEvent(
                    context, "click", "privilege_pack_pop",
                    params
                )
                HiyaBase.createPayHandler(
                    context, equityData?.official_product_id ?: "",
                    this, from
                )
            }
            iv_get_show_get -> {
                // The gift bag opens only while the user is in a room, with roomId falling back to
                // 0. The sheet dismisses in either case.
                if (RoomInstance.getInstance().isJoin) {
                    GiftUtils.openGiftBag(RoomInstance.getInstance().roomId ?: 0L, context)
                }
                dismiss()
            }
        }
    }


    /**
     * Clears every delayed runnable and animation so none fires against views after the sheet is
     * gone.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cl_show.removeCallbacks(openRunnable)
        gh_topic.removeCallbacks(showFlowEquity)
        cl_show_get_gift.removeCallbacks(buyAfterRunnable)
        animator.cancel()
        alphaAnimation.cancel()
        alphaBoxHideAnimation.cancel()
        chargeScaleX?.cancel()
        chargeScaleY?.cancel()
    }

    override fun performDismiss() {
        super.performDismiss()
        // Posted on every dismissal, whichever button caused it.
        EventBus.getDefault().post(WebSheetDismissEvent())
    }

    override fun onPayResult(
        code: Int,
        giftList: ArrayList<FirstChargeGiftJson>?,
        order: String?,
        coin: Long?
    ) {
        // The pay handler is destroyed for every result. Only code 0 counts as success; any other
        // code leaves the buy panel as it is.
        HiyaBase.destroyPayHandler()
        if (code == 0) {
            fl_buy.visibility = View.INVISIBLE
            pag_open_get_gift.play()
            pag_open_get_gift.visibility = View.VISIBLE
            // Delays the gift card so it follows the opening animation started above.
            cl_show_get_gift.postDelayed(buyAfterRunnable, 1840)
            RoomHeartManager.getInstance().refreshDetail()
            EventBus.getDefault().post(EquityGiftChargeSucceedEvent())
        }
    }

}
