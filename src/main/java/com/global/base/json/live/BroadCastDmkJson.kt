/*
 * Holds status, count, message, description text and lists of descriptions and images, plus a
 * recharge number, all nullable.
 */
package com.global.base.json.live

data class BroadCastDmkJson(
    var status: Int? = null,
    var cnt: Int? = null,
    var msg: String? = null,
    var desc: String? = null,
    var desc_list: List<String>? = null,
    var img_list: List<String>? = null,
    var recharge_num: Long? = null
)
