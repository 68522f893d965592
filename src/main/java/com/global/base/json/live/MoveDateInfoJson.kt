/*
 * Nullable duration, status and flags, DatingMicInfo keyed by Int, and booleans keyed by Long.
 */
package com.global.base.json.live

data class MoveDateInfoJson(
    var duration: Int? = null,
    var status: Int? = null,
    var enable: Boolean? = null,
    var match_success: Boolean? = null,
    var dating_mic_info: Map<Int, DatingMicInfo>? = null,
    var is_finish_choice: Map<Long, Boolean>? = null
)
