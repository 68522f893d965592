/*
 * Hosts two child views from view_gift_item_parent: gift_luck and gift_item. The setData overload
 * that takes a container feeds gift_luck, and the other overload feeds gift_item. isAnimDone is
 * true only when both children are done, and release releases both.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import com.global.base.json.live.GiftMsgJson
import com.global.live.room.R
import kotlinx.android.synthetic.main.view_gift_item_parent.view.*

class LiveGiftItemParentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var msgJson: GiftMsgJson? = null

    var onAnimEnd: ((GiftMsgJson?)->Unit)? = null

    init {
        inflate(context, R.layout.view_gift_item_parent, this)
        // Wired once in init, so onAnimEnd can be assigned or replaced later and still receive
        // gift_item's callback.
        this.gift_item.onAnimEnd = {
            onAnimEnd?.invoke(it)
        }
    }

    fun setData(giftMsgJson: GiftMsgJson, parentContainer: ViewGroup) {
        this.gift_luck.setData(giftMsgJson, parentContainer)
    }

    fun setData(giftMsgJson: GiftMsgJson, isAlreadyShow: Boolean = false) {
        this.gift_item.setData(giftMsgJson, isAlreadyShow)
    }

    fun isAnimDone(): Boolean {
        return gift_luck.isAnimDone && gift_item.isAnimDone
    }

    fun release() {
        gift_luck.release()
        gift_item.release()
    }
}
