/*
 * Builds the whole card in code rather than from a layout. It is a white, rounded vertical
 * LinearLayout holding a title, the coin line and a rounded OK button, 280dp wide and centred. The
 * card is handed to the base sheet as mSheetDialog before being added as its child.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

/**
 * Shown after the first recharge went through: the coins it brought, and OK to close.
 */
class FirstChargeGetCoinSheet(activity: Activity, coin: Long?) : BaseCenterSheet(activity) {

    init {
        val dp16 = UIUtils.dpToPx(16f)
        val card = LinearLayout(activity)
        card.orientation = LinearLayout.VERTICAL
        card.gravity = Gravity.CENTER_HORIZONTAL
        // Top padding is doubled to 32dp, leaving extra room above the title.
        card.setPadding(dp16, dp16 + dp16, dp16, dp16)
        card.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = dp16.toFloat()
        }
        val title = TextView(activity)
        title.setText(R.string.Hiya_firstrecharge_Congratu)
        title.gravity = Gravity.CENTER
        title.setTextColor(Color.BLACK)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        card.addView(title)
        val coins = TextView(activity)
        // A null coin shows as +0; coin 500 gives "+500 " followed by the Coins string.
        coins.text = "+${coin ?: 0} ${activity.getString(R.string.Coins)}"
        coins.setTextColor(Color.parseColor("#FFB300"))
        coins.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        coins.setPadding(0, dp16, 0, dp16)
        card.addView(coins)
        val ok = TextView(activity)
        ok.setText(R.string.ok)
        ok.gravity = Gravity.CENTER
        ok.setTextColor(Color.WHITE)
        ok.background = GradientDrawable().apply {
            setColor(Color.parseColor("#7A5CFA"))
            cornerRadius = UIUtils.dpToPx(20f).toFloat()
        }
        // OK only dismisses; nothing else runs on close.
        ok.setOnClickListener { dismiss() }
        card.addView(ok, LinearLayout.LayoutParams(UIUtils.dpToPx(200f), UIUtils.dpToPx(40f)))
        // Fixed 280dp width and wrapped height, centred inside the sheet.
        val lp = FrameLayout.LayoutParams(UIUtils.dpToPx(280f), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        mSheetDialog = card
        addView(card, lp)
    }
}
