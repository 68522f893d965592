package com.global.live.ui.live.agora

import com.global.live.ui.live.music.MusicJson

/**
 * Where the music player keeps its settings and play list.
 */
abstract class MusicDataListener {

    /**
     * 1 plays the list in order, 2 shuffles.
     */
    abstract fun keyPlayMode(): Int

    abstract fun saveToMusicList(musicList: ArrayList<MusicJson>)
}
