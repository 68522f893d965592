/*
 * A single shared object fronts one of two voice engines, SW or TX, and keeps room audio settings
 * in its own fields. join maps the server's sdk_type to an engine through switchVoiceModel. That
 * step swaps voiceModel and musicModel and registers this object as the engine's listener before
 * the engine joins. Most calls are forwarded to whichever engine is current, while several volume
 * setters only store values. Engine callbacks are fanned out to every registered
 * OnLiveVoiceModelListener.
 */
package com.global.live.ui.live.agora

import com.global.base.json.live.TencentYunInfo
import com.global.live.ui.live.MusicDataDelegate
import com.global.live.ui.live.agora.tx.TXLiveVoiceModel
import com.global.live.ui.live.base.RoomInit
import org.json.JSONException
import java.util.HashSet

class LiveVoiceModel : OnLiveVoiceListener {
    var voiceModel: BaseLiveVoiceModel
    var isInEarMonitoring = false//默认耳返关闭
    var isOpenOriginal = false//默认原唱关闭
    var isTX = false

    var setEarMonitoringStatus = 0 //0，未开启耳返
    var gainVolume = 50//增益音量默认50
    var hasGainVolume = 100//是否增益音量默认100
    var playbackSignalVolume = 100//播放音量默认100
    var isHasRecordVolume = true//默认true，有增益，false,无增益


    var oldAudioEffectPreset: Int? = null
    var newAudioEffectPreset: Int? = null

    var meVad = 0
    var musicModel: MusicModel
    var musicDataListener: MusicDataDelegate

    var songMinVolume = 60

    /**
     * The constructor only picks the SW engine and its music model. It does not register itself as
     * that engine's listener; that happens in switchVoiceModel.
     */
    constructor() {
        voiceModel = SWLiveVoiceModel.getInstance()
        musicModel = voiceModel.musicModel
        musicDataListener = MusicDataDelegate()
    }

    companion object {
        // Kotlin callers also use the Java form LiveVoiceModel.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * Kotlin's lazy is synchronized by default, so the first access from any thread creates
         * the single instance.
         */
        @JvmStatic
        val instance: LiveVoiceModel by lazy { LiveVoiceModel() }
        /**
         * These are the internal engine codes and differ from the server's sdk_type values that
         * join maps onto them.
         */
        val TYPE_SW = 1
        val TYPE_TX = 2
    }

    /**
     * TYPE_TX (2) selects TX with a minimum song volume of 30. Any other value, including 1,
     * selects SW with 60. musicModel is re-read afterwards so it always belongs to the current
     * engine.
     */
    fun switchVoiceModel(type: Int) {
        if (type == TYPE_TX) {
            isTX = true
            songMinVolume = 30
            voiceModel = TXLiveVoiceModel.getInstance()
        } else {
            isTX = false
            songMinVolume = 60
            voiceModel = SWLiveVoiceModel.getInstance()
        }

        musicModel = voiceModel.musicModel
        voiceModel.setOnLiveVoiceListener(this)
    }

    /**
     * sdk_type 1 TX，其他 SW
     */
    @Throws(JSONException::class)
    fun join(cRole: Int, sdk_type: Int?, roomName: String?, uid: Long, agora_token: String?, room_type: Int? = null, tencent_yun_info: TencentYunInfo? = null, isExit: Boolean = false) {

        // For example, sdk_type 1 gives TYPE_TX (2), while null, 0 or 2 give TYPE_SW (1).
        val type = if (sdk_type == 1) {
            TYPE_TX
        } else {
            TYPE_SW
        }

        // The engine must be switched and this listener attached before the engine's join, so join
        // callbacks reach this object.
        switchVoiceModel(type)

        voiceModel.join(cRole, roomName, uid, agora_token, room_type, tencent_yun_info, isExit)
    }

    fun updateAudioProfile(cRole: Int,
                           roomName: String?,
                           uid: Long,
                           agora_token: String?,
                           room_type: Int? = null) {
        voiceModel.updateAudioProfile(cRole, roomName, uid, agora_token, room_type)
    }

    override fun setAudioEffectPreset(audioEffectPreset: Int?) {
        // The requested preset is recorded here before being forwarded to the current engine.
        newAudioEffectPreset = audioEffectPreset
        voiceModel.setAudioEffectPreset(audioEffectPreset)
    }

    /**
     * 用于房间观众与主播切换
     *
     * @param broadcaster true-房主, false-观众
     */
    fun doSwitchToBroadcaster(broadcaster: Boolean) {
        voiceModel.doSwitchToBroadcaster(broadcaster)
    }

    /**
     * This is read from the current engine on each access, so it changes when switchVoiceModel
     * swaps engines.
     */
    val isBroadcaster: Boolean get() {
        return voiceModel.isBroadcaster()

    }

