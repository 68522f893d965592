package com.global.live.ui.post.event

/**
 * Asks the feed lists to reload.
 */
class PostRefreshEvent
