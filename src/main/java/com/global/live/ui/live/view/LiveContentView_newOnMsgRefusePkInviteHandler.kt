/*
 * Ignores the refusal payload and posts a new RefusePKInviteEvent on the default EventBus for its
 * subscribers.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.PkRoomRefuseJson
import com.global.live.event.RefusePKInviteEvent

import org.greenrobot.eventbus.EventBus

internal object LiveContentView_newOnMsgRefusePkInviteHandler : Function1<PkRoomRefuseJson, Unit> {
    override fun invoke(pkRoomRefuseJson: PkRoomRefuseJson)  {
        EventBus.getDefault().post(RefusePKInviteEvent())
    }
}
