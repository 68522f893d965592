/*
 * Forwards an AriPushEvent and its hosting BaseParentActivity unchanged to
 * BaseActivityEvent.ariPush, exposed as a plain two-argument function value.
 */
package com.global.live.common

import com.global.base.view.BaseParentActivity
import com.global.live.base.BaseActivityEvent
import com.global.live.event.AriPushEvent

internal object AriPushAction : (AriPushEvent, BaseParentActivity) -> Unit {
    override fun invoke(ariPushEvent: AriPushEvent, context: BaseParentActivity) {
        BaseActivityEvent.ariPush(ariPushEvent, context)
    }
}
