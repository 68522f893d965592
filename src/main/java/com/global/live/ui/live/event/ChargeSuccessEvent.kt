package com.global.live.ui.live.event

/**
 * Posted after a purchase of coins succeeded.
 */
class ChargeSuccessEvent
