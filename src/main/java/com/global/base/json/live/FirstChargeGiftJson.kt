/*
 * Holds a gift's icon, tag text, price and tag strings, all nullable.
 */
package com.global.base.json.live

data class FirstChargeGiftJson(
    var icon: String? = null,
    var tag_text: String? = null,
    var price: String? = null,
    var tag: String? = null
)
