/*
 * Holds one PK pair side's vote, gift, total and sing scores, its name, avatar and song name, star
 * and MVP flags, and a nested sing level object, all nullable.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkSongPairInfoJson(
    var mid: Long? = null,
    var vote_score: Long? = null,
    var gift_score: Long? = null,
    var total_score: Long? = null,
    var name: String? = null,
    var avatar: String? = null,
    var song_name: String? = null,
    var is_stars_limit: Boolean? = null,
    var add_stars: Int? = null,
    var is_mvp: Boolean? = null,
    var is_support_score: Boolean? = null,
    var sing_score: Double? = null,
    var sing_level_info: PkSongLevelJson? = null
)
