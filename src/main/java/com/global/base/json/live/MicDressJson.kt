/*
 * Holds five JSON-mapped values, with type defaulting to -1; Moshi generates its adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MicDressJson(
    var msgText: String? = null,
    var emojiUrl: String? = null,
    var onVoice: Boolean? = null,
    var onMic: Boolean? = null,
    var type: Int = -1
)
