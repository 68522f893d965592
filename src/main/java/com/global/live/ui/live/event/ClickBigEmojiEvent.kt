package com.global.live.ui.live.event

import com.global.base.json.live.EmojiJson

/**
 * A big emoji picked in the room's emoji panel, to be sent to the room.
 */
class ClickBigEmojiEvent(val json: EmojiJson?)
