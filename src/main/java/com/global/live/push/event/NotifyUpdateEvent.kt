package com.global.live.push.event

/**
 * The stored notifications changed.
 */
class NotifyUpdateEvent
