/*
 * Pairs red_info and blue_info with a status, all nullable and defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkSongPairJson constructor(
    var red_info: PkSongPairInfoJson? = null,
    var blue_info: PkSongPairInfoJson? = null,
    var status: Int? = null
)
