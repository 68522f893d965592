/*
 * Result record: id, type, res, color, score and t_score, mvp mid, ranked members, reward ids, win
 * streak, an upgrade flag, and PkRoomLevelInfo before and after. All nullable with null defaults.
 */
package com.global.base.json.live

data class PkRoomResJson(
    var id: Long? = null,
    var type: Int? = null,
    var res: Int? = null,
    var color: Int? = null,
    var score: Long? = null,
    var t_score: Long? = null,
    var mvp_mid: Long? = null,
    var rank: List<PkRoomMemberJson>? = null,
    var reward_ids: List<Long>? = null,
    var win_streak: Int? = null,
    var upgrade: Boolean? = null,
    var before_pk_level: PkRoomLevelInfo? = null,
    var after_pk_level: PkRoomLevelInfo? = null
)
