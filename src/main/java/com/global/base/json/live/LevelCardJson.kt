/*
 * One level card: level, lock flag, rate, the cur_exp, min_exp and max_exp values, medal and icon
 * strings, and a privilege list, all nullable.
 */
package com.global.base.json.live

data class LevelCardJson(
    var level: Int? = null,
    var lock: Boolean? = null,
    var rate: Int? = null,
    var cur_exp: Long? = null,
    var max_exp: Long? = null,
    var min_exp: Long? = null,
    var medal: String? = null,
    var bg_icon: String? = null,
    var begin_level_icon: String? = null,
    var end_level_icon: String? = null,
    var privilege_list: List<PkVipGiftInfoJson>? = null
)
