/*
 * Holds a join_member_st entry and a list of member data.
 */
package com.global.base.json.live

data class RoomMemberDataJson(
    var join_member_st: MemberDataJson? = null,
    var list: List<MemberDataJson>? = null
)
