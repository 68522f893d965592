/*
 * Shows a VIP birthday gift card and hides itself entirely when setData gets null. For non-null
 * data it loads the gift icon and puts desc and name into their labels. The coin icon is shown
 * only when coin_icon passes both checks.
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
import com.global.live.widget.fillet.FilletLabelTextView

class VipBirthdayGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_birthday_gift, this)
    }

    fun setData(data: VipGiftDetailJson?) {
        // run makes the VipGiftDetailJson the receiver, so icon, desc, name and coin_icon are its
        // fields, and this@VipBirthdayGiftView is needed to reach the view itself.
        data?.run {
            this@VipBirthdayGiftView.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gift).glideLoad(icon)
            findViewById<FilletLabelTextView>(R.id.tv_cnt).text = desc
            findViewById<TextView>(R.id.tv_name).text = name
            // When either check fails, the coin icon is hidden rather than left showing an image
            // from an earlier call.
            if (coin_icon != null && isNNNEmpty(coin_icon)) {
                findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_icon).glideLoad(coin_icon)
            } else {
                findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
            }
        } ?: run {
            // Runs only when data is null. The block above ends in an if-else whose value is Unit,
            // so it never yields null.
            this@VipBirthdayGiftView.visibility = View.GONE
        }
    }
}
