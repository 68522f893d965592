/*
 * Nullable game entry data: id and tag, rank level and season display objects, a new-user guide
 * flag, and a list of HomePagerJson modes.
 */
package com.global.base.json.live

import com.global.base.json.game.RankLevelInfoJson
import com.global.base.json.game.RankSeasonDisplayInfoJson

data class LudoEntranceJson(
    var game_id: Long? = null,
    var game_tag: String? = null,
    var level_info: RankLevelInfoJson? = null,
    var season: RankSeasonDisplayInfoJson? = null,
    var new_user_guide: Boolean? = null,
    var mode_list: ArrayList<HomePagerJson>? = null
)
