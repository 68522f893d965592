package com.global.live.ui.live.agora

/**
 * getValue returns the declared code rather than the ordinal. Keep the codes as they are when
 * reordering entries.
 */
enum class AudioMixingDualMonoMode(private val value: Int) {
    AUDIO_MIXING_DUAL_MONO_AUTO(0), //Dual Mono 音轨的输出模式为原始状态。
    AUDIO_MIXING_DUAL_MONO_L(1), //Dual Mono 音轨的输出模式为左声道。
    AUDIO_MIXING_DUAL_MONO_R(2), //Dual Mono 音轨的输出模式为右声道。
    AUDIO_MIXING_DUAL_MONO_MIX(3); //Dual Mono 音轨的输出模式为混合模式，即左声道音量和右声道音量的平均值。

    companion object {
        fun getValue(type: AudioMixingDualMonoMode): Int {
            return type.value
        }
    }
}
