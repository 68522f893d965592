/*
 * All three fields are nullable but have no defaults, so every caller must pass them.
 */
package com.global.base.json.live

data class MedalHomepageJson(
    var achievement_list: List<MedalInfoJson>?,
    var activity_list: List<MedalInfoJson>?,
    var url: String?
)
