package com.solvevio.media.player

import android.content.Context
import android.view.Surface
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.video.VideoListener

/**
 * Video player on ExoPlayer, with the calls the app's video views use. After a MediaCodec error
 * (mediaCodecEnable = false) the player may fall back to other decoders when the first one fails.
 */
class ExoMediaPlayer(context: Context, mediaCodecEnable: Boolean = true) {

    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(
        context, DefaultRenderersFactory(context).setEnableDecoderFallback(!mediaCodecEnable)
    ).build()

    val currentPosition: Long
        get() = player.currentPosition

    @Suppress("DEPRECATION")
    fun addPlayerEventListener(listener: Player.EventListener) {
        player.addListener(listener)
    }

    @Suppress("DEPRECATION")
    fun addVideoListener(listener: VideoListener) {
        player.addVideoListener(listener)
    }

    @Suppress("DEPRECATION")
    fun prepare(mediaSource: MediaSource) {
        player.prepare(mediaSource)
    }

    fun setVideoSurface(surface: Surface?) {
        player.setVideoSurface(surface)
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
    }

    fun release() {
        player.release()
    }
}
