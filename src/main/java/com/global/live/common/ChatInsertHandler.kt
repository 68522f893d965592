/*
 * Passes a chat insert event and its host activity on to BaseActivityEvent.chatInsert without
 * filtering or changing them.
 */
package com.global.live.common

import com.global.base.view.BaseParentActivity
import com.global.live.base.BaseActivityEvent
import com.global.live.push.event.ChatInsertEvent

/**
 * 聊天插入
 */
internal object ChatInsertHandler : (ChatInsertEvent, BaseParentActivity) -> Unit {
    override fun invoke(insertEvent: ChatInsertEvent, context: BaseParentActivity) {
        BaseActivityEvent.chatInsert(insertEvent, context)
    }
}
