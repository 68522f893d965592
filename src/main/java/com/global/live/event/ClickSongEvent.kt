package com.global.live.event

import com.global.live.ui.live.music.MusicJson

/**
 * A song picked in the song list.
 */
class ClickSongEvent(val musicJson: MusicJson?)
