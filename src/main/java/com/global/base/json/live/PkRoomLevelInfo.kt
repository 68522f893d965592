/*
 * Level name, number and icon with pk_score, top_score, diff_score, score colour, rank, winning
 * streak and win rate; all nullable, null by default.
 */
package com.global.base.json.live

data class PkRoomLevelInfo(
    var pk_level: String? = null,
    var pk_level_int: Int? = null,
    var level_icon: String? = null,
    var pk_score: Long? = null,
    var top_score: Long? = null,
    var diff_score: Long? = null,
    var score_color: String? = null,
    var pk_rank: Long? = null,
    var winning_streak: Int? = null,
    var win_rate: Int? = null
)
