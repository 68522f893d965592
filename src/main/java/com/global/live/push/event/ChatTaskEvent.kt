package com.global.live.push.event

/**
 * A chat task finished with fromuser; content is the task JSON.
 */
class ChatTaskEvent(val fromuser: Long?, val content: String?)
