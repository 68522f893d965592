/*
 * Game id, Int action, join data, the from_user member and game name, all nullable, plus bets,
 * which is non-null and starts at 0.0.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class InviteGameJson(
    var game_id: Int? = null,
    var action: Int? = null,
    var data: JoinGameJson? = null,
    var from_user: MemberJson? = null,
    var game_name: String? = null,
    var bets: Double = 0.0
)
