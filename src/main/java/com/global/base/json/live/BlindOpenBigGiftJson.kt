/*
 * Holds nullable gift, member and string fields, all defaulting to null, which are read and
 * written as JSON through a Moshi-generated adapter.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlindOpenBigGiftJson(
    var blind_gift: GiftJson? = null,
    var member: MemberJson? = null,
    var to_member: MemberJson? = null,
    var gift: GiftJson? = null,
    var background: String? = null,
    var tag: String? = null,
    var frame: String? = null
)
