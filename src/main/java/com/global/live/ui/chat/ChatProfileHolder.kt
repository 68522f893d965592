/*
 * Binds nothing for any item, so rows using this holder show their inflated layout unchanged.
 */
package com.global.live.ui.chat

import android.view.ViewGroup
import com.global.base.json.chat.Chat

/**
 * 空holder
 */
class ChatProfileHolder(parent: ViewGroup, layout: Int, realType: Int = 0) :
    ChatViewHolder(parent, layout) {
    override fun bind(item: Chat?, position: Int) {

    }
}
