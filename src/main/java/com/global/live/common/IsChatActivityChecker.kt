/*
 * Returns true only when the given Context is a ChatActivity instance.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.chat.ChatActivity

internal object IsChatActivityChecker : (Context) -> Boolean {
    override fun invoke(it: Context): Boolean {
        return it is ChatActivity
    }
}
