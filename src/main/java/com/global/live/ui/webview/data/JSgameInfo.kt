package com.global.live.ui.webview.data

/**
 * The running game round; invite_online tells whether online users can be invited.
 */
data class JSgameInfo(
    var game_id: Long? = null,
    var round_id: Long? = null,
    var invite_online: Boolean = false
) : JSData
