/*
 * Shows one special emoji entry as an icon loaded from the data's image URL, with the chips count
 * next to a small coin image. setSpecailJson stores the json and fills both views. It relies on
 * the layout having been inflated in init.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.LinearLayout

import com.global.base.json.live.SpecialGiftJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.common.ImageTextSpan
import com.global.live.widget.common.UrlImageSpan

/**
 * @Despciption 特殊表情
 */
class SpecialEmojiView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {


    var data: SpecialGiftJson? = null

    init {
        inflate(context, R.layout.item_specail_emoji, this)
    }

    fun setSpecailJson(specialGiftJson: SpecialGiftJson) {
        this.data = specialGiftJson
        findViewById<WebImageView>(R.id.iv_emoji).setWebImage(this.data?.icon, true)
        // The text starts with two spaces: the first is replaced by the coin image and the second
        // separates it from the number. For example, 50 chips gives "  50".
        val builder = SpannableStringBuilder("  ${specialGiftJson.chips}")
        val imgSpan: ImageTextSpan = UrlImageSpan(
            "res:///" +
                    R.drawable.ic_game_enter_coin, 480, R.drawable.ic_game_enter_coin
        ).scaleMode(11).fontMetricScaleMode(21)
            .scaleImg(0.9f)
        // Fixes the coin image at 8 dp square, whatever the text size.
        imgSpan.imgSize(
            UIUtils.dpToPx(8f),
            UIUtils.dpToPx(8f)
        )
        // The span covers only index 0, the first leading space.
        builder.setSpan(imgSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<FakeBoldTextView>(R.id.tv_need_icon).text = builder
    }
}
