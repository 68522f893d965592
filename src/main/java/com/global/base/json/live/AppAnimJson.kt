/*
 * Holds a nullable video URL and audio URL read from JSON.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppAnimJson(

    var video_url: String? = null,

    var audio_url: String? = null

)
