/*
 * Switch status plus a list of quick messages; both nullable, with no defaults.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuickMsgListJson(
    var switch_status: Int?,
    var list: List<QuickMsgJson>?
)
