/*
 * Holds a push message text, its member and a url, all nullable.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushJson(
    var msg: String? = null,
    var member: MemberJson? = null,
    var url: String? = null
)
