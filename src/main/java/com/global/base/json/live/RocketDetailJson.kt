/*
 * Holds a current level number and three RocketJson objects, lv1 to lv3.
 */
package com.global.base.json.live

data class RocketDetailJson(
    var cur_level: Int? = null,
    var lv1: RocketJson? = null,
    var lv2: RocketJson? = null,
    var lv3: RocketJson? = null
)
