/*
 * Holds one ranked member with its rank, PK score and level icon.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class PkVipPersonDataJson(
    var member: MemberJson? = null,
    var rank: Int? = null,
    var pk_score: Long? = null,
    var level_icon: String? = null
)
