package com.global.live.ui.live.agora

import com.global.live.ui.live.RoomHeartManager

/**
 * Common part of the voice engines (SW and TX): the music player, the room listener, and the
 * state of the own microphone.
 */
abstract class BaseLiveVoiceModel : LiveVoiceModelImp {

    abstract val musicModel: MusicModel

    @get:JvmName("onLiveVoiceListener")
    @set:JvmName("onLiveVoiceListener")
    var onLiveVoiceListener: OnLiveVoiceListener? = null

    /**
     * 1 when the own voice was active since the last lyric sync message.
     */
    @get:JvmName("meVad")
    @set:JvmName("meVad")
    var meVad = 0

    var isLocalAudioMuted = false
        private set

    fun getOnLiveVoiceListener(): OnLiveVoiceListener? = onLiveVoiceListener

    fun setOnLiveVoiceListener(listener: OnLiveVoiceListener?) {
        onLiveVoiceListener = listener
    }

    fun getMeVad(): Int = meVad

    fun setMeVad(vad: Int) {
        meVad = vad
    }

    fun setLocalAudioMuted(muted: Boolean) {
        isLocalAudioMuted = muted
    }

    fun meVoiceVolume(volume: Int) {
        onLiveVoiceListener?.meVoiceVolume(volume)
    }

    /**
     * The song being sung has played to its end: the room moves on to the next one.
     */
    fun endSong() {
        val sid = musicModel.oldMusicJson?.song?.song?.sid ?: return
        RoomHeartManager.instance.endSong(null, sid)
    }
}
