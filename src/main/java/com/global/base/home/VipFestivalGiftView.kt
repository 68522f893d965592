/*
 * Shows a VIP festival gift card over a background image supplied by the caller, with the name
 * tinted by an optional color string. Like the birthday card, it hides itself when data is null.
 * Otherwise it fills the icon, desc, name and coin icon from the VipGiftDetailJson and loads
 * background into the backing image.
 */
package com.global.base.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.VipGiftDetailJson
import com.global.base.utils.ColorUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RtlImageView

class VipFestivalGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_festival_gift, this)
    }

    fun setData(data: VipGiftDetailJson?, background: String?, textColor: String? = null) {
        data?.run {
            this@VipFestivalGiftView.visibility = View.VISIBLE
            // textColor defaults to null and is handed to ColorUtils.parseColor as it is.
            findViewById<TextView>(R.id.tv_name).setTextColor(ColorUtils.parseColor(textColor))
            findViewById<RtlImageView>(R.id.iv_bg).glideLoad(background)
            findViewById<ImageView>(R.id.iv_gift).glideLoad(icon)
            findViewById<FakeBoldTextView>(R.id.tv_cnt).text = desc
            findViewById<TextView>(R.id.tv_name).text = name
            // The null test lets coin_icon be passed to isNNNEmpty. When either check fails, the
            // coin icon is hidden rather than keeping an older image.
            if (coin_icon != null && isNNNEmpty(coin_icon)) {
                findViewById<ImageView>(R.id.iv_coin).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_coin).glideLoad(coin_icon)
            } else {
                findViewById<ImageView>(R.id.iv_coin).visibility = View.GONE
            }
        } ?: run {
            // Reached only for null data, and background and textColor are then ignored.
            this@VipFestivalGiftView.visibility = View.GONE
        }
    }
}
