/*
 * Inflates the card gift item layout into itself and, through setData, shows a gift icon, a count
 * prefixed with "×" and a card background image, keeping the last data passed in mGiftJson.
 */
package com.global.live.ui.live.gift

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.global.base.json.live.LiveCardJson
import com.global.live.room.R
import com.global.live.widget.WebImageView

open class LiveCardGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var mGiftJson: LiveCardJson? = null

    init {
        inflate(context, R.layout.item_card_gift, this)
    }

    /**
     * Each call overwrites all three views, and the background image comes from the separate
     * argument rather than from giftJson.
     */
    fun setData(giftJson: LiveCardJson, background: String?) {
        mGiftJson = giftJson
        findViewById<WebImageView>(R.id.wiv_gift).setImageURI(mGiftJson?.icon)
        findViewById<TextView>(R.id.tv_count).text = "×" + mGiftJson?.cnt
        findViewById<WebImageView>(R.id.wiv_card_bg).setImageURI(background)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
