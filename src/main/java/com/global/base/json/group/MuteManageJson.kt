package com.global.base.json.group

import com.global.base.json.account.MemberJson

data class MuteManageJson(
    var all: List<MemberJson>? = null,
    var list: List<MemberJson>? = null
)
