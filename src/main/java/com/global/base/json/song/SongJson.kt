/*
 * Holds a song's id, audio, lyric and processed URLs, title, author, image, duration, a scoring
 * flag and the uploader's name.
 */
package com.global.base.json.song

data class SongJson(
    var sid: Long? = null,
    var mp3_url: String? = null,
    var lrc_url: String? = null,
    var processed_url: String? = null,
    var name: String? = null,
    var author: String? = null,
    var img: String? = null,
    var duration: Long? = null,
    var is_score: Boolean? = null,
    var uploader_nickname: String? = null
)
