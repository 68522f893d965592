package com.global.base.json

import com.global.base.json.account.MemberJson

data class BaseDataJson3(
    var list: List<MemberJson>? = null
)
