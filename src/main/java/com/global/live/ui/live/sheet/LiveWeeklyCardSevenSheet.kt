/*
 * Shows a centered weekly-card sheet with a reward count, a percent label and a continuously
 * spinning light, plus a close button and a buy-again button. Buy-again asks the server whether a
 * purchase is allowed. It then gives the returned product id to a PayHandler, which creates the
 * order and reports back through onPayResult, since this sheet is its PayCallback. The current
 * handler is kept in payHandler so that a new purchase, a pay result or detaching from the window
 * can end it. Detaching also stops the animation.
 */
package com.global.live.ui.live.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Typeface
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
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import java.util.ArrayList

@SuppressLint("ViewConstructor")
class LiveWeeklyCardSevenSheet(activity: Activity,val count:Int,val percent :String,val detainCount:Int,val detainPercent :String,val payresult:()->Unit) : BaseCenterSheet(activity), View.OnClickListener,PayCallback {

	/**
	 * Created on the first buy-again tap, not when the sheet is built.
	 */
	private val liveApi: LiveApi by lazy {
		LiveApi()
	}
	var payHandler : PayHandler? = null
	var rotateAnimation : RotateAnimation? = null

	init {
		setViewClick()
		// For example, a count of 7 shows as ×7.
		findViewById<FilletTextView>(R.id.reward_count).text = "×$count"
		setmAnimation()
		findViewById<FilletTextView>(R.id.percent_num).text = percent
		findViewById<FakeBoldTextView>(R.id.tv_percent_addtional).setTypeface(null,Typeface.BOLD_ITALIC)//斜体
	}

	override fun getLayoutResId(): Int {
		return R.layout.sheet_weekly_card_seven_day
	}

	private fun setViewClick() {
		findViewById<ImageView>(R.id.iv_weekly_card_close).setOnClickListener(this)
		findViewById<ImageView>(R.id.bt_buy_again).setOnClickListener(this)
	}

	override fun onClick(v: View?) {
		when (v) {
			findViewById<ImageView>(R.id.iv_weekly_card_close) ->{
				dismiss()
			}
			findViewById<ImageView>(R.id.bt_buy_again) ->{
				// When the request succeeds, the previous handler is flagged as ended before a new
				// PayHandler replaces it, so only the latest order's handler stays active. The
				// click event is logged as soon as the request is subscribed, whether or not the
				// request later succeeds.
				liveApi.weeksCardAllowedBuy().compose(RxLifecycleUtil.bindUntilEvent(context)).mainThread().progressSubscribe({ response: ShopInfomation? ->
					payHandler?.isEnd = true
					payHandler = PayHandler(context, response?.product_id?:"",this@LiveWeeklyCardSevenSheet,"buy_again")
					payHandler?.createOrder()
				}, context)
				val map = HashMap<String,String>()
				map["from"] = "buy_again"
				liveEvent(context,"click","buy_weeklycard",map)
			}
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		findViewById<ImageView>(R.id.iv_light).clearAnimation()
		// Sets the same ended flag that each pay result and each new purchase set, and does so
		// before the handler is destroyed.
		payHandler?.isEnd = true
		rotateAnimation?.cancel()
		payHandler?.destroy()
	}

	fun setmAnimation() {
		rotateAnimation = RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f).apply {
			duration = 3000
			repeatCount = Animation.INFINITE
			interpolator = LinearInterpolator()
		}
		findViewById<ImageView>(R.id.iv_light).setAnimation(rotateAnimation)
		findViewById<ImageView>(R.id.iv_light).startAnimation(rotateAnimation)
	}

	override fun onPayResult(code: Int, gift_list: ArrayList<FirstChargeGiftJson>?, order_id: String?, coin: Long?) {
		payHandler?.isEnd = true
		dismiss()
		// Code 0 counts as success. Any other code opens the detain sheet with the detain count
		// and percent instead.
		if(code == 0){
			ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Weekly_buy_again_success))
		}else{
			LiveWeeklyCardDetainSheet(
					context as Activity, detainCount, detainPercent,
					true
			) {

			}.showOption()
		}
	}
}
