package com.global.live.ui.live.event

/**
 * Asks the main screen to switch to tab (0 to 2) and the screens above it to finish.
 */
class MainUpdateTabAndFinshEvent(val tab: Int, val subTab: Int = 0)
