/*
 * Holds a list of member data, a my_rank entry and the more and offset paging values.
 */
package com.global.base.json.live

data class RankItemDataJson(
    var list: List<MemberDataJson>? = null,
    var my_rank: MemberDataJson? = null,
    var more: Int? = null,
    var offset: String? = null
)
