/*
 * Holds a list of VIP person entries, a my_info entry and the more and offset paging values.
 */
package com.global.base.json.live

data class PkVipRankDataJson(
    var list: List<PkVipPersonDataJson>? = null,
    var my_info: PkVipPersonDataJson? = null,
    var more: Boolean? = null,
    var offset: Long? = null
)
