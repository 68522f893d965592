/*
 * Groups a family's base info, its members and its chat group. member_list starts empty, and the
 * other two start as null.
 */
package com.global.base.json

import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.live.ChatGroupJson

data class FamilEditInfoJson(
    var family_info: FamilyBaseInfoJson? = null,
    var member_list: ArrayList<MemberJson>? = ArrayList(),
    var group_info: ChatGroupJson? = null
)
