package com.global.live.ui.live.event

/**
 * Sent by the game page: action 1 shows the banner over the game, other values hide it.
 */
class GameBannerEvent(val action: Int)
