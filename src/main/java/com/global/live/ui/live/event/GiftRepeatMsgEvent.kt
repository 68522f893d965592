package com.global.live.ui.live.event

import com.global.base.json.live.GiftMsgJson

/**
 * A repeated (combo) gift message.
 */
class GiftRepeatMsgEvent(val giftJson: GiftMsgJson?)
