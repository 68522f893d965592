package com.global.live.event

/**
 * Asks the main screen to show the dress tab in version tab (1 or 2).
 */
class ChangeDressTabEvent(val tab: Int)
