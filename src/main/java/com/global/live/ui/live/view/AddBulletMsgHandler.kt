/*
 * Callback for a CP message: if its related member id is above 0 (null counts as 0), it is
 * attached to the member with extra 1. The member is then passed to liveEnterView and must not be
 * null.
 */
package com.global.live.ui.live.view

import com.global.base.json.account.MemberJson
import com.global.base.json.live.CpMsgJson
import com.global.base.json.live.MsgJson

internal class AddBulletMsgHandler(
    private val msgJson: MsgJson,
    private val view: BaseLiveContentView
) : (CpMsgJson) -> Unit {

    override fun invoke(cpMsgJson: CpMsgJson) {
        if ((cpMsgJson.relation_member?.id ?: 0L) > 0L) {
            msgJson.member?.ext = cpMsgJson
            msgJson.member?.extra = 1L
        }
        view.liveEnterView?.onEnter(msgJson.member!!)
    }
}
