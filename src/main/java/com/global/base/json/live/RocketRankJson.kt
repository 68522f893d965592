/*
 * Holds one rocket ranking entry: a member with its rank and score, all nullable and null by
 * default.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RocketRankJson(
    var member: MemberJson? = null,
    var rank: Int? = null,
    var score: Long? = null,
)
