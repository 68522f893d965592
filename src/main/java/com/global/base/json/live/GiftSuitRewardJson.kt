/*
 * A Moshi-generated adapter reads these four optional fields, defaulting each to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftSuitRewardJson(
    var msg: String? = null,
    var img: String? = null,
    var count: Int? = null,
    var type: Int? = null
)
