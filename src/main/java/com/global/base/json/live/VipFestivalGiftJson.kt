/*
 * Holds the configs of the first and second VIP festival popups.
 */
package com.global.base.json.live

data class VipFestivalGiftJson(
    var first_popup_config: VipGiftDetailJson? = null,
    var second_popup_config: VipGiftDetailJson? = null
)
