package com.global.live.ui.live.event

/**
 * Tells the game page that a purchase succeeded.
 */
class ChargeSuccessToGameEvent
