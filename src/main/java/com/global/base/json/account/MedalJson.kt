/*
 * Moshi-parsed medal entry; every field is optional and defaults to null.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MedalJson(
    var icon: String? = null,
    var medal_id: Long? = null,
    var name: String? = null
)
