/*
 * Holds a required room_id, with activity and member info defaulting to null.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class JoinRoomJson(
    var room_id: Long,
    var activity_info: ActivityJson? =null,
    var rel_member: MemberJson? = null,
)
