/*
 * Opens UserDetails3Activity for a user. The userId, position and roomId are required, while
 * isShowButton and from may be null, and all are forwarded unchanged.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.user.UserDetails3Activity

internal object OpenUserDetailsAction : (Context, Long, Int?, Int?, Int, Long) -> Unit {
    override fun invoke(
        context: Context,
        userId: Long,
        isShowButton: Int?,
        from: Int?,
        position: Int,
        roomId: Long
    ) {
        UserDetails3Activity.open(context, userId, isShowButton, from, position, roomId)
    }
}
