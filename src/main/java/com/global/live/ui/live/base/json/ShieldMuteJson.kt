package com.global.live.ui.live.base.json

data class ShieldMuteJson(
    var isMute: Boolean? = null,
    var isHasRecordVolume: Boolean? = null,
    var audioMixingState: Int? = null
)
