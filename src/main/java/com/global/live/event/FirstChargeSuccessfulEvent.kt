package com.global.live.event

/**
 * The first purchase succeeded.
 */
class FirstChargeSuccessfulEvent
