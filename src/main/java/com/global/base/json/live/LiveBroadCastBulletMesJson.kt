/*
 * A bullet message's text, a click_msg string and a mutable, nullable member list, handled by a
 * Moshi adapter.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveBroadCastBulletMesJson(
    var msg: String? = null,
    var click_msg: String? = null,
    var members: ArrayList<MemberJson>? = null
)
