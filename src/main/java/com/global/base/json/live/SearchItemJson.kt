/*
 * Moshi-mapped search result carrying an integer type and nullable member, room and family
 * objects.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchItemJson(
    var member: MemberJson?,
    var room_info: RoomJson?,
    var family: FamilyBaseInfoJson?,
    /**
     * 搜索结果类型
     */
    var type: Int
)
