package com.global.live.push.event

/**
 * A dialog pushed by the server; content is its JSON.
 */
class GlobalDialogEvent(val content: String?)
