/*
 * Builds a centred card in code: a title, one grey text row per reward entry and a rounded OK
 * button, 280dp wide. The card is handed to the base sheet as mSheetDialog and added as its child.
 * Rows are created once from the reward passed in, so later changes to that object do not show.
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
import com.global.base.json.live.RewardPopopJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

/**
 * Lists the rewards the user just received (one line per reward text), OK to close.
 */
class RewardAwardSheet(activity: Activity, reward: RewardPopopJson?) : BaseCenterSheet(activity) {

    init {
        val dp16 = UIUtils.dpToPx(16f)
        val card = LinearLayout(activity)
        card.orientation = LinearLayout.VERTICAL
        card.gravity = Gravity.CENTER_HORIZONTAL
        card.setPadding(dp16, dp16 + dp16, dp16, dp16)
        card.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = dp16.toFloat()
        }
        val title = TextView(activity)
        title.setText(R.string.Congrats)
        title.setTextColor(Color.BLACK)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        card.addView(title)
        // A null reward or rewards list leaves only the title and OK button; each entry adds one
        // row with 8dp top padding.
        reward?.rewards?.forEach { item ->
            val line = TextView(activity)
            // A null reward_text leaves that row blank but still takes its padded space.
            line.text = item.reward_text
            line.gravity = Gravity.CENTER
            line.setTextColor(Color.DKGRAY)
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            line.setPadding(0, UIUtils.dpToPx(8f), 0, 0)
            card.addView(line)
        }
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
        val okLp = LinearLayout.LayoutParams(UIUtils.dpToPx(200f), UIUtils.dpToPx(40f))
        // The margin separates the button from the last reward row or, with no rewards, from the
        // title.
        okLp.topMargin = dp16
        card.addView(ok, okLp)
        val lp = FrameLayout.LayoutParams(UIUtils.dpToPx(280f), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        mSheetDialog = card
        addView(card, lp)
    }
}
