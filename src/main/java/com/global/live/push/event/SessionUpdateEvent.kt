package com.global.live.push.event

/**
 * The chat session list changed and has to be reloaded.
 */
class SessionUpdateEvent
