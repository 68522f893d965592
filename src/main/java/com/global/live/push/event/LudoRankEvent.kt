package com.global.live.push.event

import com.global.base.json.game.GameRankMember

/**
 * Ludo ranked match state pushed through the group channel.
 */
data class LudoRankEvent(
    var state: Int = 0,
    var room_id: Long = 0L,
    var members: ArrayList<GameRankMember>? = null
)
