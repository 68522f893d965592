/*
 * Shows a singer level badge with an icon, a tier title and gradient colors for the inner
 * background and the title text. init inflates the layout and sets a fixed four-color gradient on
 * the outer label; setData then fills in one level's icon, title and colors from PkSongLevelJson.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.global.base.json.live.PkSongLevelJson
import com.global.base.utils.ColorUtils.parseColor
import com.global.live.room.R
import com.global.live.widget.fillet.FilletLabelLayout
import com.global.live.widget.user.GradientVerticalTextView

class SingerLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_singer_level, this, true)
        findViewById<FilletLabelLayout>(R.id.wiv_bg_red).filletViewModel.setColors(intArrayOf(parseColor("#FFEA2E"),
                parseColor("#FFFB9D"), parseColor("#5B0042"), parseColor("#FF9C06")))
    }

    fun setData(data: PkSongLevelJson?) {
        findViewById<WebImageView>(R.id.wiv_level_icon_red).setImageURI(data?.icon)
        // Tiers 10, 20, 30, 40 and 50 map to titles; null data or any other tier shows Audience.
        findViewById<GradientVerticalTextView>(R.id.tv_level_red).text = when (data?.tier) {
            10 -> resources.getString(R.string.New_singer)
            20 -> resources.getString(R.string.Popular_idol)
            30 -> resources.getString(R.string.Famous_star)
            40 -> resources.getString(R.string.Top_singer)
            50 -> resources.getString(R.string.Super_star)
            else -> resources.getString(R.string.Audience)
        }
        // Colors are parsed into an array of the same size but applied only when there are at
        // least two, so a list with one color or none leaves the colors set earlier.
        val size = data?.icon_text_bg_color?.size ?: 0
        val bgColor = IntArray(size)
        data?.icon_text_bg_color?.forEachIndexed { i: Int, s: String ->
            bgColor[i] = parseColor(s)
        }
        if (size >= 2) {
            findViewById<FilletLabelLayout>(R.id.fll_inner_bg)
                    .filletViewModel.setColors(bgColor)
        }

        // The text gradient follows the same rule: fewer than two colors keeps the current text
        // colors.
        val textSize = data?.text_color?.size ?: 0
        val textColor = IntArray(textSize)
        data?.text_color?.forEachIndexed { i: Int, s: String ->
            textColor[i] = parseColor(s)
        }
        if (textSize >= 2) {
            findViewById<GradientVerticalTextView>(R.id.tv_level_red).colors = textColor
        }
    }
}
