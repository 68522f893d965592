/*
 * A mid with its avatar and moving_value, all nullable.
 */
package com.global.base.json.live

data class MovingChoiceMemberJson(
    var mid: Long? = null,
    var avatar: String? = null,
    var moving_value: Long? = null
)
