/*
 * A page of MemberJson with the family, its apply count and a more flag that defaults to false.
 */
package com.global.base.json.family

import com.global.base.json.account.MemberJson

data class FamilyMemberListJson(
    var list: List<MemberJson>? = null,
    var family: FamilyBaseInfoJson? = null,
    var apply_count: Int? = null,
    var more: Boolean = false
)
