/*
 * Holds top and bottom text, an icon and a countdown, parsed by a generated Moshi adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CloseToastInfoJson(
    var top_text: String? = null,
    var bottom_text: String? = null,
    var icon: String? = null,
    var countdown: Int? = null
)
