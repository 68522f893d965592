package com.global.base.json.live

data class DmkDataJson(
    var dmk_list: List<MsgJson>? = null
)
