/*
 * A page of MemberJson items, with more and offset used to fetch the next page.
 */
package com.global.base.json.family

import com.global.base.json.account.MemberJson

data class FamilApplyMemberDataJson(
    var list: List<MemberJson>? = null,
    var more: Boolean? = null,
    var offset: Long? = null
)
