/*
 * Wraps one nullable Int threshold that defaults to null.
 */
package com.global.base.json.live

data class LowVoiceConfigJson(
    var low_voice_threshold_android: Int? = null
)
