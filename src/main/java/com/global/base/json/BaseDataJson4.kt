package com.global.base.json

import com.global.base.json.account.MemberJson

data class BaseDataJson4(
    var content: String? = null,
    var remind_user_list: List<MemberJson>? = null,
    var remind_user_count: Int = 0
)
