/*
 * Returns true only when the given context is itself a ChatActivity or ChatGroupActivity instance.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.chat.ChatActivity
import com.global.live.ui.chat.ChatGroupActivity

/**
 * 聊天检测
 */
internal object ChatActivityCheck : (Context) -> Boolean {
    override fun invoke(it: Context): Boolean {
        return it is ChatActivity || it is ChatGroupActivity
    }
}
