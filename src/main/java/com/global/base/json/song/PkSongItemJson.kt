/*
 * Holds one song entry with all seven fields nullable, mapped to and from JSON by a
 * Moshi-generated adapter.
 */
package com.global.base.json.song

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkSongItemJson(
    var sid : Int?,
    var song_name : String?,
    var image_url : String?,
    var author : String?,
    var mid : Int?,
    var mic_pos : Int?,
    var is_score : Boolean?,
)
