/*
 * Callback that takes a MsgJson and passes its follow_member id to HiyaBase.isSelf.
 */
package com.global.live.ui.live.view

import com.global.base.HiyaBase
import com.global.base.json.live.MsgJson

internal object FollowSelfCheck : (MsgJson) -> Unit {
    override fun invoke(json: MsgJson) {
        if (HiyaBase.isSelf(json.follow_member?.id)) {
            json.member?.id
        }
    }
}
