package com.global.live.ui.live.event

/**
 * Sent by the game page: action 1 shows the mask over the game, other values hide it.
 */
class AlertMaskEvent(val action: Int)
