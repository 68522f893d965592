package com.global.live.ui.live.event

/**
 * An emoji picked in the emoji panel; name is the text to insert.
 */
class ClickEmojiEvent(val name: String)
