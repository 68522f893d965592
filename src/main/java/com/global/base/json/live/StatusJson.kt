/*
 * Holds a status result as one required integer status plus nullable fields for recharge, gifts,
 * coin and chip balances, codes, messages, links and a member.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

/**
 * The last four fields default to null, so a caller may leave them out.
 */
data class StatusJson(
    var status: Int,
    var recharge_num: Long?,
    var gift_list: ArrayList<FirstChargeGiftJson>?,
    var first_gift_list: FirstChargeInfoJson?,
    var from: String?,
    var remain_cnt: Int?,
    var coins: Long?,
    var code: String?,
    var coin: Long?,
    var err_msg: String?,
    var scheme: String?,
    var chips: Long?,
    var url: String?,
    var succ_msg: String?,
    var member: MemberJson?,
    var chat_time_limit_recharge: ChatTimeLimitRechargeJson? = null,
    var kind: Int? = null,
    var show: Boolean? = null,
    var switch: Boolean? = null
)
