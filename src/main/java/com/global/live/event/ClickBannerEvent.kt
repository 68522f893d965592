package com.global.live.event

/**
 * A banner entry was tapped; type says which room action to start.
 */
class ClickBannerEvent(val type: Int)
