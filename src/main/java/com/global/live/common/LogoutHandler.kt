/*
 * Delegates a possibly null logout event and its host activity to BaseActivityEvent.logoutEvent.
 */
package com.global.live.common

import com.global.base.view.BaseParentActivity
import com.global.live.base.BaseActivityEvent
import com.global.live.ui.auth.event.LogoutEvent

/**
 * 注销处理
 */
internal object LogoutHandler : (LogoutEvent?, BaseParentActivity) -> Unit {
    override fun invoke(event: LogoutEvent?, context: BaseParentActivity) {
        BaseActivityEvent.logoutEvent(event, context)
    }
}
