package com.global.live.ui.live.event

/**
 * A call into the running game: type picks the handler, data is its JSON argument.
 */
class CallGameEvent(val type: Int, val data: String? = null)
