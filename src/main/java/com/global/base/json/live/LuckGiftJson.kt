/*
 * Moshi record with a sender mid and member, target mid, room id, rate, cash_back, lucky_level,
 * path, icon and gift id. Every property is nullable with a null default, so any key may be
 * absent.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LuckGiftJson(
    var rate: Int? = null,
    var mid: Long? = null,
    var member: MemberJson? = null,
    var target_mid: Long? = null,
    var room_id: Long? = null,
    var cash_back: Long? = null,
    var path: String? = null,
    var lucky_level: Int? = null,
    var icon: String? = null,
    var gift_id: Long? = null
)
