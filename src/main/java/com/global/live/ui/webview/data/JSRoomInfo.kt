package com.global.live.ui.webview.data

/**
 * A room the game asks to enter.
 */
data class JSRoomInfo(var roomId: Long? = null, var from: String? = null) : JSData
