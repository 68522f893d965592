/*
 * Team entry with mid, nickname, avatar and score, each nullable and defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkTeamItemJson constructor(
    var mid: Long? = null,
    var nickname: String? = null,
    var avatar: String? = null,
    var score: Long? = null
)
