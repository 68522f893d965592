package com.global.base.json.facetime

/**
 * Data of the current video match. The voice engine reads its Agora settings when it configures
 * video; with no match the engine keeps its defaults.
 */
object FacetimeMatchInstance {
    private var proVideoMatchData: ProVideoMatchJson? = null

    fun getProVideoMatchData(): ProVideoMatchJson? = proVideoMatchData
}

data class ProVideoMatchJson(
    var agora_cfg: AgoraCfgJson? = null
)

/** Video frame rate, audio bitrate and the PVC / super-resolution switches of the Agora engine. */
data class AgoraCfgJson(
    var v_frame_rate: Int? = null,
    var a_bit_rate: Long? = null,
    var v_pvc_enable: Boolean? = null,
    var v_sr_enable: Boolean? = null
)
