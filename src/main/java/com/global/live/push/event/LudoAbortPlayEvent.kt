package com.global.live.push.event

import com.global.base.json.account.GameMemberJson

/**
 * Ludo play state pushed through the group channel (join, kick, count down, abort).
 */
data class LudoAbortPlayEvent(
    var state: Int = 0,
    var captain_id: Long = 0L,
    var room_id: Long = 0L,
    var members: ArrayList<GameMemberJson>? = null,
    var join_mid: Long = 0L,
    var kick_mid: Long = 0L,
    var count_down: Int = 0,
    var type: Int = 0,
    var toast: String? = null,
    var team_id: Int? = null,
    var game_tag: String? = null
)
