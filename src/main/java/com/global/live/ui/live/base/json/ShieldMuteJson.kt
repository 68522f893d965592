/*
 * Holds a nullable mute flag, a record-volume flag and an audio-mixing state.
 */
package com.global.live.ui.live.base.json

data class ShieldMuteJson(
    var isMute: Boolean? = null,
    var isHasRecordVolume: Boolean = false,
    var audioMixingState: Int? = null
)
