package com.global.live.ui.live.music

import com.global.base.json.song.SongSearchItemJson

data class MusicJson(
    var name: String = "",
    var author: String? = null,
    var fileUrl: String? = null,
    var song: SongSearchItemJson? = null,
    var isPlay: Boolean = false,
    var isEnable: Boolean = false,
    var isLoadCover: Boolean = false
) {
    /** Set on the list screen when the song is already in the play list; kept out of equals. */
    var isSelect: Boolean = false
}
