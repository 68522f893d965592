package com.global.live.ui.webview.data

/**
 * The players of the running game.
 */
data class JSgameUserArrayInfo(var list: ArrayList<JSgameUserInfo>? = null) : JSData
