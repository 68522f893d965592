/*
 * Holds an optional broadcast topic item and asks Moshi to generate its adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetBroadCastJson(
    var broadcast: BroadCastTopicItemJson? = null
)
