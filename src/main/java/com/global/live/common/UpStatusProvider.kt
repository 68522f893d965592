/*
 * Returns the OpenRoomUtils.UP_STATUS string as a no-argument function value.
 */
package com.global.live.common

import com.global.live.utils.OpenRoomUtils

internal object UpStatusProvider : () -> String {
    override fun invoke(): String {
        return OpenRoomUtils.UP_STATUS
    }
}
