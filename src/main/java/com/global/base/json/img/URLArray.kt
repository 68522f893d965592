package com.global.base.json.img

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class URLArray(
    var urls: ArrayList<String>? = null,
    var w: Int = 0,
    var h: Int = 0
)
