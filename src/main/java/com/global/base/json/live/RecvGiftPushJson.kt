/*
 * Holds a received gift message: gift id, union message id, a gift map keyed by Long, the gift, a
 * count, a member and a list of return gifts.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class RecvGiftPushJson(
    var gift_id: Long? = null,
    var union_msg_id: Long? = null,
    var gift_map: Map<Long, GiftJson>? = null,
    var gift: GiftJson? = null,
    var cnt: Int? = null,
    var member: MemberJson? = null,
    var return_gifts: List<GiftMsgJson>? = null
)
