/*
 * Holds a ranked season's display values: number, description, icon URL, popup background URL and
 * time text.
 */
package com.global.base.json.game

data class RankSeasonDisplayInfoJson(
    var season_num: Int? = null,
    var desc: String? = null,
    var num_icon: String? = null,
    var popup_bg_url: String? = null,
    var season_time: String? = null
)
