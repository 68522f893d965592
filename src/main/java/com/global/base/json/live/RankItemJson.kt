/*
 * Moshi-annotated data holder whose five properties are all nullable and default to null, so
 * absent keys stay null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RankItemJson(
    var id: Int? = null,
    var url: String? = null,
    var rank_name: String? = null,
    var icon: String? = null,
    var avatar_list: ArrayList<String>? = null
)
