/*
 * Custom layout view that shows one guide gift as a "title*count" caption over an image loaded
 * from the item's url.
 */
package com.global.base.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.global.base.R
import com.global.base.json.live.GuideGiftItemJson
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.RatioLayout

class MainGuideGiftView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RatioLayout(context, attrs, defStyle) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_main_guide_gift, this)
    }

    fun setData(data: GuideGiftItemJson?) {
        // For example, title "Rose" with cnt 3 renders as "Rose*3".
        findViewById<TextView>(R.id.tv_mes).text = "${data?.title}*${data?.cnt}"
        findViewById<WebImageView>(R.id.wiv_cover).setImageURI(data?.url)
    }
}