    /**
     * The engine leaves the room first. Then the gain, playback, recording-volume and
     * ear-monitoring fields are put back to their defaults for the next room.
     */
    override fun exitRoom() {
        voiceModel.exitRoom()
        gainVolume = 50//增益音量默认50
        isHasRecordVolume = false
        playbackSignalVolume = 100//播放音量默认100
        adjustRecordingSignalVolume(100)
        enableInEarMonitoring(false)
        setEarMonitoringStatus = 0
    }

    /**
     * This only stores the value; nothing is sent to the engine.
     */
    override fun setHasGain(volume: Int) {
        hasGainVolume = volume
    }

    override fun getHasGain(): Int {
        return hasGainVolume
    }

    /**
     * 设置增益
     */
    override fun setGain(volume: Int) {
        gainVolume = volume
    }

    override fun getGain(): Int {
        return gainVolume
    }


    /**
     * This only stores the value, which isRoomMute reads; the engine's playback volume is set
     * through adjustPlaybackSignalVolume.
     */
    override fun setPlaybackSignal(volume: Int) {
        playbackSignalVolume = volume
    }

    override fun getPlaybackSignal(): Int {
        return playbackSignalVolume
    }

    /**
     * 设置声道类型
     */
    fun setAudioMixingDualMonoMode(mode : AudioMixingDualMonoMode) {
        voiceModel.setAudioMixingDualMonoMode(mode)
    }

    fun adjustRecordVolume(hasVolume: Boolean) {
        voiceModel.adjustRecordVolume(hasVolume)
        // The flag is updated after the engine call, and adjustRecordingSignalVolume checks it to
        // decide whether to forward.
        isHasRecordVolume = hasVolume
    }

    /**
     * 记录录音音量，仅在有增益时设置到语音模块
     */
    fun adjustRecordingSignalVolume(volume: Int) {
        // The volume is always recorded, even when it is not forwarded to the engine.
        hasGainVolume = volume
        if (isHasRecordVolume)
            voiceModel.adjustRecordingSignalVolume(volume)
    }

    /**
     * 设置播放音量，默认使用增益音量
     */
    fun adjustPlaybackSignalVolume(volume: Int = gainVolume) {
        // The default is read from gainVolume at call time, so a later setGain changes what a
        // no-argument call sends.
        voiceModel.adjustPlaybackSignalVolume(volume)
    }

    /**
     * 开启/关闭耳返，设置成功时记录状态
     */
    fun enableInEarMonitoring(enabled: Boolean) {
        // The flag changes only when the engine reports success, so it matches the engine's actual
        // state.
        if (voiceModel.enableInEarMonitoring(enabled)) {
            isInEarMonitoring = enabled
        }
    }


    /**
     * 歌曲的进度
     */
    fun getAudioMixingCurrentPosition(): Int? {
        return voiceModel.getAudioMixingCurrentPosition()
    }

    /**
     * This is derived from the stored playback value, not from the engine. For example,
     * setPlaybackSignal(0) makes it true.
     */
    fun isRoomMute(): Boolean {
        return playbackSignalVolume == 0
    }

    /**
     * A HashSet ignores duplicate registrations and has no defined call order. Listeners must not
     * register or unregister from inside a callback, because the fan-out loops iterate this set
     * directly.
     */
    val onLiveVoiceModelListener = HashSet<OnLiveVoiceModelListener>()
    fun registerOnLiveVoiceModelListener(l: OnLiveVoiceModelListener) {
        onLiveVoiceModelListener.add(l)
    }

    fun unregisterOnLiveVoiceModelListener(l: OnLiveVoiceModelListener) {
        onLiveVoiceModelListener.remove(l)
    }

    /**
     * Every callback is an empty open method, so a subclass overrides only the events it needs.
     */
    abstract class OnLiveVoiceModelListener {
        open fun onJoinChannelSuccess() {}
        open fun updateudioMixingState(audioMixingState: Int) {}
        open fun stat(mids : MutableList<Long>?) {}
    }

    override fun stat(mids : MutableList<Long>?) {
        for (l in onLiveVoiceModelListener) {
            l.stat(mids)
        }
    }

    /**
     * The local speaking volume reported by the engine is ignored here.
     */
    override fun meVoiceVolume(volume: Int) {
    }

    override fun onJoinChannelSuccess() {
        for (l in onLiveVoiceModelListener) {
            l.onJoinChannelSuccess()
        }

    }

    override fun updateudioMixingState(audioMixingState: Int) {
        for (l in onLiveVoiceModelListener) {
            l.updateudioMixingState(audioMixingState)
        }
    }

    /**
     * A retry request is passed to the current room instance and dropped if there is none.
     */
    override fun onRetry() {
        RoomInit.getRoomInstance()?.onRetry()

    }

}
