/*
 * A list of MemberDataJson with member_cnt, more and offset, all nullable.
 */
package com.global.base.json.live

data class GroupMemberDataJson(
    var list: List<MemberDataJson>? = null,
    var member_cnt: Int? = null,
    var more: Int? = null,
    var offset: String? = null
)
