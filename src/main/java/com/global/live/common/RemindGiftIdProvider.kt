/*
 * Returns the OpenRoomUtils.REMIND_GIFT_ID string as a no-argument function value.
 */
package com.global.live.common

import com.global.live.utils.OpenRoomUtils

internal object RemindGiftIdProvider : () -> String {
    override fun invoke(): String {
        return OpenRoomUtils.REMIND_GIFT_ID
    }
}
