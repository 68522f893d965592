/*
 * Holds a status, a GameRankMember list, a scheme, content text and a chips count.
 */
package com.global.base.json.game

data class GameRankMemberJson(
    var status: Int? = null,
    var members: ArrayList<GameRankMember>? = null,
    var scheme: String? = null,
    var content: String? = null,
    var chips: Long? = null
)
