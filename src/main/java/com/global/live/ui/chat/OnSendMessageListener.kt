package com.global.live.ui.chat

/**
 * Result of sending a chat message.
 */
interface OnSendMessageListener {
    fun onSendSuccess()
    fun onSendFailed()
}
