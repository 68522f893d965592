package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class RocketJson(
    var rate: Long? = null,
    var prize_list: List<RocketPrizeJson>? = null,
    var level: Int? = null,
    var rank_list: List<MemberJson>? = null,
    var sender: MemberJson? = null,
    var status: Int? = null
) {

    @JvmName("levelOf")
    fun getLevel(): Int? = level

    @JvmName("rankListOf")
    fun getRank_list(): List<MemberJson>? = rank_list

    @JvmName("senderOf")
    fun getSender(): MemberJson? = sender
}
