/*
 * Carries a goods item's thumbnail URL and name, both nullable.
 */
package com.global.base.json.gift

data class GoodsInfoJson(
    var thumb_url: String? = null,
    var name: String? = null
)
