/*
 * Returns OpenRoomUtils.MIN_DELAY_TIME as an Int function value.
 */
package com.global.live.common

import com.global.live.utils.OpenRoomUtils

internal object ThousandProvider : () -> Int {
    override fun invoke(): Int {
        return OpenRoomUtils.MIN_DELAY_TIME
    }
}
