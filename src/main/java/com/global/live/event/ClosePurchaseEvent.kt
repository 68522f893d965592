package com.global.live.event

/**
 * Asks the purchase web pages to close.
 */
class ClosePurchaseEvent
