package com.global.base.json.gift

import com.squareup.moshi.JsonClass

/**
 * <b>Description：</b>礼物消息
 */
@JsonClass(generateAdapter = true)
data class GoodsInfoMsgJson(
    var from_mid: Long? = null,//发送者的mid
    var to_mid: Long? = null,//接收者的mid
    var cnt: Int? = null,//此信息中，礼物的数量
    var goods: GoodsInfoJson? = null//礼物信息
)
