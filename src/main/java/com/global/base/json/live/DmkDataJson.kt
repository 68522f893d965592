package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class DmkDataJson(
    var dmk_list: List<DmkJson>? = null
)

/** One past bullet of the room's history: its text, sender and the member it mentions. */
data class DmkJson(
    var content: String? = null,
    var member: MemberJson? = null,
    var at_member: MemberJson? = null
)
