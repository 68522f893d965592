/*
 * Passes an MVP message event and its host activity on to BaseActivityEvent.mvpMsg unchanged.
 */
package com.global.live.common

import com.global.base.view.BaseParentActivity
import com.global.live.base.BaseActivityEvent
import com.global.live.ui.group.MvpMsgEvent

/**
 * mvp消息处理器
 */
internal object MvpMsgHandler : (MvpMsgEvent, BaseParentActivity) -> Unit {
    override fun invoke(mvpMsgEvent: MvpMsgEvent, context: BaseParentActivity) {
        BaseActivityEvent.mvpMsg(mvpMsgEvent, context)
    }
}
