package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * 三方首次充值配置
 */
@JsonClass(generateAdapter = true)
data class ThreeSideFirstChargeJson(
  var coin: Long? = null
)
