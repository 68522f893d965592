package com.global.base.json.live

data class EquityShowJson(
    var official_product_id: String? = null,
    var is_popup: Boolean? = null
)
