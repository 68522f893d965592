package com.global.live.ui.user.event

/**
 * The own joined rooms changed: isJoin for a single join or leave of roomId, or joinCount as the
 * new total (negative or null when unknown).
 */
class UserRoomEvent(val roomId: Long?, val isJoin: Boolean?, val joinCount: Long? = null)
