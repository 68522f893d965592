package com.global.live.ui.chat

/**
 * Message types of group chat messages (same codes as private chat).
 */
object GroupMsgType {
    const val IMG = 2
}
