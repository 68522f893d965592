/*
 * Holds a product id, popup flag, original and current prices, gift packs and rule lines.
 */
package com.global.base.json.live

data class EquityShowJson(
    var official_product_id: String? = null,
    var is_popup: Boolean? = null,
    var original_price: String? = null,
    var price: String? = null,
    var gift_packs: List<EquityGiftJson>? = null,
    var rule_list: List<String>? = null
)
