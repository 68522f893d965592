/*
 * Function object that builds a new SongApi each time it is invoked.
 */
package com.global.live.ui.sheet

import com.global.live.api.song.SongApi

internal object SongApiFactory : () -> SongApi {
    override fun invoke(): SongApi {
        return SongApi()
    }
}
