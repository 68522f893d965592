/*
 * Shows one opened blind-box gift either as a critical-strike card or as a normal card with a
 * level background, the gift image, an "X" count and a coin total. initView attaches the inflated
 * layout. setData makes the view visible on every call and looks up its children by id, so it
 * relies on that layout being attached first.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.glideLoad
import com.global.base.json.live.GiftMsgNeedTopJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.BaseAsynFrameLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioImageView

class LiveBlindOpenGiftItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    BaseAsynFrameLayout(context, attributeSet) {

    override fun initView(view: View) {
        addView(view)
    }

    fun setData(data: GiftMsgNeedTopJson?, url: String?) {
        visibility = VISIBLE
        // critical_strike takes precedence: it swaps which container is visible and binds none of
        // the gift fields below.
        if (data?.critical_strike == true) {
            findViewById<FrameLayout>(R.id.fl_container).visibility = INVISIBLE
            findViewById<FrameLayout>(R.id.fl_critical_card).visibility = VISIBLE
            // Only a card exactly 58dp wide gets the smaller text. Before layout the width is
            // 0, so this check fails.
            if (width == UIUtils.dpToPx(58f)) {
                findViewById<TextView>(R.id.tv_critical).textSize = 10f
            }
        } else {
            findViewById<FrameLayout>(R.id.fl_container).visibility = VISIBLE
            findViewById<FrameLayout>(R.id.fl_critical_card).visibility = INVISIBLE
            data?.apply {
                // Levels 1 to 3 each pick a background; any other level leaves the image as it
                // was.
                when(blind_level){
                    1L->{
                        findViewById<ImageView>(R.id.iv_bg).setImageResource(R.drawable.ic_blind_open_bg1)
                    }
                    2L->{
                        findViewById<ImageView>(R.id.iv_bg).setImageResource(R.drawable.ic_blind_open_bg2)
                    }
                    3L->{
                        findViewById<ImageView>(R.id.iv_bg).setImageResource(R.drawable.ic_blind_open_bg3)
                    }
                }
                // A critical gift replaces the level background set just above and tints the count
                // badge.
                if(data.critical_gift == true){
                    findViewById<FilletTextView>(R.id.tv_count).filletViewModel.setFillColor(ColorUtils.parseColor("#FFFBDB"))
                    findViewById<ImageView>(R.id.iv_bg).setImageResource(R.drawable.ic_blind_gift_critical_bg)
                }
                findViewById<RatioImageView>(R.id.iv_gift_pic).glideLoad(url)
                // For example, gift_cnt 3 is shown as "X3".
                findViewById<FilletTextView>(R.id.tv_count).text = "X" + gift_cnt
                findViewById<TextView>(R.id.tv_chip_count).text = "$gift_coins"
            }

        }

    }
}
