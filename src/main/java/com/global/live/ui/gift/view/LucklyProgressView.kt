/*
 * Draws a score bar whose filled part takes the cur/target fraction of the available width as a
 * percent-width constraint. A label shows either "cur/target" or "100%". LucklyGiftBannerView
 * calls checkCurPercent with the gift's lucky_score after every show, win and lose.
 */
package com.global.live.ui.gift.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.global.base.json.live.LuckyScoreInfo
import com.global.base.utils.ColorUtils
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletLabelTextView

class LucklyProgressView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {

    /**
     * Colour set for the fill while the score is not equal to the target.
     */
    val minPercentColor: IntArray = intArrayOf(
        ColorUtils.parseColor("#FF6C02"),
        ColorUtils.parseColor("#FFAF36"),
        ColorUtils.parseColor("#FF6C02")
    )
    /**
     * Colour set for the fill once the score equals the target.
     */
    val maxPercentColor: IntArray = intArrayOf(
        ColorUtils.parseColor("#DA0276"),
        ColorUtils.parseColor("#FFB321"),
        ColorUtils.parseColor("#FFD88C"),
        ColorUtils.parseColor("#FFB321"),
        ColorUtils.parseColor("#DD005D"),
    )
    init {
        inflate(context, R.layout.layout_luckly_progress_view, this)
    }

    /**
     * Null data gives 0/1, which means an empty bar labelled "0/1". For example, 45 of 60 sets the
     * width percent to 0.75 and the label to "45/60", while 60 of 60 sets 1.0, switches to the
     * five-colour set and shows "100%".
     */
    fun checkCurPercent(data: LuckyScoreInfo? = null) {
        val cur = data?.cur_score?.toFloat() ?: 0.0f
        val total = data?.target_score?.toFloat() ?: 1.0f
        var percent = cur/total
        var viewLP = findViewById<FilletLabelTextView>(R.id.ll_cur).layoutParams as ConstraintLayout.LayoutParams
        viewLP.matchConstraintPercentWidth = percent
        if (cur == total) {
            findViewById<FilletLabelTextView>(R.id.ll_cur).filletViewModel.setColors(maxPercentColor)
            findViewById<FakeBoldTextView>(R.id.cur_count).text = "100%"
        } else {
            findViewById<FilletLabelTextView>(R.id.ll_cur).filletViewModel.setColors(minPercentColor)
            findViewById<FakeBoldTextView>(R.id.cur_count).text = "${cur.toInt()}/${total.toInt()}"
        }
    }
}
