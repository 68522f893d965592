/*
 * Holds money, price, bonus and description texts, a gift list, a page URL and icon, and a show
 * flag.
 */
package com.global.base.json.live

data class FirstChargeInfoJson(
    var money: String? = null,
    var price: String? = null,
    var super_bonus: String? = null,
    var description: String? = null,
    var gift_list: List<FirstChargeGiftJson>? = null,
    var first_charge_page_url: String? = null,
    var first_charge_page_icon: String? = null,
    var is_show: Boolean? = null
)
