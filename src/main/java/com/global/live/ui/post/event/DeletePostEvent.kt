package com.global.live.ui.post.event

/**
 * Post fid was deleted; position is its row in the list it was opened from (header rows counted).
 */
class DeletePostEvent(val position: Int, val fid: Long)
