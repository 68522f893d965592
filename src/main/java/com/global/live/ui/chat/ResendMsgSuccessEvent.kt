package com.global.live.ui.chat

/**
 * A failed message was sent again successfully.
 */
class ResendMsgSuccessEvent
