/*
 * Holds one PK room state decoded from JSON: timers, flags, the PkRoomInfoItem list, gifts and
 * localized descriptions. Every property is nullable and mutable, and every property except
 * pk_gift_list and medical_count_down defaults to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkRoomInfoJson(
    var id: Long? = null,
    var count_down: Long? = null,
    var is_boosted: Boolean? = null,
    var pk_info_list: List<PkRoomInfoItem>? = null,
    var type: Int? = null,
    var pk_gift_list: List<GiftJson>?,
    var medical_count_down: Long?,
    var pk_gift_desc_map: Map<String, LanguageJson>? = null,
    var medical_desc: LanguageJson? = null,
    var is_in_match: Boolean? = null,
    var match_time: Long? = null,
    var scheme: String? = null,
    var background: String? = null
)
