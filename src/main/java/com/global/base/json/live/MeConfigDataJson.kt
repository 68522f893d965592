/*
 * Groups four nullable MeConfigJson locations, each defaulting to null so any may be omitted.
 */
package com.global.base.json.live

data class MeConfigDataJson(
    var coin_location: MeConfigJson? = null,
    var anchor_center_location: MeConfigJson? = null,
    var bd_center_location: MeConfigJson? = null,
    var currency_trader_center_location: MeConfigJson? = null
) {
}
