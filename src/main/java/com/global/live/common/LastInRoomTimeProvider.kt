/*
 * Returns OpenRoomUtils.lastInRoomTime as a Long, read again on each call.
 */
package com.global.live.common

import com.global.live.utils.OpenRoomUtils

internal object LastInRoomTimeProvider : () -> Long {
    override fun invoke(): Long {
        return OpenRoomUtils.lastInRoomTime
    }
}
