/*
 * Holds one page of MemberJson entries with paging fields and a Long-to-Boolean map; no field has
 * a default, so every argument must be passed.
 */
package com.global.base.json

import com.global.base.json.account.MemberJson

data class VisitorsJson(
    var more               : Boolean?,
    var list               : List<MemberJson>?,
    var offset             : Int?,
    var isRefresh          : Boolean?,
    var nextcb             : String?,
    var is_visible         : Boolean?,
    var stealth_map        : Map<Long, Boolean>?
)
