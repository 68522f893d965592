package com.global.base.json.live

import com.global.base.json.account.MemberJson

/**
 * Roulette state of a room. status: 0 and 2 the game is open for joining or running, 1 waiting to
 * be created, 3 spinning/finished with a result, 4 stopped. mode: the create mode (1 start, 2
 * restart), 0 when none.
 */
data class TurntableInfoJson(
    var timestamp: Long? = null,
    var status: Int? = null,
    var mode: Int? = null,
    var join_users: List<MemberJson>? = null,
    var elapsed_mil_sec: Long? = null,
    var result: TurntableResultJson? = null,
    var rewards: Long? = null
)

/** Spin outcome: members in the order they drop out, and the last one left. */
data class TurntableResultJson(
    var lose_user: List<MemberJson>? = null,
    var win_user: MemberJson? = null
)
