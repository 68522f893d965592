/*
 * Holds a room id, scheme, content and needed currency count, all nullable.
 */
package com.global.base.json.live

data class FollowHomePagerJson(
    var room_id: Long? = null,
    var scheme: String? = null,
    var content: String? = null,
    var need_currency_count: Int? = null
)
