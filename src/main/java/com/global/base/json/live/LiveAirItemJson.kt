/*
 * A level with title, message, icon and jump URL, all nullable, read and written through a
 * generated Moshi adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveAirItemJson(
    var level: Int? = null,
    var title: String? = null,
    var msg: String? = null,
    var icon: String? = null,
    var jump_url: String? = null
)
