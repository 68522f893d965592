/*
 * Builds the whole sheet in code inside init: a white card with top corners rounded, stacked from
 * optional banner, price, optional struck-out price, gift grid, rule lines and buy button. The buy
 * button starts a pay handler with this sheet as its PayCallback, so the result arrives in
 * onPayResult. That method always releases the handler; only on success does it announce the first
 * charge, close this sheet and open the coins sheet.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.PayCallback
import com.global.base.ext.glideLoad
import com.global.base.json.live.FirstChargeGiftJson
import com.global.base.json.live.NewUserFCJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.event.FirstChargeSuccessfulEvent
import com.global.live.ui.live.sheet.FirstChargeGetCoinSheet
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import org.greenrobot.eventbus.EventBus

/**
 * The new-user first-recharge offer: its banner, price (with the original price struck through),
 * gifts and rules. Buying goes through the store purchase of official_product_id; once paid, the coins
 * received are shown.
 */
class NewUserRechargeSheet(activity: Activity, private val data: NewUserFCJson, private val from: String?) :
    BaseBottomSheet(activity), PayCallback {

    init {
        val dp16 = UIUtils.dpToPx(16f)
        val card = LinearLayout(activity)
        card.orientation = LinearLayout.VERTICAL
        card.gravity = Gravity.CENTER_HORIZONTAL
        // The bottom padding is doubled, 32dp against 16dp on the other sides.
        card.setPadding(dp16, dp16, dp16, dp16 + dp16)
        card.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            val r = dp16.toFloat()
            // Pairs run top-left, top-right, bottom-right, bottom-left, so only the top corners
            // are rounded and the card sits flush on the bottom edge.
            cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
        }
        if (!data.title_icon.isNullOrEmpty()) {
            val icon = WebImageView(activity)
            icon.setImageURI(data.title_icon)
            // The banner is full width and 120dp tall; a null or empty title_icon leaves it out.
            card.addView(icon, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(120f)))
        }
        val price = TextView(activity)
        price.text = data.price
        price.setTextColor(Color.BLACK)
        price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        card.addView(price)
        if (!data.original_price.isNullOrEmpty()) {
            val original = TextView(activity)
            original.text = data.original_price
            original.setTextColor(Color.GRAY)
            // OR keeps the paint's existing flags and adds the strike-through.
            original.paintFlags = original.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            card.addView(original)
        }
        // The pack's gifts, three a row: picture, name and how much or how long.
        val gifts = GridLayout(activity)
        // Gifts fill rows of three, so four gifts give a full row and one with a single gift.
        gifts.columnCount = 3
        // A null pri_list still adds the empty grid to the card.
        data.pri_list?.forEach { gift ->
            val item = LayoutInflater.from(activity).inflate(R.layout.item_me_charge_gift, gifts, false)
            item.findViewById<ImageView>(R.id.iv_gift_icon).glideLoad(gift.icon)
            item.findViewById<TextView>(R.id.tv_gift_name).apply { text = gift.name; setTextColor(Color.BLACK) }
            item.findViewById<TextView>(R.id.tv_gift_days).apply { text = gift.reward_desc; setTextColor(Color.GRAY) }
            // 8dp above and 12dp on the right side of each gift space the grid out.
            item.setPadding(0, UIUtils.dpToPx(8f), UIUtils.dpToPx(12f), 0)
            gifts.addView(item)
        }
        card.addView(gifts)
        data.rule_list?.forEach { rule ->
            val line = TextView(activity)
            line.text = rule
            line.setTextColor(Color.DKGRAY)
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            line.setPadding(0, UIUtils.dpToPx(6f), 0, 0)
            card.addView(line)
        }
        val buy = TextView(activity)
        buy.setText(R.string.Buy)
        buy.gravity = Gravity.CENTER
        buy.setTextColor(Color.WHITE)
        buy.background = GradientDrawable().apply {
            setColor(Color.parseColor("#7A5CFA"))
            cornerRadius = UIUtils.dpToPx(22f).toFloat()
        }
        buy.setOnClickListener {
            // A missing product id is passed as an empty string; the result comes back to this
            // sheet's onPayResult.
            HiyaBase.createPayHandler(context, data.official_product_id ?: "", this, from)
        }
        val buyLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(44f))
        buyLp.topMargin = dp16
        card.addView(buy, buyLp)
        // Gravity.BOTTOM anchors the card to the bottom of the sheet.
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        mSheetDialog = card
        addView(card, lp)
    }

    override fun onPayResult(code: Int, gift_list: ArrayList<FirstChargeGiftJson>?, order_id: String?, coin: Long?) {
        // Released on every result, so each tap on buy creates a fresh handler.
        HiyaBase.destroyPayHandler()
        // Any non-zero code leaves the sheet open, so the user can try again.
        if (code == 0) {
            EventBus.getDefault().post(FirstChargeSuccessfulEvent())
            dismiss()
            // coin is passed on as is, even when null.
            FirstChargeGetCoinSheet(mActivity, coin).showOption()
        }
    }
}
