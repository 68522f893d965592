/*
 * Holds a nullable title and content string, read through Moshi.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomContentJson(
    var title: String? = null,
    var content: String? = null
)
