/*
 * Read through Moshi: invite_id is non-null and defaults to 0 when absent, while the member, type
 * and origin may be null.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InvitePkJson(
    var invite_id: Int = 0,
    var invite_member: MemberJson? = null,
    var type: Int? = null,
    var origin: Int? = null
)
