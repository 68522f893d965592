package com.global.live.event

import com.global.base.json.live.GiftJson
import com.global.live.ui.live.width.LiveGiftView

/**
 * 礼物点击事件
 */
class ClickGiftEvent(val view: LiveGiftView, var giftJson: GiftJson? = null, var index: Int = -1) {
}
