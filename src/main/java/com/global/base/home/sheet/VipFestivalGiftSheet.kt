/*
 * Shows a two-step VIP festival gift popup in a center sheet. The constructor fills the first
 * panel from first_popup_config and the second panel, including two gift slots, from
 * second_popup_config. Each panel is left at its layout defaults when its config is null. Clicking
 * the first panel's button swaps it for the second panel, and the second panel's button dismisses
 * the sheet.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.home.VipFestivalGiftView
import com.global.base.json.live.VipFestivalGiftJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class VipFestivalGiftSheet(activity: Activity, data: VipFestivalGiftJson?) :
    BaseCenterSheet(activity), View.OnClickListener {

    init {
        setCancelable(false)
        // Both listeners are set before the null checks, so the buttons respond even when data or
        // either config is null.
        findViewById<TextView>(R.id.tv_level_1_button).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_level_2_button).setOnClickListener(this)
        //第一部分
        val level1 = data?.first_popup_config
        if (level1 != null) {
            findViewById<ImageView>(R.id.iv_level_1bg).glideLoad(level1.popup_icon)

            findViewById<FakeBoldTextView>(R.id.tv_topic).text = level1.title
            // Title and subtitle both take background_color as their text color, while the button
            // below takes char_color instead.
            findViewById<FakeBoldTextView>(R.id.tv_topic).setTextColor(ColorUtils.parseColor(level1.background_color))

            findViewById<FakeBoldTextView>(R.id.tv_mes).text = level1.sub_title
            findViewById<FakeBoldTextView>(R.id.tv_mes).setTextColor(ColorUtils.parseColor(level1.background_color))
            findViewById<TextView>(R.id.tv_level_1_button)
                .setTextColor(ColorUtils.parseColor(level1.char_color))
        }
        //第二部分
        val level2 = data?.second_popup_config
        if (level2 != null) {
            findViewById<ImageView>(R.id.iv_level_2bg).glideLoad(level2.popup_icon)

            findViewById<FakeBoldTextView>(R.id.tv_level_2_topic).text = level2.title
            findViewById<FakeBoldTextView>(R.id.tv_level_2_topic)
                .setTextColor(ColorUtils.parseColor(level2.background_color))

            findViewById<TextView>(R.id.tv_level_2_mes).text = level2.sub_title
            findViewById<TextView>(R.id.tv_level_2_mes)
                .setTextColor(ColorUtils.parseColor(level2.background_color))

            findViewById<TextView>(R.id.tv_level_2_button)
                .setTextColor(ColorUtils.parseColor(level2.char_color))

            // A null gift list counts as 0. With one gift, fv_one gets gift 0 plus
            // background_color, and fv_two gets null and only gift_background. Gifts past index 1
            // are never shown.
            val size = level2.gifts?.size ?: 0
            if (size > 0) {
                findViewById<VipFestivalGiftView>(R.id.fv_one)
                    .setData(level2.gifts?.get(0),
                        level2.gift_background,
                        level2.background_color)
            } else {
                // The two-argument call leaves the empty slot without background_color.
                findViewById<VipFestivalGiftView>(R.id.fv_one)
                    .setData(null, level2.gift_background)
            }
            if (size > 1) {
                findViewById<VipFestivalGiftView>(R.id.fv_two)
                    .setData(level2.gifts?.get(1),
                        level2.gift_background,
                        level2.background_color)
            } else {
                findViewById<VipFestivalGiftView>(R.id.fv_two)
                    .setData(null, level2.gift_background)
            }
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_vip_festival_gift
    }

    override fun onClick(v: View?) {
        // The click is acted on only when FastClickUtils.isFastClick() returns true; otherwise it
        // is dropped.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v == findViewById<TextView>(R.id.tv_level_1_button)) {
            findViewById<ConstraintLayout>(R.id.cl_level_2).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps panel one's space in the layout while panel two is
            // shown.
            findViewById<ConstraintLayout>(R.id.cl_level_1).visibility = View.INVISIBLE
        } else if (v == findViewById<TextView>(R.id.tv_level_2_button)) {
            dismiss()
        }
    }
}
