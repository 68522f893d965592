/*
 * Displays one rocket prize in a RatioLayout: a background image set by the caller, the prize icon
 * loaded from a URI, and an optional tag label.
 */
package com.global.live.ui.live.game.rocket

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.global.base.json.live.RocketPrizeJson
import com.global.live.room.R
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.RatioLayout

class RocketPrizeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RatioLayout(context, attrs, defStyleAttr) {


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_rocket_prize, this)
    }

    fun setImageResource(resId: Int) {
        findViewById<WebImageView>(R.id.wiv_rocket_prize_bg).setImageResource(resId)
    }

    fun setData(data: RocketPrizeJson) {
        val tag = data.getTag()
        // A null or empty tag hides the label with GONE, so it takes no space. Both branches set
        // visibility, so calling setData again on the same view never leaves a stale label
        // showing.
        if (tag != null && tag.isNotEmpty()) {
            findViewById<FilletLabelTextView>(R.id.tv_rocket_tag).visibility = View.VISIBLE
            findViewById<FilletLabelTextView>(R.id.tv_rocket_tag).text = data.getTag()
        } else {
            findViewById<FilletLabelTextView>(R.id.tv_rocket_tag).visibility = View.GONE
        }
        findViewById<WebImageView>(R.id.wiv_rocket_prize).setImageURI(data.getIcon())
    }
}
