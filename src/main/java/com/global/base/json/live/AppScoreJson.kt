/*
 * Holds nullable last_time, times and badScore values read from JSON.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppScoreJson(
    var last_time: Long? = null,
    var times: Int? = null,
    var badScore: Boolean? = null,
)
