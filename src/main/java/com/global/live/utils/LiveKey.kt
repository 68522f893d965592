package com.global.live.utils

object LiveKey {
    /**
     * Preference key of the music play mode (1 list loop, 2 single loop).
     */
    const val KEY_PLAY_MODE = "key_live_music_play_mode"
}
