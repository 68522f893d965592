/*
 * Holds a level, status, current rate, current and upgrade exp values, and an unlock map.
 */
package com.global.base.json.live

data class RoomExpInfoJson(
    var level: Int? = null,
    var status: Int? = null,
    var cur_rate: Int? = null,
    var cur_exp: Long? = null,
    var upgrade_exp: Long? = null,
    var unlock_map: LanguageJson? = null
)
