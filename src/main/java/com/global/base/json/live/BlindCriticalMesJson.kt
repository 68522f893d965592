/*
 * Four nullable fields, all defaulting to null, mapped to and from JSON by a Moshi-generated
 * adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlindCriticalMesJson(
    var icon: String? = null,
    var name: String? = null,
    var gift_id: Long? = null,
    var mid: Long? = null
)
