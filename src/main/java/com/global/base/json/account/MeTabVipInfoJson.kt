/*
 * Moshi-parsed VIP display data; all fields default to null except level_icon, which callers must
 * pass.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeTabVipInfoJson(
    var background_url: String? = null,
    var title: String? = null,
    var icon: String? = null,
    var privilege_count: Int? = null,
    var level_icon: Map<Int, String>?,
    var effect_url: String? = null
    )
