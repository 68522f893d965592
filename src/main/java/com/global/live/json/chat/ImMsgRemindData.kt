/*
 * Pairs a chat with a group message record for a reminder; either may be null.
 */
package com.global.live.json.chat

import com.global.base.json.chat.Chat
import com.global.base.json.live.ChatGroupMsgJson

data class ImMsgRemindData(
    var chat: Chat? = null,
    var groupMsgJson: ChatGroupMsgJson? = null
)
