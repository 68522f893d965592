/*
 * Holds a room's song settings: section count, sing ratios, ranking link, display flags and the
 * nested score settings.
 */
package com.global.base.json.live

data class SongConfigJson(
    var egypt_user: Boolean? = null,
    var sing_god_rank_url: String? = null,
    var section_count: Int? = null,
    var singer_sing_ratio: Int? = null,
    var rush_singer_sing_ratio: Int? = null,
    var pk_finish_show_enable: Boolean? = null,
    var bg_aspect_low: Boolean? = null,
    var score_config: ScoreConfigJson? = null
)
