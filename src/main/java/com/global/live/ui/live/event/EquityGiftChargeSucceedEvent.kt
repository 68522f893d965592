package com.global.live.ui.live.event

/**
 * Posted after the equity gift purchase succeeded.
 */
class EquityGiftChargeSucceedEvent
