package com.global.live.ui.live.adapter

import com.global.base.json.song.SongSearchItemJson

/**
 * Song download callbacks of SongDownLoadManager: progress is 0..1 for the song sid.
 */
interface DownLoadListener {
    fun successful(item: SongSearchItemJson, pickFailCallBack: (() -> Unit)?)
    fun progress(precent: Float, sid: Long)
    fun error()
}
