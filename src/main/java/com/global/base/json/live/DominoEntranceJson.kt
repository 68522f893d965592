/*
 * Holds a game id and game tag, both nullable.
 */
package com.global.base.json.live

data class DominoEntranceJson(
    var game_id: Long? = null,
    var game_tag: String? = null
)
