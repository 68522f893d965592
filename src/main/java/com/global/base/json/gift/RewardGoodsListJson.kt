package com.global.base.json.gift

import com.squareup.moshi.JsonClass

/**
 * <b>Description：</b>打赏信息
 */
@JsonClass(generateAdapter = true)
data class RewardGoodsListJson(
  var goods_list: MutableList<GoodsInfoJson>? = null,//礼物列表
  var coins: Long? = null//用户剩余的钱
)
