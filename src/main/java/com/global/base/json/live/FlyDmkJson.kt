/*
 * Holds a status, count, message and recharge number, all nullable.
 */
package com.global.base.json.live

data class FlyDmkJson(
    var status: Int? = null,
    var cnt: Int? = null,
    var msg: String? = null,
    var recharge_num: Long? = null
)
