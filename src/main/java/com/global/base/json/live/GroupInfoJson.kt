/*
 * Group state, list of manager ids, capacity, ticket and role, read through a Moshi adapter. Every
 * field is non-null with a default, so a missing key falls back to false, zero, an empty list or
 * an empty string.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupInfoJson(
    var joined: Boolean = false,
    var following: Boolean = false,
    var manage_mids: List<Long> = emptyList(),
    var type: String = "",
    var max_user: Long = 0L,
    var cur_user_cnt: Long = 0L,
    var ticket: Long = 0L,
    var enable_join: Boolean = false,
    var group_role: Int = 0
)
