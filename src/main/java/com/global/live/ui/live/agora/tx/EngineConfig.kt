package com.global.live.ui.live.agora.tx

/**
 * The channel the TRTC engine is in and the role it has there.
 */
class EngineConfig {
    var mChannel: String? = null
    var mClientRole: Int = 0
    var mUid: Long = 0
}
