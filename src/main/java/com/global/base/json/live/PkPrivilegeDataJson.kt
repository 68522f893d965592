package com.global.base.json.live

import com.global.base.json.account.MemberJson

/**
 * The viewer's PK privilege tab: their level now and last season, and the cards of every level.
 */
data class PkPrivilegeDataJson(
    var level_card_list: List<LevelCardJson>? = null,
    var member: MemberJson? = null,
    var cur_level: Int? = null,
    var cur_level_icon: String? = null,
    var last_level: PkPrivilegeLevelJson? = null
)

/**
 * A past privilege level: the points reached and the level's icon.
 */
data class PkPrivilegeLevelJson(
    var exp: Long? = null,
    var icon: String? = null
)
