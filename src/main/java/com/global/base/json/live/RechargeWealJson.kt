/*
 * Holds a name, icon, tag and extra flag, all nullable, read through Moshi.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RechargeWealJson(
    var name: String? = null,
    var icon: String? = null,
    var tag: String? = null,
    var extra: Boolean? = null
)
