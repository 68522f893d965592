/*
 * Returns true only when the given Context is a ChatGroupActivity instance.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.chat.ChatGroupActivity

internal object IsChatGroupActivityChecker : (Context) -> Boolean {
    override fun invoke(it: Context): Boolean {
        return it is ChatGroupActivity
    }
}
