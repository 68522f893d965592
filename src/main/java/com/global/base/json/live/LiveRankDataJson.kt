/*
 * Holds a nullable rank list and a position that defaults to 0.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass
import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class LiveRankDataJson(
        var list: ArrayList<LiveRankJson>?,
        var pos: Int = 0)
