/*
 * Moshi model of optional flags, messages and an image string, all null by default, so missing
 * keys still parse.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BindFacebookConfigJson(
    var enable: Boolean? = null,
    var enable1: Boolean? = null,
    var verify: Boolean? = null,
    var msg: String? = null,
    var msg1: String? = null,
    var img: String? = null
)
