/*
 * Pairs current and last season numbers with their RankLevelInfoJson levels, plus the new season
 * display and a reward list.
 */
package com.global.base.json.game

data class NewSeasonInfoJson(
    var cur_season: Long? = null,
    var last_season: Long? = null,
    var cur_level: RankLevelInfoJson? = null,
    var last_level: RankLevelInfoJson? = null,
    var new_season: RankSeasonDisplayInfoJson? = null,
    var reward_list: ArrayList<GameRewardJson>? = null
)
