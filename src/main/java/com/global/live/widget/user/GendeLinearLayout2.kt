package com.global.live.widget.user

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.global.base.R
import com.global.base.utils.UIPxUtils
import com.global.live.widget.fillet.FilletLabelLinearLayout

/**
 * Gender and age badge of the second name-row design: a round-ended label coloured by gender
 * holding the gender icon (iv_gender) and the age (tv_gender); hidden while the age is unknown.
 */
class GendeLinearLayout2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FilletLabelLinearLayout(context, attrs, defStyle) {

    init {
        filletViewModel.radiusMatch = 1
    }

    /** gender 1 is a girl, 2 a boy; other values, or gender_fixed == 1, show the neutral look. */
    fun setGender(gender: Int, age: Int, gender_fixed: Int) {
        if (age <= 0) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        val shown = if (gender_fixed != 1) gender else 0
        filletViewModel.colors = when (shown) {
            1 -> UIPxUtils.girlColors
            2 -> UIPxUtils.boyColors
            else -> UIPxUtils.noColors
        }
        findViewById<ImageView>(R.id.iv_gender)?.setImageResource(
            when (shown) {
                1 -> R.drawable.ic_girl_text
                2 -> R.drawable.ic_boy_text
                else -> R.drawable.ic_no_boy_text
            }
        )
        findViewById<TextView>(R.id.tv_gender)?.text = age.toString()
    }
}
