/*
 * Holds a display flag, cost tips, a broadcast, a status and a recharge number.
 */
package com.global.base.json.live

data class BroadCastCreateJson(
    var display: Boolean? = null,
    var cost_tips: String? = null,
    var broadcast: BroadCastJson? = null,
    var status: Int? = null,
    var recharge_num: Long? = null
)
