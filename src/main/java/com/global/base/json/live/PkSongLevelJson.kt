/*
 * Tier, icon, two colour string lists and a star count, all nullable.
 */
package com.global.base.json.live

data class PkSongLevelJson(
    var tier: Int? = null,
    var icon: String? = null,
    var text_color: List<String>? = null,
    var icon_text_bg_color: List<String>? = null,
    var stars: Long? = null
)
