/*
 * Groups guide gift items with a send gift id and box URL, all nullable.
 */
package com.global.base.json.live

data class GuideGiftJson(
        var send_gift_id: Long? = null,
        var box_url: String? = null,
        var list: List<GuideGiftItemJson>? = null
)
