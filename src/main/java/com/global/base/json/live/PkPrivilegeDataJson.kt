package com.global.base.json.live

data class PkPrivilegeDataJson(
    var level_card_list: List<LevelCardJson>? = null
)
