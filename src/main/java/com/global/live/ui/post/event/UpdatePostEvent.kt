package com.global.live.ui.post.event

import com.global.base.json.post.FeedJson

/**
 * feedJson changed; position is its row in the list it was opened from (header rows counted).
 */
class UpdatePostEvent(val position: Int, val feedJson: FeedJson)
