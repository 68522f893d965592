/*
 * Shows a special-ID badge: an icon, a three-part background (left, centre, right) and the user id
 * in a gradient text view. All of these are inflated from one layout in init. Under RTL, the three
 * background pieces are mirrored about the vertical axis. setData loads every image with Glide and
 * sets the text. It replaces the gradient only when at least one text colour is given.
 */
package com.global.live.widget.user

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.json.account.SpecialStyleJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.Language2Util

class SpecialIdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_special_id, this)
        if (Language2Util.isRtl) {
            findViewById<ImageView>(R.id.wiv_special_left).rotationY = 180f
            findViewById<ImageView>(R.id.wiv_special_center).rotationY = 180f
            findViewById<ImageView>(R.id.wiv_special_right).rotationY = 180f
        }
    }

    /**
     * Each image view is looked up again with findViewById on every call.
     */
    fun setData(speviewcialStyleUrl: SpecialStyleJson?, uid: String?) {
        findViewById<ImageView>(R.id.wiv_special_id).glideLoad(speviewcialStyleUrl?.icon)
        findViewById<ImageView>(R.id.wiv_special_left).glideLoad(speviewcialStyleUrl?.left_bg)
        findViewById<ImageView>(R.id.wiv_special_center).glideLoad(speviewcialStyleUrl?.middle_bg)
        findViewById<ImageView>(R.id.wiv_special_right).glideLoad(speviewcialStyleUrl?.right_bg)
        if (speviewcialStyleUrl?.text_colors?.isNotEmpty() == true) {
            // Stays 0 only if the list is null, which the enclosing check already excludes.
            var colorsArr = speviewcialStyleUrl?.text_colors?.size ?: 0
            if (colorsArr < 2) {
                // A single color is repeated so the gradient has two stops
                (speviewcialStyleUrl?.text_colors as ArrayList<String>).add(speviewcialStyleUrl?.text_colors!![0])
                colorsArr = 2
            }
            // One int per colour, so three colours give a three-stop gradient.
            val colors = IntArray(colorsArr)
            speviewcialStyleUrl?.text_colors?.forEachIndexed { index, color ->
                colors[index] = ColorUtils.parseColor(color)
            }
            findViewById<GradientVerticalTextView>(R.id.tv_special_id).colors = colors
        }
        // A null uid shows empty text. With no colours, the previously set gradient stays.
        findViewById<GradientVerticalTextView>(R.id.tv_special_id).text = uid ?: ""
    }
}
