/*
 * Moshi model for one image entry with an optional url.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PagImgJson(
    var url: String? = null
)
