/*
 * Holds a rank level's icon and next icon, tier, division, rank, scores and win rate.
 */
package com.global.base.json.game

data class RankLevelInfoJson(
    var icon: String? = null,
    var next_icon: String? = null,
    var tier: String? = null,
    var division: Int? = null,
    var rank: Long? = null,
    var score: Long? = null,
    var top_score: Long? = null,
    var win_rate: Int? = null
)
