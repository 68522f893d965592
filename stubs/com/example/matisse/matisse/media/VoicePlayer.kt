// Stand-in for the unpublished com.example.matisse library's VoicePlayer: one shared MediaPlayer
// for effect sounds, with a mute switch that holds across plays.
package com.example.matisse.matisse.media

import android.media.MediaPlayer
import android.util.Log

class VoicePlayer private constructor() {
    private var player: MediaPlayer? = null
    private var path: String? = null
    private var muted = false

    /** Plays [path]; a sound already playing from the same path is left to go on. */
    fun start(path: String) {
        if (path == this.path && player?.isPlaying == true) return
        reStart(path)
    }

    /** Plays [path] from the beginning, stopping whatever was playing. */
    fun reStart(path: String) {
        release()
        try {
            player = MediaPlayer().apply {
                setDataSource(path)
                setOnCompletionListener { release() }
                prepare()
                applyVolume(this)
                start()
            }
            this.path = path
        } catch (e: Exception) {
            Log.e(TAG, "cannot play $path", e)
            release()
        }
    }

    fun mute() {
        muted = true
        player?.let { applyVolume(it) }
    }

    fun unMute() {
        muted = false
        player?.let { applyVolume(it) }
    }

    fun release() {
        player?.release()
        player = null
        path = null
    }

    private fun applyVolume(mp: MediaPlayer) {
        val v = if (muted) 0f else 1f
        mp.setVolume(v, v)
    }

    companion object {
        private const val TAG = "VoicePlayer"
        private val shared by lazy { VoicePlayer() }

        @JvmStatic
        fun getInstance(): VoicePlayer = shared
    }
}
