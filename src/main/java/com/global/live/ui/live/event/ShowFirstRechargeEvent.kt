package com.global.live.ui.live.event

/**
 * Asks the room to show a recharge popup: type 0 the first-recharge sheet, type 1 the rights pack.
 */
class ShowFirstRechargeEvent(val from: String, val type: Int)
