package com.global.live.event

/**
 * The first recharge succeeded.
 */
class FirstRechargeSuccessEvent
