package com.global.live.ui.chat

import com.global.live.api.game.GameApi

/**
 * Instantiated lazily on first access and reused by later calls.
 */
private val gameApi by lazy {
    GameApi()
}
