/*
 * Nullable accept flag, season, level info, apply countdown, enable flag and description.
 */
package com.global.base.json.live

data class PKRankJson(
    var accept_pk: Int? = null,
    var season: PkSeasonJson? = null,
    var level_info: PkRoomLevelInfo? = null,
    var apply_count_down: Int? = null,
    var pk_enable: Boolean? = null,
    var pk_desc: String? = null
)
