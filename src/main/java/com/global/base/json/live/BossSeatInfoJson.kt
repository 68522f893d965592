/*
 * Moshi model for boss seat state: status, coin counts and the seated member, all nullable and
 * defaulting to null.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BossSeatInfoJson(
    var status: Int? = null,
    var coins: Int? = null,
    var base_coins: Int? = null,
    var member: MemberJson?=null
)
