/*
 * Holds a nullable show flag, link, name and image; ChatBdInfoJsonJsonAdapter reads and writes it.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatBdInfoJson (
    var show: Boolean? = null,
    var link: String? = null,
    var name: String? = null,
    var img: String? = null
)
