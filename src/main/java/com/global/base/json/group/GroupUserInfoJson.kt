/*
 * Bundles one group user's member record, family info, group membership entry and two gift lists,
 * one of them for backpack gifts; every field is nullable.
 */
package com.global.base.json.group

import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.live.GiftJson

data class GroupUserInfoJson(
    var member: MemberJson? = null,
    var family: FamilyBaseInfoJson? = null,
    var group_member_info: GroupMemberInfoJson? = null,
    var gift_list: List<GiftJson>? = null,
    var backpack_gift_list: List<GiftJson>? = null
)
