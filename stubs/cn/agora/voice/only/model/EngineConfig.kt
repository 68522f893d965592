// Stand-in for the unpublished cn.agora.voice.only library: the engine's current channel and role.
package cn.agora.voice.only.model

class EngineConfig {
    @JvmField
    var mChannel: String? = null

    /** 1 = broadcaster, 2 = audience (io.agora.rtc2.Constants.CLIENT_ROLE_*). */
    @JvmField
    var mClientRole: Int = 0
}
