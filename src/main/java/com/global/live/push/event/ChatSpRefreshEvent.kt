package com.global.live.push.event

import com.global.base.json.chat.Chat

/**
 * A stored message of the chat between chat.from and chat.to was edited; the chat has to reload.
 */
class ChatSpRefreshEvent(val chat: Chat?)
