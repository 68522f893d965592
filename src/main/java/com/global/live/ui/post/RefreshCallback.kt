package com.global.live.ui.post

/**
 * Implemented by screens whose own pull-to-refresh wraps their pages; a page calls it when its
 * load is done.
 */
interface RefreshCallback {
    fun finishRefresh()
}
