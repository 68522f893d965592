/*
 * Returns the OpenRoomUtils.IS_REMIND_ME_MIC string as a no-argument function value.
 */
package com.global.live.common

import com.global.live.utils.OpenRoomUtils

internal object IsRemindMeMicProvider : () -> String {
    override fun invoke(): String {
        return OpenRoomUtils.IS_REMIND_ME_MIC
    }
}
