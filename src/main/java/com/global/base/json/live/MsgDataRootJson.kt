/*
 * Wraps one optional MsgDataJson under key d; Moshi generates its adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MsgDataRootJson(
  var d: MsgDataJson? = null
)
