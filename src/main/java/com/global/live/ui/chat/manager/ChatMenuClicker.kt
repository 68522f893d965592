package com.global.live.ui.chat.manager

import com.global.base.json.chat.Chat
import com.global.base.utils.TBUtils
import com.global.live.ui.chat.ChatViewHolder

/**
 * Actions of the chat message long-press menu.
 */
object ChatMenuClicker {

    /**
     * Copies the message text (the inner text of wrapped text messages) to the clipboard.
     */
    fun copy(chat: Chat) {
        TBUtils.copyTxt(ChatViewHolder.getTxtTypeContent(chat.content))
    }
}
