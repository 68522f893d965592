/*
 * One mission entry: mid, mission and select types, and round defaulting to 0.
 */
package com.global.base.json.live

data class MissionMidJson(
    var mid: Long? = null,
    var mission_type:Int? = null,
    var select_type:Int?=null,
    var round: Int?=0
)
