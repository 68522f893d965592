/*
 * Moshi-read rank entry: type and text default to 0 and empty, while bg_url, link and members are
 * nullable but have no defaults.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveRankJson(
    var type: Int = 0,
    var bg_url: String?,
    var text: String = "",
    var link: String?,
    var members: ArrayList<MemberJson>?
)
