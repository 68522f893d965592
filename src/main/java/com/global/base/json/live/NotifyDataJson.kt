/*
 * A list of NotifyJson with more, offset and UnreadJson, all nullable.
 */
package com.global.base.json.live

data class NotifyDataJson(
    var list: List<NotifyJson>? = null,
    var more: Boolean? = null,
    var offset: Long? = null,
    var unread: UnreadJson? = null
)
