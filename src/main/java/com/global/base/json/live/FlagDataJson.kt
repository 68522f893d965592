package com.global.base.json.live

data class FlagDataJson(
    var list: ArrayList<FlagJson>? = null,
    var hot_list: ArrayList<FlagJson>? = null
)
