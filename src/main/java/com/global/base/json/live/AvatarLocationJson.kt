package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AvatarLocationJson(
    var width: Float = 0f,
    var height: Float = 0f,
    var top: Float = 0f,
    var left: Float = 0f,
    var proportion: Float = 0f,
    var appear: Float = 0f,
    var appear_duration: Float = 0f,
    var dismiss: Float = 0f,
    var dismiss_duration: Float = 0f
)
