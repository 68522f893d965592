/*
 * Carries PK room share results: poster list, owner and MVP members, rank, scores, win figures,
 * season values and contributing members.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

/**
 * Every property defaults to null, so any absent field stays null.
 */
data class PkRoomShareResultJson(
    var list: List<PkRoomPosterJson>? = null,
    var room_owner_member: MemberJson? = null,
    var rank: Long? = null,
    var gift_score: Long? = null,
    var max_win_streak: Int? = null,
    var win_rate: Int? = null,
    var season: Int? = null,
    var win_streak: Int? = null,
    var mvp_member: MemberJson? = null,
    var mvp_contribution: Long? = null,
    var red_score: Long? = null,
    var blue_score: Long? = null,
    var contribution_members: MutableList<MemberJson>? = null,
    var level_icon: String? = null,
    var season_str: String? = null
)
