/*
 * Defines the operations a voice engine exposes: joining a room and updating its audio profile,
 * switching between broadcaster and audience, leaving, setting recording and playback volumes,
 * toggling gain and ear monitoring, choosing the dual-mono channel mode and reading the mixing
 * position. enableInEarMonitoring reports whether the change took effect, so callers can update
 * their state only on success.
 */
package com.global.live.ui.live.agora

import com.global.base.json.live.TencentYunInfo
import org.json.JSONException

interface LiveVoiceModelImp {
    /**
     * 设置音效
     */
    fun setAudioEffectPreset(audioEffectPreset: Int?)

    /**
     * 设置声道类型
     * DUAL_MONO_AUTO', 'DUAL_MONO_L', 'DUAL_MONO_R', 'DUAL_MONO_MIX
     */
    fun setAudioMixingDualMonoMode(mode: AudioMixingDualMonoMode)

    /**
     * 用于房间观众与主播切换
     * @param broadcaster true-房主, false-观众
     */
    fun doSwitchToBroadcaster(broadcaster: Boolean)

    /**
     * Reports the current role set through doSwitchToBroadcaster.
     */
    fun isBroadcaster(): Boolean

    /**
     * 退出房间
     */
    fun exitRoom()

    /**
     * 加入房间
     */
    @Throws(JSONException::class)
    fun join(cRole: Int,
             roomName: String?,
             uid: Long,
             agora_token: String?,
             room_type: Int? = null,
             tencent_yun_info: TencentYunInfo? = null,
             isExit: Boolean = false
    )

    /**
     * Takes the same connection details as join but has no cloud info or exit flag.
     */
    fun updateAudioProfile(cRole: Int,
                           roomName: String?,
                           uid: Long,
                           agora_token: String?,
                           room_type: Int? = null)

    /**
     * 设置录音音量
     */
    fun adjustRecordingSignalVolume(volume: Int)

    /**
     * 设置播放音量
     */
    fun adjustPlaybackSignalVolume(volume: Int)

    /**
     * 开启/关闭耳返
     * @return 是否设置成功
     */
    fun enableInEarMonitoring(enabled: Boolean) : Boolean

    /**
     * 设置[hasVolume]是否有增益
     */
    fun adjustRecordVolume(hasVolume: Boolean)

    /**
     * 歌曲的进度
     */
    fun getAudioMixingCurrentPosition(): Int?
}
