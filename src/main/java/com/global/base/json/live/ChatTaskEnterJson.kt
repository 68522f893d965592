/*
 * Holds status, a display flag, and current and needed times, all nullable.
 */
package com.global.base.json.live

data class ChatTaskEnterJson(
    var status: Int? = null,
    var is_display: Boolean? = null,
    var current_times: Int? = null,
    var need_times: Int? = null
)
