/*
 * Factory that returns a new SongApi instance on every invoke call.
 */
package com.global.live.ui.live.view

import com.global.live.api.song.SongApi

internal object LiveContentView_newSongApi : Function0<SongApi> {
    override fun invoke()= SongApi()
}
