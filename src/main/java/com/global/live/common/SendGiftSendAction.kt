/*
 * Calls AdjustEventUtils.sendGiftSend() as a no-argument function value.
 */
package com.global.live.common

import com.global.live.utils.adjust.AdjustEventUtils

internal object SendGiftSendAction : () -> Unit {
    override fun invoke() {
        AdjustEventUtils.sendGiftSend()
    }

}
