package com.global.live.ui.post.event

/**
 * Asks the feed lists to keep their content on the next resume.
 */
class NotUpdateFeedEvent
