/*
 * Returns the result of OpenRoomVar.isLoading(), read again on each call.
 */
package com.global.live.common

import com.global.live.utils.OpenRoomVar

internal object IsRoomLoadingProvider : () -> Boolean {
    override fun invoke(): Boolean {
        return OpenRoomVar.isLoading()
    }
}
