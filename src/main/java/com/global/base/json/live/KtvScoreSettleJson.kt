/*
 * Settlement data: score lines, total score, song name, member id, name and avatar, all nullable.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KtvScoreSettleJson(
    var score_list: List<KtvScoreJson>? = null,
    var level_url: String? = null,
    var total_score: Double? = null,
    var song_name: String? = null,
    var mid: Long? = null,
    var Name: String? = null,
    var avatar: String? = null,
    var show_duration: Int? = null
) {
    /**
     * Lowercase alias for Name. Both getters would compile to getName(), so this one is renamed
     * nameOf for Java.
     */
    @get:JvmName("nameOf")
    val name: String?
        get() = Name
}
