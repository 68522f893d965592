/*
 * Status, choose duration, voter mids, PkSongMapJson keyed by Int, red and blue RedTeamInfo and
 * quick words; all nullable.
 */
package com.global.base.json.live

data class PkSongInfoJson(
    var status: Int? = null,
    var choose_duration: Int? = null,
    var vote_mids: ArrayList<Long>? = null,
    var pk_song_map: Map<Int, PkSongMapJson>? = null,
    var red_team_info: RedTeamInfo? = null,
    var blue_team_info: RedTeamInfo? = null,
    var quick_words: List<String>? = null
)
