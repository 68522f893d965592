package com.global.live.ui.game.event

/**
 * Asks the game screens to close.
 */
class CloseActivityEvent
