package com.global.live.ui.live.event

import com.global.base.json.live.RedPacketJson

/**
 * A red packet that was opened and closed, to be taken off the room's list.
 */
class CloseRedPacketEvent(val redPacketJson: RedPacketJson?)
