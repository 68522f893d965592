/*
 * Moshi-mapped wrapper around a nullable list of search results.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass
import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class SearchDataJson(
    var list: ArrayList<SearchItemJson>?
)
