/*
 * Wraps one nullable low voice configuration.
 */
package com.global.base.json.live

data class FacetimeConfigJson(
    var low_voice_cfg: LowVoiceConfigJson? = null
)
