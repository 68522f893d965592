/*
 * Holds one nullable room_list string.
 */
package com.global.base.json.live

data class GameIconJson(
    var room_list: String? = null
)
