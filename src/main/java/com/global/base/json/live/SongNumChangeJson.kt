/*
 * Moshi-mapped record of choose_count and sid; both are nullable and default to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SongNumChangeJson(
        var choose_count: Int? = null,
        var sid: Long? = null
)
