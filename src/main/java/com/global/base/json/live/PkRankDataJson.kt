/*
 * A list of PkRoomMemberJson with more and offset, all nullable.
 */
package com.global.base.json.live

data class PkRankDataJson(
    var rank: List<PkRoomMemberJson>? = null,
    var more: Boolean? = null,
    var offset: Int? = null
)
