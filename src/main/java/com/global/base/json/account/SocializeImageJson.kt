/*
 * Moshi model for an image result: a URL structure, a numeric status, a fail reason, a face flag
 * and an image string, all nullable and null by default.
 */
package com.global.base.json.account

import com.global.base.json.img.URLStruct
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocializeImageJson(
    var image: URLStruct? = null,
    var status: Int? = null,
    var fail_reason: String? = null,
    var has_face: Boolean? = null,
    var img: String? = null,
)
