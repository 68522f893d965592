/*
 * Holds the outcome of sending a gift: status, remaining coins and count, gift messages, lucky and
 * blind-box results, and sender level.
 */
package com.global.base.json.live

/**
 * Only remain_cnt (-1), max_cnt (1) and later fields have defaults.
 */
data class SendGiftResult(
    //赠送礼物结果状态
    var status:Int,

    //发送礼物后剩余金币
    var coins:Long,
    //发送礼物后剩余数量
    var remain_cnt:Int? = -1,

    var recharge_num:Long?,

    var content:String?,

    var gift_res:ArrayList<GiftMsgJson>?,
    //总共可以赠送的礼物个数
    var max_cnt:Int? = 1,

    var gift_map:Map<Long, GiftJson>? = null,

    //幸运礼物赠送结果
    var lucky_res:LuckyGiftResult? = null,

    //盲盒暴击倍数
    var blind_critical_hit:Long? = null,
    //赠送礼物人用户等级信息
    var user_exp: GiftLevelResult? = null,
    var tickets: Double? = null
)
