/*
 * Shows one equity gift entry: the background and gift icons are loaded through glideLoad, and its
 * name and reward description are shown as text.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.EquityGiftJson
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView

class EquityGiftView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_equity_gift, this)
    }

    /**
     * With null data, which is the default, the texts become null, iv_value is hidden, and
     * glideLoad receives null urls for both image views.
     */
    fun setData(data: EquityGiftJson? = null) {
        findViewById<ImageView>(R.id.iv_bg).glideLoad(data?.background_icon)
        findViewById<ImageView>(R.id.iv_gift_icon).glideLoad(data?.icon)
        // iv_value is only ever made visible here, when coin_icon is non-empty. Otherwise this method
        // hides it.
        if (data?.coin_icon?.isNNNEmpty() == true) {
            findViewById<ImageView>(R.id.iv_value).visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_value).glideLoad(data?.coin_icon)
        } else {
            findViewById<ImageView>(R.id.iv_value).visibility = GONE
        }
        // The name goes to tv_value, while the coin image sits in iv_value next to it. tv_count
        // shows reward_desc.
        findViewById<FakeBoldTextView>(R.id.tv_value).text = data?.name
        findViewById<FakeBoldTextView>(R.id.tv_count).text = data?.reward_desc
    }
}
