/*
 * Holds a member plus gift-luck values; rate is the only non-nullable field and defaults to 0,
 * while the rest default to null.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftLuckJson(
    var member: MemberJson? = null,
    var back_coins: Long? = null,
    val rate: Int = 0,
    var show_banner: Boolean? = null,
    var lucky_level: Int? = null,
    var max_rate: Int? = null
)
