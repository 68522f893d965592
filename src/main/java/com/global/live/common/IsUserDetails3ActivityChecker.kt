/*
 * Returns true only when the given Context is a UserDetails3Activity instance.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.user.UserDetails3Activity

internal object IsUserDetails3ActivityChecker : (Context) -> Boolean {
    override fun invoke(it: Context): Boolean {
        return it is UserDetails3Activity
    }
}
