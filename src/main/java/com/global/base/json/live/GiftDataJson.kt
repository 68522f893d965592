/*
 * Gift tab record whose tab property, unlike the other three, has no default value.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftDataJson(
    var tab_id: Int = 0,
    var tab: String?,
    var is_star_tab: Boolean? = null,
    var list: ArrayList<GiftJson>? = null
)
