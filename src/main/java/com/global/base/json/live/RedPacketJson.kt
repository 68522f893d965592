/*
 * Holds status, counts, ids and coin amounts, all defaulting to 0, plus sender_member and family,
 * which have no default and must always be passed.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RedPacketJson(
    var status: Int = 0,
    var number: Int = 0,
    var receive_number: Int = 0,
    var rid: Long = 0L,
    var coins: Int = 0,
    var remain_coins: Int = 0,
    var room_id: Long = 0L,
    var sender_member: MemberJson?,
    var family: FamilyBaseInfoJson?
)
