/*
 * winner and duration are nullable, red_score and blue_score default to 0, and it adds an MVP
 * member and a member list.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class PkResultJson(
    var winner: Int? = null,
    var red_score: Int = 0,
    var blue_score: Int = 0,
    var duration: Int? = null,
    var mvp_member: MemberJson? = null,
    var contribution_list: List<MemberJson>? = null
)
