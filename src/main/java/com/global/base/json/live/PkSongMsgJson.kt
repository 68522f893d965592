/*
 * Holds a song PK message: status and stage codes, score display settings, and current, total and
 * finished pair data, all nullable.
 */
package com.global.base.json.live

data class PkSongMsgJson(
    var status: Int? = null,
    var stage: Int? = null,
    var score_ratio: String? = null,
    var is_show_sing_score: Boolean? = null,
    var current_pair: PkSongPairJson? = null,
    var total_pair: PkSongPairJson? = null,
    var finish_pair: List<PkSongPairJson>? = null
)
