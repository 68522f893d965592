/*
 * Moshi model of an Int-keyed icon map and a background URL, both null by default.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AriInfoJson(
    var level_icon        : Map<Int,String>? = null,
    var background_url    : String? = null
)
