package com.global.live.ui.webview.data

/**
 * A player seat in the game: seat index and its place, as fractions of the screen width.
 */
data class JSgameUserInfo(
    var uid: Long? = null,
    var index: Int = 0,
    var left: Float = 0f,
    var top: Float = 0f,
    var width: Float = 0f
) : JSData
