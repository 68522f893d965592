/*
 * Turns a PK-invite refusal payload into a new RefusePKInviteEvent on the default EventBus. None
 * of the payload's fields are passed on.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.PkRoomRefuseJson
import com.global.live.event.RefusePKInviteEvent

import org.greenrobot.eventbus.EventBus

internal object OnMsgRefusePkInviteHandler : (PkRoomRefuseJson) -> Unit {

    override fun invoke(pkRoomRefuseJson: PkRoomRefuseJson) {
        EventBus.getDefault().post(RefusePKInviteEvent())
    }
}
