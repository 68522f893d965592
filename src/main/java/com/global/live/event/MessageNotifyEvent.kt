package com.global.live.event

/**
 * New notifications arrived.
 */
class MessageNotifyEvent
