/*
 * Returns OpenRoomUtils.lastRoomClickTime as a Long, read again on each call.
 */
package com.global.live.common

import com.global.live.utils.OpenRoomUtils

internal object LastRoomClickTimeProvider : () -> Long {
    override fun invoke(): Long {
        return OpenRoomUtils.lastRoomClickTime
    }
}
