/*
 * Holds one rocket reward: id, icon, name, type, count and expire_days, all nullable and null by
 * default.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RocketRewardJson(
    var id: Int? = null,
    var icon: String? = null,
    var name: String? = null,
    var type: Int? = null,
    var count: Int? = null,
    var expire_days: Long? = null,
)
