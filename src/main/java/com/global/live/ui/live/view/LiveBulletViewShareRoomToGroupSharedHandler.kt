/*
 * Success callback for sharing the room to a family group: marks the group invited, refreshes it
 * through setInvited and shows a confirmation toast; the response body is never read.
 */
package com.global.live.ui.live.view

import com.global.base.json.group.ShareRoomJson
import com.global.base.utils.ToastUtil
import com.global.live.room.R

@Suppress("ClassName")
internal class LiveBulletViewShareRoomToGroupSharedHandler(private val group: LiveBulletView.ShareRoomToGroup) : (ShareRoomJson?) -> Unit {
    override fun invoke(json: ShareRoomJson?) {
        // Set whatever the response holds, null included, before setInvited runs.
        group.isInvited = true
        group.setInvited()
        ToastUtil.showLENGTH_LONG_CENTER(R.string.successfully_sent_to_family_group_chat)
    }
}
