package com.global.live.ui.user.event

/**
 * The follow state towards mid changed; isFollow is 1 when followed, 0 when not.
 */
class UserFollowEvent(val mid: Long?, val isFollow: Int?)
