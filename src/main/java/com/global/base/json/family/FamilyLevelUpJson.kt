/*
 * Describes a level change: old and new level and icon, a lottie type, a title, and user, manage
 * and coffer counts.
 */
package com.global.base.json.family

data class FamilyLevelUpJson(
    var lottie_type: Int? = null,
    var old_icon: String? = null,
    var new_icon: String? = null,
    var user_cnt: Int? = null,
    var manage_cnt: Int? = null,
    var coffer_cnt: Int? = null,
    var old_level: Int? = null,
    var new_level: Int? = null,
    var title: String? = null
)
