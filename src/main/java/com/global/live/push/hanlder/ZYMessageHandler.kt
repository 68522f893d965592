package com.global.live.push.hanlder

import com.global.live.background.AppInstances

/**
 * Members whose private messages do not count as unread ("do not disturb").
 */
object ZYMessageHandler {

    const val KEY_PREVENT_MIDS = "key_prevent_disturb_mids"

    @JvmStatic
    fun isPrevent(mid: Long): Boolean {
        val mids = AppInstances.getCommonPreference().getStringSet(KEY_PREVENT_MIDS, null) ?: return false
        return mids.contains(mid.toString())
    }
}
