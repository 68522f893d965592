/*
 * Holds one page of song search results with offset, more and choose_count defaults.
 */
package com.global.base.json.song

data class SearchSongJson(
    var list : List<SongSearchItemJson>?,
    var offset : Int = 0,
    var more : Boolean = false,
    var choose_count : Int = 0,
)
