package com.global.live.push.event

/**
 * The chat with uid has to be reloaded.
 */
class ChatRefreshEvent(val uid: Long?)
