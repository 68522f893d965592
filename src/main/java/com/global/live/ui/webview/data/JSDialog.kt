package com.global.live.ui.webview.data

/**
 * A confirm dialog the game asks for; the answer is sent back with dialog_id.
 */
data class JSDialog(var msg: String? = null, var dialog_id: String? = null, var type: Int? = null) : JSData
