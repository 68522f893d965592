package com.global.live.push.event

import com.global.base.json.chat.Chat

/**
 * A private chat message arrived.
 */
class ChatInsertEvent(val chat: Chat?)
