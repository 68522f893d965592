/*
 * Holds a channel id defaulting to 0, plus nullable title and RTMP URL strings.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelJson(
    var channel_id: Long = 0L,
    var title: String?,
    var rtmp_url: String?
)
