/*
 * Holds a rate, prize list, level, rank list, sender and status. The explicit getters carry JVM
 * names such as levelOf, so they don't clash with the getters the properties already get.
 */
package com.global.base.json.live

data class RocketJson(
    var rate: Long? = null,
    var prize_list: List<RocketPrizeJson>? = null,
    var level: Int? = null,
    var rank_list: List<RocketRankJson>? = null,
    var sender: RocketRankJson? = null,
    var status: Int? = null
) {

    @JvmName("levelOf")
    fun getLevel(): Int? = level

    @JvmName("rankListOf")
    fun getRank_list(): List<RocketRankJson>? = rank_list

    @JvmName("senderOf")
    fun getSender(): RocketRankJson? = sender
}
