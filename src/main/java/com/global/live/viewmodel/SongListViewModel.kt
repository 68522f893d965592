/*
 * Keeps the songs found by MusicUtils.scanMusic in Compose snapshot state, and any UI that reads
 * it recomposes when it changes. loadMusic runs the scan on the IO dispatcher and then replaces
 * the whole list.
 */
package com.global.live.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.global.live.ui.live.music.MusicJson
import com.global.live.ui.live.music.MusicUtils
import com.solvevio.common.base.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SongListViewModel : ViewModel() {

    val musicList: SnapshotStateList<MusicJson> = mutableStateListOf<MusicJson>()

    fun loadMusic() {
        viewModelScope.launch(Dispatchers.IO) {
            val songs = MusicUtils.scanMusic(BaseApplication.getAppContext())
            // Clear and addAll run under a lock on the list, so two overlapping loadMusic calls
            // cannot interleave their replacements.
            synchronized(musicList) {
                musicList.clear()
                musicList.addAll(songs)
            }
        }
    }
}
