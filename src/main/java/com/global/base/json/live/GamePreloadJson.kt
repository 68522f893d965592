/*
 * Preload state with a nullable list of items; both fields default to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass
import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class GamePreloadJson(
    var is_preloading: Boolean? = null,
    var list: ArrayList<GamePreloadItemJson>? = null
)
