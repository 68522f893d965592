/*
 * Wraps a nullable list of gift message entries.
 */
package com.global.base.json.live

data class ReturnGiftDataJson(
        var gifts: ArrayList<GiftMsgJson>?
    )
