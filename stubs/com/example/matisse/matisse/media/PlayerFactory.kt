// Stand-in for the unpublished com.example.matisse library's PlayerFactory: makes the ExoPlayer
// wrapper and remembers whether later players may use MediaCodec.
package com.example.matisse.matisse.media

import com.solvevio.common.base.BaseApplication
import com.solvevio.media.player.ExoMediaPlayer

object PlayerFactory {
    @Volatile
    private var mediaCodecEnable = true

    @JvmStatic
    fun create(): ExoMediaPlayer = ExoMediaPlayer(BaseApplication.getAppContext(), mediaCodecEnable)

    @JvmStatic
    fun enableMediaCodec(): Boolean = mediaCodecEnable

    @JvmStatic
    fun setMediaCodecEnable(enable: Boolean) {
        mediaCodecEnable = enable
    }
}
