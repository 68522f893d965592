/*
 * Holds one game entrance's state: user chips, new-user guide flag, season, rank level, in-season
 * flag and game id.
 */
package com.global.base.json.game

/**
 * Every field defaults to null, so it can be built with no arguments.
 */
data class GameEntrancesDataJson (var user_chips:Int? = null
                             , var new_user_guide : Boolean? = null
                             , var season: RankSeasonDisplayInfoJson? = null
                             , var level_info:  RankLevelInfoJson? = null
                             , var in_season: Boolean? = null
                             , var game_id: Long? = null)
