/*
 * Wraps a single nullable MemberJson and nothing else.
 */
package com.global.base.json.family

import com.global.base.json.account.MemberJson

data class FamilApplyMemberJson(
    var member: MemberJson? = null
)
