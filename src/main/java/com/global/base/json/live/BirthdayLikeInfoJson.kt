/*
 * Holds two optional Long values, likes and likes_config, both defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BirthdayLikeInfoJson (
    var likes: Long? = null,
    var likes_config: Long? = null
)
