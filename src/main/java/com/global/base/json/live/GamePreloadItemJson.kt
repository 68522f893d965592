/*
 * Pairs a campaign string with a game URL; Moshi generates its adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GamePreloadItemJson(
    var campaign: String? = null,
    var game_url: String? = null
)
