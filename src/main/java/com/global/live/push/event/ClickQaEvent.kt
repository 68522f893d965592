package com.global.live.push.event

/**
 * A quick question was tapped; text goes into the chat input.
 */
class ClickQaEvent(val text: String?)
