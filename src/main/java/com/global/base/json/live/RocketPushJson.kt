/*
 * Holds a member, a room id and a level, all nullable.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class RocketPushJson(
    var member: MemberJson? = null,
    var room_id: Long? = null,
    var level: Int? = null
)
