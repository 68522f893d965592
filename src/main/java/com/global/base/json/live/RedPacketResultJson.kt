/*
 * Holds whether coins were received, the coins received now, and a nullable recipient list.
 */
package com.global.base.json.live

data class RedPacketResultJson(
    var has_recv: Boolean, // 是否领取过
    var recv_coins: Int, // 当前领取的棒币数
    var list: ArrayList<RedPacketMemberJson>?,
)
