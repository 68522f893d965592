package com.global.live.ui.live.event

import com.global.base.json.live.GiftMsgJson

/**
 * A gift message to show as a gift bullet.
 */
class GiftMsgEvent(val giftJson: GiftMsgJson?)
