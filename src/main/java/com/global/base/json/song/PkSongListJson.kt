/*
 * Holds red and blue song lists and a Long-keyed choose map; mid and status default to null.
 */
package com.global.base.json.song

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkSongListJson(
    var red_list : List<PkSongItemJson>?,
    var blue_list : List<PkSongItemJson>?,
    var choose_map : Map<Long,Boolean>?,
    var mid: Long? = null,
    var status: Int? = null
)
