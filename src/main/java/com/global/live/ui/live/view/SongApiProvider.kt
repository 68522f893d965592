package com.global.live.ui.live.view

import com.global.live.api.song.SongApi

/**
 * Factory that returns a new SongApi instance on every call.
 */
internal object SongApiProvider : () -> SongApi {

    override fun invoke(): SongApi {
        return SongApi()
    }
}
