package com.global.live.message

import com.global.live.ui.badge.BadgeManager

/**
 * The unread marks (crumbs) of the message tab.
 */
class CrumbManagerImpl private constructor() {

    /**
     * Recounts the unread messages and updates every mark that shows them.
     */
    fun reload() {
        BadgeManager.reload()
    }

    companion object {
        private val shared by lazy { CrumbManagerImpl() }

        @JvmStatic
        fun getInstance(): CrumbManagerImpl = shared
    }
}
