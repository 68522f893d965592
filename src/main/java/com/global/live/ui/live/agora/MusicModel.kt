package com.global.live.ui.live.agora

import com.global.live.ui.live.music.MusicJson
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Background music and song playback of the voice engine: the play list, what is playing and in
 * which state, and the listeners that follow it. The engine-specific subclasses do the playing.
 * The state is also reachable through getX/setX functions, which the engine code uses.
 */
abstract class MusicModel {

    /**
     * Playback events. updateDisplayLrc carries the lyric position of a song (total and cur in ms),
     * vad whether the singer's voice was active.
     */
    interface OnAudioMixingListener {
        fun startAudioMixing(pos: Int?)
        fun pauseAudioMixing()
        fun resumeEffects()
        fun stopAudioMixing()
        fun deleteMusic(json: MusicJson)
        fun updateDisplayLrc(cmd: String?, lrcId: Long?, total: Long?, cur: Long?, vad: Int?)
        fun stopDisplayLrc(lrcId: Long?)
    }

    /**
     * OnAudioMixingListener with empty methods, for listeners that need only a few of them.
     */
    open class OnAudioMixingClass : OnAudioMixingListener {
        override fun startAudioMixing(pos: Int?) {}
        override fun pauseAudioMixing() {}
        override fun resumeEffects() {}
        override fun stopAudioMixing() {}
        override fun deleteMusic(json: MusicJson) {}
        override fun updateDisplayLrc(cmd: String?, lrcId: Long?, total: Long?, cur: Long?, vad: Int?) {}
        override fun stopDisplayLrc(lrcId: Long?) {}
    }

    @get:JvmName("musicListValue")
    @set:JvmName("musicListValue")
    var musicList: ArrayList<MusicJson> = ArrayList()

    @get:JvmName("onAudioMixingListenersValue")
    val onAudioMixingListeners: MutableList<OnAudioMixingListener> = CopyOnWriteArrayList()

    /**
     * 0 stopped, 1 playing, 2 paused.
     */
    @get:JvmName("audioMixingStateValue")
    @set:JvmName("audioMixingStateValue")
    var audioMixingState = 0

    @get:JvmName("musicJsonValue")
    @set:JvmName("musicJsonValue")
    var musicJson: MusicJson? = null

    /**
     * The last music played, kept after it stops so "next" can continue from it.
     */
    @get:JvmName("oldMusicJsonValue")
    @set:JvmName("oldMusicJsonValue")
    var oldMusicJson: MusicJson? = null

    /**
     * Whether the playing position is sent to the room (singing rooms), so listeners can follow
     * the lyrics.
     */
    @get:JvmName("syncProgressValue")
    @set:JvmName("syncProgressValue")
    var syncProgress = false

    fun getMusicList(): ArrayList<MusicJson> = musicList

    fun getOnAudioMixingListeners(): MutableList<OnAudioMixingListener> = onAudioMixingListeners

    fun getAudioMixingState(): Int = audioMixingState

    fun setAudioMixingState(state: Int) {
        audioMixingState = state
    }

    fun getMusicJson(): MusicJson? = musicJson

    fun setMusicJson(json: MusicJson?) {
        musicJson = json
    }

    fun getOldMusicJson(): MusicJson? = oldMusicJson

    fun setOldMusicJson(json: MusicJson?) {
        oldMusicJson = json
    }

    fun getSyncProgress(): Boolean = syncProgress

    fun setSyncProgress(sync: Boolean) {
        syncProgress = sync
    }

    fun registerOnAudioMixingListener(listener: OnAudioMixingListener) {
        if (!onAudioMixingListeners.contains(listener)) {
            onAudioMixingListeners.add(listener)
        }
    }

    fun unregisterOnAudioMixingListener(listener: OnAudioMixingListener) {
        onAudioMixingListeners.remove(listener)
    }

    /**
     * Plays the original vocal (left channel of the dual-mono song files) or only the
     * accompaniment (right channel), as the user chose.
     */
    fun updateAudioMixingDualMonoMode() {
        val voiceModel = LiveVoiceModel.instance
        voiceModel.setAudioMixingDualMonoMode(
            if (voiceModel.isOpenOriginal) AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_L
            else AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_R
        )
    }

    abstract fun startAudioMixing(musicJson: MusicJson?, loopback: Boolean = false)

    abstract fun pauseAudioMixing()

    abstract fun resumeMixing()

    abstract fun stopAudioMixing()

    abstract fun setMixingVolume(volume: Int)

    /**
     * Silences the music for the room while the user speaks; tryRestorePublishVolume undoes it.
     */
    abstract fun tryMuteAudio()

    abstract fun tryRestorePublishVolume()

    abstract fun onNextMusic()

    abstract fun musicNotExist(musicJson: MusicJson)

    abstract fun deleteMusic(musicJson: MusicJson?)

    /**
     * @param publish whether the room hears the effect too
     */
    abstract fun playEffect(filePath: String, publish: Boolean = false, soundId: Int, loop: Int, volume: Int)

    abstract fun stopEffect()

    abstract fun stopEffect(soundId: Int)
}
