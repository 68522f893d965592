/*
 * Holds prop_mall_switch and a map of per-key switch flags, both nullable.
 */
package com.global.base.json.live

data class GameRoomConfigJson(
    var prop_mall_switch: Boolean? = null,
    var prop_mall_switch_map: Map<String,Boolean>? = null
)
