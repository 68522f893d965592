package com.global.live.event

import com.global.base.json.live.BroadCastInRoomInviteJson

/**
 * A room invitation broadcast to the user.
 */
class BroadCastInRoomInviteEvent(var inviteJson: BroadCastInRoomInviteJson?)
