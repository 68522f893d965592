/*
 * Creates a new GameApi instance on every invocation, never reusing one.
 */
package com.global.live.ui.live.view

import com.global.live.api.game.GameApi

internal object LiveBulletViewGameApi : () -> GameApi {
    override fun invoke(): GameApi = GameApi()
}
