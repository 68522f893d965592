/*
 * Holds one recipient entry: id, nullable name and avatar, receive time, coins received and an
 * is_best flag.
 */
package com.global.base.json.live

import com.global.base.json.img.URLStruct

data class RedPacketMemberJson (
    var id: Long,
    var name: String?,
    var avatar_urls: URLStruct?,
    var recv_time: Long,
    /**
     * 抢到的金币数
     */
    var recv_coins: Int,
    var is_best: Boolean
)
