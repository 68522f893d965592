/*
 * Holds a gift pack's name, icon, coin icon, background icon and reward text.
 */
package com.global.base.json.live

data class EquityGiftJson(
    var name: String? = null,
    var icon: String? = null,
    var coin_icon: String? = null,
    var background_icon: String? = null,
    var reward_desc: String? = null
)
