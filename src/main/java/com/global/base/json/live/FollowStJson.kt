/*
 * Holds a title, a list of rooms and follow member info.
 */
package com.global.base.json.live

data class FollowStJson(
    var title: String? = null,
    var list: List<RoomJson>? = null,
    var follow_info: FollowMemberJson? = null
)
