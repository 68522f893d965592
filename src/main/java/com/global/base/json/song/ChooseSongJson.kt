package com.global.base.json.song

/**
 * Reply of chooseSong: the sid of the song that was picked and the pick count the server reports.
 */
data class ChooseSongJson(
    var sid: Long? = null,
    var choose_count: Int? = null
)
