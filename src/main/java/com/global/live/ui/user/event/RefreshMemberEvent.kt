package com.global.live.ui.user.event

/**
 * The profile of mid1 (and mid2, when set) changed and has to be reloaded; isRefresh asks for a
 * reload even on a hidden screen.
 */
class RefreshMemberEvent(val mid1: Long?, val isRefresh: Boolean = false) {
    var mid2: Long? = null
}
