/*
 * Describes one home-page room entry, with optional ludo and domino entrances and nested
 * more_games entries of this same type.
 */
package com.global.base.json.live

/**
 * member_cnt has no default, so every construction must supply it, while more_games starts as an
 * empty list.
 */
data class HomePagerJson(
 var model_id: Int = 0,
 var background: String? = null,
 var member_cnt: Int,
 var title: String? = null,
 var song_name: String? = null,
 var room_id: Int = 0,
 var effect: String? = null,
 var user_chips: Int = 0,
 var ludo: LudoEntranceJson? = null,
 var game_common: DominoEntranceJson? = null,
 var more_games: ArrayList<HomePagerJson>? = arrayListOf(),
 var bg_flip_disable: Boolean? = false,
 var scheme: String? = null
)
