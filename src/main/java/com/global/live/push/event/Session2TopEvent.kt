package com.global.live.push.event

/**
 * A session moved to the top of the session list.
 */
class Session2TopEvent
