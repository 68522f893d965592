/*
 * The annotation makes Moshi's code generation look up the MedalConfigJsonJsonAdapter class for
 * this type.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MedalConfigJson(
    var switch: Boolean? = null,
    var url: String? = null,
) {
}
