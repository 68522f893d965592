/*
 * Returns a new LiveApi instance each time it is invoked as a function.
 */
package com.global.live.ui.user

import com.global.live.api.live.LiveApi

internal object UserDetails3LiveApiProvider : () -> LiveApi {

    override fun invoke(): LiveApi {
        return LiveApi()
    }
}
