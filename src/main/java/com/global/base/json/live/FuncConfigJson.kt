/*
 * Holds two nullable Boolean flags, both defaulting to null.
 */
package com.global.base.json.live

data class FuncConfigJson(
  var music_enable: Boolean? = null,
  var first_recharge_enable: Boolean? = null
)
