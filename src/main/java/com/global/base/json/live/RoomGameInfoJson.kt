/*
 * Holds a game id, a game url and a game icons object.
 */
package com.global.base.json.live

data class RoomGameInfoJson(
    var game_id: Int? = null,
    var game_url: String? = null,
    var game_icons: GameIconJson? = null
)
