/*
 * Holds a token and an app id, with a Moshi adapter generated at build time.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TencentYunInfo(
    var token: String? = null,
    var app_id: Int? = null
)
