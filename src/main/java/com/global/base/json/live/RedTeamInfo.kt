/*
 * Annotated for Moshi, which pairs it with RedTeamInfoJsonAdapter; the score defaults to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RedTeamInfo(
    var current_user_score: Long? = null
)
