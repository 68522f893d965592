/*
 * Holds an aristocracy level's display settings: badge, a height-to-width ratio, name,
 * introduction icon, nick color, counters, and the colors and icon of its online background.
 */
package com.global.base.json.user

data class AristocracyJson(
    var level: Int? = null,
    var badge_icon: String? = null,
    var hw_ratio: Float? = null,
    var name: String? = null,
    var introduce_icon: String? = null,
    var nick_color: String? = null,
    var push_cnt: Int? = null,
    var fly_dmk_cnt: Int? = null,
    var fly_dmk_gener_cnt: Int? = null,
    var online_bg_icon: String? = null,
    var online_colors: List<String>? = null,
    var online_left_color: String? = null,
    var online_right_color: String? = null
)
