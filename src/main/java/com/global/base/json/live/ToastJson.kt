package com.global.base.json.live

/**
 * 公共提示Json
 */
data class ToastJson(
  var toast: String? = null
)
