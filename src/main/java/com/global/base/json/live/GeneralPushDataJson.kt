/*
 * Holds an optional from string and level, both null until set.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class GeneralPushDataJson(
    var from: String? = null,
    var level: Int? = null
)
